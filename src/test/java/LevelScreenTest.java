/*
 * Opens the level intro, result and rating-table screens from the main menu after setting the game
 * state, then checks the reader items they build: which sprites are visible, which counters share
 * a source, and the text each counter renders.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelScreenTest extends GameTest {
    @Test
    public void introShowsSpritesUpToTheLevelAnimatesAndParksItsClockOnLeaving() throws Exception {
        startToMenu();
        GameUtil.board.state.level = 2;
        LevelScreen intro = (LevelScreen) open(10, 19);
        for (int j = 0; j < 3; j++) {
            // With level 2, the three sprites at items 3 to 5 are shown and the next one is
            // hidden.
            assertTrue(((Widget) item(3 + j)).visible);
        }
        assertFalse(((Widget) item(6)).visible);
        Counter text = (Counter) item(12);
        assertSame(item(17), text.source);
        assertSame(item(19), intro.content);
        assertSame(text, ((Interpolator) item(19)).node);
        Inventory clock = (Inventory) item(18);
        assertTrue(GameUtil.registry.game.clock.listeners.contains(clock));
        boolean shown = text.visible;
        // 400 ms of game time is enough for the interpolator at item 19 to flip the text's
        // visibility.
        advance(400);
        assertTrue(shown != text.visible);
        key(SOFT2);
        waitFor(5);
        // Leaving the screen parks its own clock at 99999 and removes it from the game clock's
        // listeners.
        assertEquals(99999, clock.position);
        assertFalse(GameUtil.registry.game.clock.listeners.contains(clock));
    }

    private GameState stateAt(int level, int depth) throws Exception {
        startToMenu();
        GameState s = GameUtil.board.state;
        s.level = level;
        GameUtil.loadLevel(null, false, s);
        // The depth is set after loadLevel, so the screens read the depth given here.
        s.depth = depth;
        return s;
    }

    @Test
    public void resultShowsNameDepthAndRatingWithTheDifferenceToTheTarget() throws Exception {
        GameState s = stateAt(3, 4500);
        s.targetRating = 1;
        open(11, 20);
        // The level is counted from zero, so level 3 is shown as "Level 4".
        assertEquals("Level 4", GameUtil.text(((Counter) item(6)).stream));
        assertEquals("4500", GameUtil.text(((Counter) item(5)).stream));
        // The rating 2 is shown with its difference to the target 1 as "(- 1)".
        assertEquals("2 (- 1)", GameUtil.text(((Counter) item(4)).stream));
    }

    @Test
    public void ratingTableShowsTheReferenceValuesAndTheDepthInTheRatedSlot() throws Exception {
        GameState s = stateAt(0, 1500);
        open(12, 21);
        // At level 0, a depth of 1500 rates 2. The three reference values are 1000, 1500 and 2000,
        // and "2/3" gives the rating out of three.
        assertEquals(2, GameUtil.computeRating(s.session.tileIndex, s.rangeStart, s.rangeEnd, s.depth, s));
        String[] slots = { "1000", "1500", "2000" };
        for (int j = 0; j < 3; j++) {
            assertEquals(slots[j], GameUtil.text(((Counter) item(7 + j)).stream));
        }
        assertSame(((Counter) item(10)).source, ((Counter) item(5)).source);
        assertNull(((Counter) item(4)).source);
        assertEquals("2/3", GameUtil.text(((Counter) item(11)).stream));
    }
}
