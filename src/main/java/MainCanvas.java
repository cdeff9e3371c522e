/**
 * Root widget of the game: the constructor registers it as GameUtil.registry.game, makes it its
 * own rootWidget and takes the screen bounds. start initialises the canvas, shows it and sets
 * stage to 2. GameScreen pushes and pops layers on its clock.
 */
public class MainCanvas extends Group {

    public boolean running;
    public int frameCount;

    public byte fadeState;
    public byte nextState;

    public boolean needsRepaint;

    public byte level;
    public Inventory clock;
    public byte mode;
    public boolean ready;
    public byte[] buffer;

    public byte stage = 0;

    public Layer topLayer;
    public int focusIndex;
    public int holdTime;

    public Widget rootWidget;

    public MainCanvas() {
        this.buffer = new byte[25];
        this.fadeState = 0;
        this.nextState = 0;
        this.ready = true;
        this.level = 0;
        this.mode = 0;
        this.clock = new Inventory();
        GameUtil.registry.game = this;
        // Widget.setActive compares against rootWidget to return focus here.
        this.rootWidget = this;

        short[] clip = GameUtil.screen.bounds;
        GameUtil.setBounds(clip[0], clip[1], clip[2], clip[3], this);
    }


    public void start() {
        GameUtil.initCanvas(this);
        GameUtil.setVisible(true, this);
        this.stage = 2;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void tick() {
    }

    public void onTick(int time, int delta) {
    }
}
