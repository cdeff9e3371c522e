/**
 * RenderBuffer holds a level's rendering and play state: tile maps and layers, sprites, score,
 * lives, turn counters and scratch buffers. The constructor allocates fixed-size arrays and leaves
 * cells, tables, offsets and grid null. It takes the engine from the registry's game.
 */
public class RenderBuffer extends Node {
	public Group view;
	public short[][] tileIds;
	public Tileset background;
	public ScrollSprite[] sprites;
	public Board engine;
	public byte[] saveBuffer;
	public int[][] tables;
	public Inventory clock;
	public boolean dirty;
	public byte[] bytes;
	public int[][] offsets = (int[][]) null;
	public Camera cache;
	public Frame pending;
	public int waitTicks;
	public Frame hovered;
	public short[] bufferA;
	public short[] bufferB;
	public int turn;
	public int moves;
	public Tileset foreground;
	public Header[][] cells;
	public int score;
	public Counter animLayer;
	public byte[] tileData;
	public int elapsed;
	public Frame focused;
	public int lives;
	public byte[] levelData;
	public Tileset[] layers;
	public ScrollSprite menu;
	public short[][] shapes;
	public Tileset cursor;
	public Frame lastFrame;
	public int spawnCount;
	public int level;
	public int baseY;
	public int[][] grid = (int[][]) null;
	public Header[][] blocks;
	public Tileset[] tileMaps;
	public int minY;
	public Counter overlay;
	public ScrollSprite status;

	public RenderBuffer() {
		this.cells = (Header[][]) null;
		this.blocks = new Header[12][1];
		this.layers = new Tileset[3];
		this.tileIds = new short[24][];
		this.tileMaps = new Tileset[12];
		this.sprites = new ScrollSprite[3];
		this.shapes = new short[81][];
		this.tables = (int[][]) null;
		// registry.game must already be a Board when this runs, or the cast fails.
		this.engine = (Board) GameUtil.registry.game;
		this.waitTicks = 0;
		// baseY and minY both start at the same value, 204.
		this.baseY = 204;
		this.minY = 204;
		// bufferA and bufferB each start as a zero point converted to a short array.
		this.bufferA = GameUtil.toShortArray(GameUtil.makePoint((short) 0, (short) 0));
		this.bufferB = GameUtil.toShortArray(GameUtil.makePoint((short) 0, (short) 0));
		this.lives = 0;
	}
}
