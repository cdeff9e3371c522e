/*
 * Checks how the MIDlet-Language property and the device locale decide whether start-up goes
 * straight to the main menu (type 5) or stops at the language screen (type 4), and that a language
 * picked there is stored and used on the next start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest extends GameTest {
    private GameScreen afterStartUp(String language) throws Exception {
        start(language);
        key(FIRE);
        waitFor(3);
        waitFor(2);
        // The screen of type 2 leaves by itself. Up to 50 advances of 100 ms are given for it to
        // go, and then whatever screen is on top is returned.
        for (int i = 0; i < 50 && top().type == 2; i++) {
            advance(100);
        }
        return top();
    }

    @Test
    public void supportedLanguageLeadsToTheMenuAnyOtherToTheLanguageScreen() throws Exception {
        assertEquals(5, afterStartUp("de").type);
        assertEquals(4, GameUtil.board.language);
        assertEquals(4, afterStartUp("xx").type);
        assertEquals(4, afterStartUp("menu").type);
        // The records are cleared first, so that the language stored by the runs above does not
        // take the place of locale detection.
        clearRecords();
        System.setProperty("microedition.locale", "it-IT");
        assertEquals(5, afterStartUp("detect").type);
        assertEquals(7, GameUtil.board.language);
    }

    @Test
    public void languageScreenPresetsChoosesAndTheChoiceIsKept() throws Exception {
        start("xx");
        key(FIRE);
        waitFor(3);
        // The board's language is set before the language screen is built, so the list's preset
        // position (3) comes from this value.
        GameUtil.board.language = 8;
        Carousel languages = (Carousel) ((SecretCodeScreen) waitFor(4)).rootWidget;
        assertEquals(3, languages.current);
        key(UP);
        assertEquals(2, languages.current);
        key(FIRE);
        waitFor(5);
        assertEquals(4, GameUtil.board.language);
        // A null language leaves the property unset, so a single FIRE reaching the menu shows that
        // the stored choice was used.
        start(null);
        key(FIRE);
        waitFor(5);
        assertEquals(4, GameUtil.board.language);
    }
}
