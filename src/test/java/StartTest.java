/*
 * Checks start-up. The splash camera moves to the next slide on each 760 ms step while the game
 * canvas is current, and the run then reaches waitFor(3) and waitFor(2). A key press instead gives
 * a top screen of type 3 within 20 ms.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void splashSlidesAdvanceEvery750msThenStartUpGoesOn() throws Exception {
        start(null);
        LocaleScreen splash = (LocaleScreen) waitFor(1);
        assertSame(GameUtil.canvas, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
        advance(760);
        // The lock is held so the slide image and stage are read together.
        synchronized (GameUtil.lock) {
            assertSame(item(3), splash.slideCamera.image);
            assertEquals(1, splash.stage);
        }
        advance(760);
        assertSame(item(4), splash.slideCamera.image);
        waitFor(3);
        waitFor(2);
    }

    @Test
    public void anyKeySkipsTheSlides() throws Exception {
        start(null);
        key(FIRE);
        advance(20);
        assertEquals(3, top().type);
    }
}
