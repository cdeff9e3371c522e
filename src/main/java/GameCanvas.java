/*
 * This full-screen canvas reports a fixed 176 by 208 size and turns key codes into actions. It
 * posts presses and releases to the MIDlet as events 0 and 1. It paints the game under
 * GameUtil.lock, so drawing never overlaps an update. Hiding and showing the canvas call the
 * MIDlet's pauseApp and startApp.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {
    public short x;
    public short y;
    public short width;
    public short height;
    public boolean initialized;
    public ShadowRenderer screen;
    public int[] softKeyCodes;
    public Command command;
    public long timestamp;

    public GameCanvas() {
        this.softKeyCodes = new int[2];
        this.command = null;
        this.softKeyCodes[0] = -6;
        this.softKeyCodes[1] = -7;
        this.screen = (ShadowRenderer) GameUtil.screen;
    }

    public final void hideNotify() {
        GameUtil.midlet.pauseApp();
    }

    public final void showNotify() {
        GameUtil.midlet.startApp();
    }

    public final int getWidth() {
        return 176;
    }

    public final int getHeight() {
        return 208;
    }

    public final int getGameAction(int keyCode) {
        int action;
        // Digit, pound and star keys pass through as their own codes; KEY_NUM5 stays 53. The first
        // soft key and FIRE map to -9996, and the second soft key maps to -9997. Other keys map to
        // the platform game action. A lookup that throws, and code -10, map to Integer.MAX_VALUE.
        if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != KEY_POUND && keyCode != KEY_STAR) {
            if (keyCode == this.softKeyCodes[0]) {
                action = -9996;
            } else if (keyCode == this.softKeyCodes[1]) {
                action = -9997;
            } else {
                int gameAction;
                try {
                    gameAction = super.getGameAction(keyCode);
                } catch (Exception exception) {
                    gameAction = Integer.MAX_VALUE;
                }
                action = FIRE == gameAction ? -9996 : gameAction;
                if (keyCode == -10) {
                    action = Integer.MAX_VALUE;
                }
            }
        } else {
            action = keyCode;
        }
        return action;
    }

    public final void keyPressed(int keyCode) {
        Dakar v = GameUtil.midlet;
        GameUtil.postEvent(this.getGameAction(keyCode), 0, v);
    }

    public final void keyReleased(int keyCode) {
        Dakar v = GameUtil.midlet;
        GameUtil.postEvent(this.getGameAction(keyCode), 1, v);
    }

    public final void paint(Graphics graphics) {
        synchronized (GameUtil.lock) {
            // The clip rectangle is copied from the screen bounds on the first paint only, so
            // later changes to them are not picked up.
            if (!this.initialized) {
                this.x = GameUtil.screen.bounds[0];
                this.y = GameUtil.screen.bounds[1];
                this.width = GameUtil.screen.bounds[2];
                this.height = GameUtil.screen.bounds[3];
                this.initialized = true;
            }
            GameUtil.setClip(this.x, this.y, this.width, this.height,
                    this.screen);
            this.screen.graphics = graphics;
            GameUtil.registry.game.draw(GameUtil.screen);
            // needsRepaint is cleared only after a full draw, so the run loop skips repaints until
            // the game sets it again.
            GameUtil.registry.game.needsRepaint = false;
        }
        GameUtil.repaintNeeded = false;
    }
}
