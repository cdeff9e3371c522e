/*
 * Checks the sound at the language decision. With music on, entry 10 of board.settings takes the
 * focus and its MIDI player is started; with music off, no player is built and nothing takes the
 * focus.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameTest {
    private ItemSelector soundAtLanguageDecision(boolean on) throws Exception {
        start("de");
        // musicOn is set before FIRE so the decision already sees it.
        GameUtil.board.musicOn = on;
        key(FIRE);
        waitFor(2);
        return GameUtil.board.settings;
    }

    @Test
    public void languageDecisionPlaysEntry10AndNothingWithSoundOff() throws Exception {
        ItemSelector sounds = soundAtLanguageDecision(true);
        AudioTrack entry = sounds.items[10];
        assertSame(entry, sounds.focus.owner);
        assertEquals(10, sounds.focus.tileId);
        assertEquals("audio/midi", entry.describe());
        assertEquals(Player.STARTED, entry.player.getState());
        sounds = soundAtLanguageDecision(false);
        assertNull(sounds.items[10].player);
        assertNull(sounds.focus.owner);
    }
}
