import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the MIDlet as the phone does and drives its game thread. Game time is moved on by
 * shifting the MIDlet's start time, so a test need not wait for it.
 */
public abstract class GameTest {
    /**
     * Key codes as the canvas receives them for the arrow, fire and second soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT2 = -7;
    protected Dakar midlet;

    @Before
    public void clearRecords() throws Exception {
        MidletHarness.init();
        // The emulator lives for the whole JVM, so properties and locale left by an earlier test
        // are cleared here.
        MidletHarness.appProperties.clear();
        System.getProperties().remove("microedition.locale");
        // Every test starts without saved options or progress.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    @After
    public void stop() throws Exception {
        if (midlet != null) {
            midlet.destroyApp(true);
            // Waiting for the game thread keeps it from running into the next test.
            midlet.gameThread.join(2000);
            midlet = null;
        }
    }

    protected void start(String language) throws Exception {
        // Stopping first lets a test restart the game; exiting is also where progress is saved.
        stop();
        if (language != null) {
            MidletHarness.appProperties.put("MIDlet-Language", language);
        }
        // This must come before the MIDlet is constructed, so that it gets the new context.
        MidletHarness.newContext();
        midlet = new Dakar();
        MidletHarness.startApp(midlet);
        waitFor(1);
    }

    /** Starts and skips the start-up screens to the main menu. */
    protected GameScreen startToMenu() throws Exception {
        start("en");
        key(FIRE);
        waitFor(3);
        return waitFor(5);
    }

    /** Opens main menu entry n (0 is the top one). */
    protected GameScreen open(int n, int type) throws Exception {
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(FIRE);
        return waitFor(type);
    }

    protected void advance(int ms) throws Exception {
        synchronized (GameUtil.lock) {
            // Moving the start time back makes the game see ms more elapsed time. The lock keeps
            // the game thread from reading the value mid-update.
            midlet.startTime -= ms;
        }
        // Gives the game thread time to run on the moved clock.
        Thread.sleep(60);
    }

    protected GameScreen top() {
        return (GameScreen) GameUtil.registry.game.topLayer;
    }

    /** Moves game time on until the screen of the type is on top and has its items. */
    protected GameScreen waitFor(int type) throws Exception {
        // Up to 100 tries of 100 ms each, so 10 seconds of game time.
        for (int i = 0; i < 100; i++) {
            synchronized (GameUtil.lock) {
                GameScreen s = top();
                // A screen can be on top before its items are built, so root is checked as well.
                if (s != null && s.type == type && s.root != null) {
                    return s;
                }
            }
            advance(100);
        }
        throw new AssertionError("screen " + type + " did not come, top is " + top().type);
    }

    protected void key(int code) throws Exception {
        GameUtil.canvas.keyPressed(code);
        // The sleeps let the game thread run between the press and the release, and after the
        // release.
        Thread.sleep(40);
        GameUtil.canvas.keyReleased(code);
        Thread.sleep(60);
    }

    protected Object item(int n) {
        synchronized (GameUtil.lock) {
            return GameUtil.getItem(n, top().reader);
        }
    }
}
