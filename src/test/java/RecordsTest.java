/*
 * Checks what the game stores in record stores: option values that are applied only when their
 * screen is left, progress that is written on exit, and record checksums that reject changed data
 * or a missing store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordsTest extends GameTest {
    private Carousel option(SecretCodeScreen s, int n) {
        // Each options entry holds a value carousel as its child 1.
        return (Carousel) GameUtil.getChild(1, GameUtil.getItem(n, (Carousel) s.rootWidget));
    }

    /** The option's current value is the one scrolled into its one-value view. */
    private void assertShown(Carousel option) {
        // A value counts as shown when its carousel's view is scrolled to that value's y position.
        assertEquals(option.items[option.current].y, option.target.scrollY);
    }

    @Test
    public void optionsArePresetChangedSavedOnLeavingAndKeptOverARestart() throws Exception {
        startToMenu();
        GameUtil.board.vibrate = false;
        SecretCodeScreen options = (SecretCodeScreen) open(1, 12);
        assertEquals(0, option(options, 0).current);
        // Vibrate was just turned off and option 1 is at index 1, while music is at index 0. Index
        // 0 stands for on and index 1 for off.
        assertEquals(1, option(options, 1).current);
        assertShown(option(options, 1));
        short cameraX = options.camera.x;
        key(RIGHT);
        assertShown(option(options, 0));
        // Changing a value with RIGHT or LEFT leaves the cursor where it was.
        assertEquals(cameraX, options.camera.x);
        key(DOWN);
        key(LEFT);
        // The music change is not applied until the screen is left with SOFT2.
        assertTrue(GameUtil.board.musicOn);
        key(SOFT2);
        waitFor(5);
        assertFalse(GameUtil.board.musicOn);
        assertTrue(GameUtil.board.vibrate);
        startToMenu();
        assertFalse(GameUtil.board.musicOn);
        assertTrue(GameUtil.board.vibrate);
        options = (SecretCodeScreen) open(1, 12);
        assertEquals(1, option(options, 0).current);
        assertShown(option(options, 0));
    }

    @Test
    public void progressIsSavedOnExitAndReadOnTheNextStart() throws Exception {
        startToMenu();
        GameState s = GameUtil.board.state;
        s.level = 3;
        s.score = 1234;
        s.depth = 56789;
        s.targetRating = 2;
        // stop calls destroyApp, which is where the progress gets written.
        stop();
        startToMenu();
        s = GameUtil.board.state;
        assertEquals(3, s.level);
        assertEquals(1234, s.score);
        assertEquals(56789, s.depth);
        assertEquals(2, s.targetRating);
    }

    @Test
    public void missingRecordsAreWrittenAndABadChecksumReadsAsNotValid() throws Exception {
        startToMenu();
        Bytes name = GameUtil.recordName(0);
        assertTrue(GameUtil.recordExists(name) && GameUtil.recordExists(GameUtil.recordName(1)));
        assertTrue(new ResourceReader(name, (byte) 0).valid);
        RecordStore rs = RecordStore.openRecordStore(GameUtil.text(name), false);
        byte[] data = rs.getRecord(1);
        // Changing a single stored byte is enough to make the checksum fail, so the record reads
        // as not valid.
        data[6]++;
        rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
        assertFalse(new ResourceReader(name, (byte) 0).valid);
        // A store name that has no records also reads as not valid.
        assertFalse(new ResourceReader(GameUtil.toBytes("none"), (byte) 0).valid);
    }
}
