/*
 * Drives the main menu and the screens it opens with key presses: focus movement past disabled
 * entries, the cursor following the focus, the back key and a digit shortcut, toggle tiles in a
 * settings list, and pausing through hide/show notifications.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameTest {
    @Test
    public void cursorFollowsTheFocusAndEntriesOpenTheirScreens() throws Exception {
        SecretCodeScreen menu = (SecretCodeScreen) startToMenu();
        assertTrue(GameUtil.board.warmedUp);
        Carousel entries = (Carousel) menu.rootWidget;
        Counter label = (Counter) GameUtil.getChild(0, (Group) entries.items[2]);
        // When every entry below the first is disabled, DOWN has nowhere to go and the focus stays
        // at 0.
        for (int i = 1; i < entries.count; i++) {
            ((Tile) entries.items[i]).enabled = false;
        }
        key(DOWN);
        assertEquals(0, entries.current);
        for (int i = 1; i < entries.count; i++) {
            ((Tile) entries.items[i]).enabled = true;
        }
        key(DOWN);
        key(DOWN);
        assertEquals(2, entries.current);
        // The cursor camera is placed 24 pixels left of and 2 pixels above the focused label.
        assertEquals(GameUtil.absoluteX(label) - 24, menu.camera.x);
        assertEquals(GameUtil.absoluteY(label) - 2, menu.camera.y);
        key(FIRE);
        waitFor(6);
        key(SOFT2);
        // Coming back with SOFT2 rebuilds the menu with the focus on the top entry again.
        assertEquals(0, ((Carousel) ((SecretCodeScreen) waitFor(5)).rootWidget).current);
        // The digit key '2' opens screen 12 directly from the menu.
        key('2');
        waitFor(12);
        key(SOFT2);
        waitFor(5);
        open(13, 13);
        assertEquals("Notice 13", GameUtil.text(((Counter) item(5)).stream));
    }

    @Test
    public void menuToggleTilesRunActions40And41() throws Exception {
        startToMenu();
        boolean music = GameUtil.board.musicOn;
        boolean vibrate = GameUtil.board.vibrate;
        open(9, 8);
        key(FIRE);
        assertEquals(!music, GameUtil.board.musicOn);
        key(DOWN);
        key(FIRE);
        assertEquals(!vibrate, GameUtil.board.vibrate);
        GameUtil.board.volume = 0;
        key(SOFT2);
        waitFor(5);
        // A volume of 0 reads back as 7 once the screen has been left.
        assertEquals(7, GameUtil.board.volume);
    }

    @Test
    public void gameTimeStandsStillWhilePausedAndResumingShowsTheMainMenu() throws Exception {
        startToMenu();
        open(1, 12);
        GameUtil.canvas.hideNotify();
        Thread.sleep(100);
        int paused = GameUtil.registry.game.clock.position;
        Thread.sleep(600);
        // Between hide and show the game clock does not move, even though 600 ms of real time
        // pass.
        assertEquals(paused, GameUtil.registry.game.clock.position);
        GameUtil.canvas.showNotify();
        Thread.sleep(300);
        int resumed = GameUtil.registry.game.clock.position;
        // After show, the clock goes on from where it stopped and gains less than the sleep time,
        // so the paused time is not added. The screen on top is the main menu, not the options
        // screen that was open before the pause.
        assertTrue(resumed > paused && resumed < paused + 600);
        assertEquals(5, top().type);
    }
}
