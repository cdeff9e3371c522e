/**
 * Board is the game's main canvas. Its constructor sets default settings and reads saved game
 * state and settings from two records. If either record is missing, it writes defaults for the
 * missing one instead. It then shows a locale screen. The host's pause and resume reach it through
 * pause and resume.
 */
public class Board extends MainCanvas {
    public ColorTable colorTable;
    public int[] scores;
    public byte[] buffer;
    public boolean musicOn;
    public int volume;
    public boolean vibrate;
    public byte languageSetting;
    public int currentLevel;
    public boolean paused;
    public GameState state;
    public byte language;
    public byte detectedLanguage;
    public boolean warmedUp;
    public ItemSelector settings;
    public boolean muted;
    public Frame[] frames;
    public boolean soundOn;

    public Board() {
        this.frames = new Frame[57];
        this.scores = new int[23];
        this.colorTable = new ColorTable(new Bytes());
        this.state = new GameState();
        this.currentLevel = -1;
        this.settings = new ItemSelector();
        this.muted = true;
        this.musicOn = true;
        this.vibrate = true;
        this.volume = 7;
        // 0: the language setting is not resolved yet, so the app property is read first.
        this.languageSetting = (byte) 0;
        // Records are read only when both exist. If just one is missing, the existing one is not
        // read either. The else branch passes this board to saveRecord only for each missing
        // record, so the defaults set above stay in effect.
        if (GameUtil.recordExists(GameUtil.recordName(0))
                && GameUtil.recordExists(GameUtil.recordName(1))) {
            for (int record = 0; record < 2; record++) {
                Bytes fileName = new Bytes(GameUtil.recordName(record));
                if (GameUtil.recordExists(fileName)) {
                    ResourceReader reader = new ResourceReader(fileName,
                            (byte) 0);
                    switch (record) {
                        case 0: {
                            GameState state = this.state;
                            state.level = GameUtil.nextByte(reader);
                            state.lives = GameUtil.nextByte(reader);
                            // targetRating is a big-endian signed 16-bit value: the first byte is
                            // the high byte. Bytes 0x01,0x2C give 300, and 0xFF,0xFF give -1.
                            short value = (short) (((reader.data[reader.offset] & 0xff) << 8) + (reader.data[reader.offset + 1] & 0xff));
                            reader.offset += 2;
                            state.targetRating = value;
                            state.score = GameUtil.nextValue(reader);
                            state.delay = GameUtil.nextValue(reader);
                            state.speed = GameUtil.nextValue(reader);
                            // Every read advances reader.offset, so the order of these calls fixes
                            // the layout of record 0.
                            GameUtil.readProgress(reader, true, state);
                            break;
                        }
                        case 1:
                            // Each flag byte counts as true when it is nonzero.
                            this.languageSetting = GameUtil.nextByte(reader);
                            this.muted = GameUtil.nextByte(reader) != 0;
                            this.musicOn = GameUtil.nextByte(reader) != 0;
                            this.vibrate = GameUtil.nextByte(reader) != 0;
                            break;
                    }
                    // Each record's reader is closed before the next record is opened.
                    GameUtil.closeReader(reader);
                }
            }
        } else {
            for (int record = 0; record < 2; record++) {
                if (!GameUtil.recordExists(GameUtil.recordName(record)))
                    GameUtil.saveRecord(record, this);
            }
        }
        LocaleScreen screen = new LocaleScreen(this, 1, 43);
        GameUtil.showScreen(this, screen);
        GameUtil.setTransition((byte) 2, screen, -2);
        MainCanvas game = GameUtil.registry.game;
        game.clock.speed = (game.clock.speed << 0) * 100 / 100 >> 0;
    }

    public void start() {
        super.start();
    }

    public void pause() {
        // Pausing writes only record 0, the game state. The settings record is written only when
        // it is first created in the constructor.
        GameUtil.saveRecord(0, this);
    }

    public void resume() {
        // Resuming returns to the main menu only when focus is at index 0. Otherwise the current
        // screen stays.
        if (this.focusIndex == 0)
            GameUtil.showMainMenu(this);
    }

    public void tick() {
    }

}
