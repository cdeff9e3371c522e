/*
 * Opens text screens from the menu and checks the layout the game computes from pack items. It
 * covers body lines wrapped to the body width at 12 pixels each, scrolling by one line, the
 * placement of the extra text and the separator line, and the about screen's version text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextScreenTest extends GameTest {
    @Test
    public void bodyIsWrappedToItsWidthAndTheListScrollsByLines() throws Exception {
        startToMenu();
        open(2, 6);
        Counter body = (Counter) item(7);
        assertEquals("Heading 6", GameUtil.text(((Counter) item(5)).stream));
        // Line i spans offsets i to i+1 and is 1 to width pixels wide. The last offset equals the
        // data length, so every byte of the body falls in some line.
        assertTrue(body.frameCount > 8);
        assertEquals(body.frameCount * 12, body.height);
        for (int i = 0; i < body.frameCount; i++) {
            assertTrue(body.frames[i] > 0 && body.frames[i] <= body.width);
            assertTrue(body.offsets[i] < body.offsets[i + 1]);
        }
        assertEquals(GameUtil.dataLength(body.stream.data), body.offsets[body.frameCount]);
        ListContainer list = (ListContainer) item(4);
        assertFalse(list.leftItem.visible);
        assertTrue(list.rightItem.visible);
        key(DOWN);
        // One DOWN press scrolls by one 12-pixel line and makes the left arrow item visible.
        assertEquals(12, list.target.scrollY);
        assertTrue(list.leftItem.visible);
        key(UP);
        assertEquals(0, list.target.scrollY);
    }

    @Test
    public void extraTextPushesTheBodyDownAndShortTextPullsTheLineUp() throws Exception {
        startToMenu();
        open(6, 11);
        Counter extra = (Counter) item(6);
        Counter body = (Counter) item(7);
        assertEquals(extra.y + extra.height + 12, body.y);
        Group line = (Group) GameUtil.getChild(0, (Group) item(3));
        assertEquals(GameUtil.absoluteY(body) + body.height + 10, GameUtil.absoluteY(line));
    }

    @Test
    public void aboutShowsTheVersionThatItsCodeBuilds() throws Exception {
        startToMenu();
        open(7, 14);
        assertEquals("1.0.38", GameUtil.text(((Counter) item(4)).stream));
    }
}
