/*
 * Drives the secret code screen through the GameTest helpers. openEntry holds '0' until code entry
 * starts, and type sends digits one key at a time. The tests then check the flags, speed, sound
 * focus and counters the screen leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SecretCodeTest extends GameTest {
    /**
     * A single key('0') does not start entry. Holding '0' through 31 steps of 100 ms does, and the
     * key is released before any digit is typed.
     */
    private SecretCodeScreen openEntry() throws Exception {
        startToMenu();
        SecretCodeScreen s = (SecretCodeScreen) open(8, 15);
        key('0');
        assertFalse(s.inCode);
        GameUtil.canvas.keyPressed('0');
        for (int i = 0; i < 31; i++) {
            advance(100);
        }
        assertTrue(s.inCode);
        GameUtil.canvas.keyReleased('0');
        return s;
    }

    private void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    @Test
    public void knownCodesToggleTheirFlagsAndSetTheSpeed() throws Exception {
        SecretCodeScreen s = openEntry();
        GameState state = GameUtil.board.state;
        type("385546");
        assertTrue(state.cheatEnabled);
        assertFalse(s.inCode);
        assertEquals(0, s.digitCount);
        // A finished code clears inCode, so each later code re-enters entry by setting the field
        // directly instead of holding '0' again.
        s.inCode = true;
        type("938265");
        assertTrue(state.demoMode);
        s.inCode = true;
        type("765012");
        assertEquals(12, state.speed);
        s.inCode = true;
        // The test expects speed 1, not 0, after the digits 00.
        type("765000");
        assertEquals(1, state.speed);
    }

    @Test
    public void aWrongCodePlaysSound7AndPoundCancels() throws Exception {
        SecretCodeScreen s = openEntry();
        type("123456");
        assertFalse(GameUtil.board.state.cheatEnabled);
        assertEquals(7, GameUtil.board.settings.focus.tileId);
        s.inCode = true;
        type("12");
        assertEquals(2, s.digitCount);
        key('#');
        assertFalse(s.inCode);
        assertEquals(0, s.digitCount);
        assertEquals(0, s.codeValue);
    }
}
