/*
 * This MIDlet runs the game on its own thread. The first start creates the registry, the screen,
 * the board and that thread. The thread installs the canvas, then loops about every 10 ms until
 * stopped. On each pass it drains queued events under GameUtil.lock, updates the game with the
 * elapsed time, repaints, and loads frames waiting in registry.pendingFrames. The pause and resume
 * callbacks post events 2 and 4 rather than acting directly, so state changes happen on the game
 * thread. The canvas posts key presses and releases as events 0 and 1. commandAction handles a
 * choice on a form and wakes a thread waiting on GameUtil.options.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Dakar extends MIDlet implements Runnable, CommandListener {
    public long startTime;
    public volatile boolean stopped;
    public boolean saveRequested;
    public long pauseTime;
    public boolean paused;
    public boolean starting;
    public boolean redrawing;
    public Thread gameThread;
    public int frame = 0;
    public boolean active;
    public boolean scheduled;
    public long[] eventQueue = new long[8];
    public int eventCount;
    public volatile boolean running = true;
    public int lastSelection = -1;

    public Dakar() {
        this.starting = true;
        GameUtil.owner = this;
        GameUtil.midlet = this;
    }

    public final void startApp() {
        this.startGame();
    }

    public final void startGame() {
        // Setup runs only on the first call, while gameThread is null and starting is true. Later
        // calls post a resume event, and only when a pause is pending or active.
        if (this.gameThread == null && this.starting) {
            this.startTime = System.currentTimeMillis();
            this.gameThread = new Thread(this);
            GameUtil.registry = new Registry();
            GameUtil.registry.midlet = this;
            // The first two sizes match the 176 by 208 canvas size that GameCanvas reports.
            GameUtil.screen = new ShadowRenderer(new int[]{176, 208, 24});
            GameUtil.board = new Board();
            this.gameThread.start();
        } else if (this.scheduled || this.active) {
            GameUtil.postEvent(-1, 4, this);
        }
    }

    public final void pauseApp() {
        // A pause is posted only when none is active, startup is done and the app has not stopped.
        if (!this.active && !this.starting && !this.stopped) {
            this.paused = true;
            GameUtil.postEvent(-1, 2, this);
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (!this.stopped) {
            this.stopped = true;
            // Destroy saves record 0 once. The stopped flag ends the run loop on its next check.
            GameUtil.board.pause();
        }
    }

    public final void run() {
        // The canvas is created on the game thread. Clearing starting afterwards makes later
        // startApp calls post events instead of starting again.
        GameUtil.canvas = new GameCanvas();
        GameUtil.repaintNeeded = true;
        Display.getDisplay(this).setCurrent(GameUtil.canvas);
        this.starting = false;
        while (!this.stopped) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
            synchronized (GameUtil.lock) {
                // When breakEvents is set, draining stops early. The flag is cleared below so the
                // next pass drains again.
                while (this.eventCount > 0 && !GameUtil.breakEvents) {
                    long[] queue = this.eventQueue;
                    int value;
                    int eventType;
                    // each queued event packs its type in the high and its value in the low 32 bits
                    synchronized (queue) {
                        long packed = queue[0];
                        value = (int) (packed & 0xffffffffL);
                        eventType = (int) (packed >> 32);
                        // The queue has 8 fixed slots. Removing the head shifts slots 1 to 7 down
                        // by one.
                        if (this.eventCount > 1) {
                            for (int index = 0; index < 7; index++) {
                                queue[index] = queue[index + 1];
                            }
                        }
                        this.eventCount--;
                    }
                    switch (eventType) {
                        case 0:
                            GameUtil.handleKeyPressed(value, GameUtil.canvas);
                            continue;
                        case 1:
                            GameUtil.handleKeyReleased(value, GameUtil.canvas);
                            continue;
                        case 2:
                            // Pause stops game updates by clearing running. pauseTime is recorded
                            // only when it is still zero, so repeated pauses keep the earliest
                            // time.
                            this.scheduled = false;
                            this.active = true;
                            this.running = false;
                            if (this.pauseTime == 0L) {
                                this.pauseTime = System.currentTimeMillis();
                            }
                            GameUtil.registry.game.start();
                            this.paused = true;
                            continue;
                            // Resume moves startTime forward by the paused span, so the game clock
                            // excludes the pause. With startTime 1000, a pause at 5000 and a
                            // resume at 8000, startTime becomes 4000 and elapsed time goes on from
                            // 4000.
                            case 4:
                                this.redrawing = false;
                                if (this.active) {
                                    if (this.pauseTime != 0L) {
                                        this.startTime += System.currentTimeMillis() - this.pauseTime;
                                        this.pauseTime = 0L;
                                    } else {
                                        // Without a recorded pause, the clock restarts from zero.
                                        this.startTime = System.currentTimeMillis();
                                    }
                                    GameUtil.resetGame(GameUtil.registry.game);
                                    MainCanvas game = GameUtil.registry.game;
                                    GameUtil.resetGame(game);
                                    GameUtil.setSuspended(false, game);
                                    game.holdTime = 0;
                                    Session session = GameUtil.getSession();
                                    // saveRequested is copied into session.dirty, and the session
                                    // is saved only when it is set.
                                    boolean save = this.saveRequested;
                                    session.dirty = save;
                                    if (save) {
                                        GameUtil.saveSession(session);
                                    }
                                    try {
                                        Thread.sleep(1L);
                                    } catch (InterruptedException ignored) {
                                    }
                                    this.active = false;
                                    this.running = true;
                                }
                                continue;
                                default:
                                    continue;
                    }
                }
                GameUtil.breakEvents = false;
            }
            if (this.running) {
                synchronized (GameUtil.lock) {
                    // While paused, the elapsed time passed to the update stays fixed at pauseTime
                    // minus startTime.
                    GameUtil.updateGame(this.pauseTime != 0L ? this.pauseTime - this.startTime : System.currentTimeMillis() - this.startTime, GameUtil.canvas);
                }
                // stopped may be set during the update, so the loop returns before repainting.
                if (this.stopped) {
                    return;
                }
                if (GameUtil.repaintNeeded && GameUtil.registry.game.needsRepaint) {
                    // serviceRepaints waits for paint to finish. paint clears both repaint flags.
                    GameUtil.canvas.repaint();
                    GameUtil.canvas.serviceRepaints();
                }
                synchronized (GameUtil.lock) {
                    // Pending frames are loaded after each update. A table's file is opened on
                    // first use and reused after that. Each frame is read from its table offset
                    // and marked loaded. The vector is emptied once all are done.
                    Vector frames = GameUtil.registry.pendingFrames;
                    for (int i = 0; i < frames.size(); i++) {
                        Frame frame = (Frame) frames.elementAt(i);
                        ColorTable table = frame.table;
                        if (table.file == null) {
                            table.file = new ResourceFile(table.source);
                        }
                        int offset = table.offsets[frame.tableIndex];
                        ResourceFile file = table.file;
                        GameUtil.seekTo(offset, file);
                        GameUtil.readFrame(file, frame);
                        frame.loaded = true;
                    }
                    frames.setSize(0);
                }
            }
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // The displayable must be a Form whose first item is a ChoiceGroup. The selected index
        // picks an entry from options[0].
        int selectedIndex = ((ChoiceGroup) (Object) ((Form) (Object) displayable).get(0)).getSelectedIndex();
        GameUtil.selectedOption = GameUtil.options[0][selectedIndex];
        Display.getDisplay(this).setCurrent(GameUtil.canvas);
        synchronized (GameUtil.options) {
            GameUtil.options.notify();
        }
    }
}
