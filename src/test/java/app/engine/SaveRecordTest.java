/*
 * Checks SaveData's round trip through a record store in a per-test temporary folder. saveProgress
 * writes the static saveValues and flags arrays, loadLevels reads them back, and clearProgress
 * deletes the record. Some tests read or overwrite the raw bytes through RecordStorage, so that a
 * garbled or altered record should leave the defaults (0 and 2880).
 */
package app.engine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import platforms.Android.RecordStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.*;

/**
 * The save record: what saveProgress writes, loadLevels reads back at the next start; its body is
 * masked; a record it can't read leaves the defaults.
 */
public class SaveRecordTest {

    /**
     * The record name that saveProgress writes under, which these tests read and overwrite
     * directly.
     */
    private static final String RECORD = "PersistentVariablesRecord";

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    @Before
    public void pointTheStoreAtATemporaryFolder() {
        // Must be set before loadLevels so the store reads from this test's empty folder.
        System.setProperty("program.data", saves.getRoot().getPath());
        SaveData.loadLevels();
    }

    @Test
    public void savedValuesComeBackAtTheNextLoad() throws Exception {
        SaveData.saveValues[0] = 7 * 2880;
        SaveData.saveValues[3] = 3 * 2880;
        SaveData.flags[0] = 0;
        SaveData.saveProgress();

        // Overwrites the saved fields so the following load has to restore them.
        SaveData.saveValues[0] = 0;
        SaveData.saveValues[3] = 0;
        SaveData.flags[0] = 2880;
        SaveData.loadLevels();

        assertEquals(7 * 2880, SaveData.saveValues[0]);
        assertEquals(3 * 2880, SaveData.saveValues[3]);
        assertEquals(0, SaveData.flags[0]);
    }

    @Test
    public void theRecordBodyIsMasked() throws Exception {
        SaveData.saveProgress();
        String stored = new String(RecordStorage.readRecord(RECORD), "ISO-8859-1");
        assertFalse(stored.contains("bestScore"));
        assertFalse(stored.contains("numberOfPlays"));
    }

    @Test
    public void anUnreadableRecordLeavesTheDefaults() throws Exception {
        // An int, a long and an int that loadLevels is expected to reject.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeLong(12345L);
        out.writeInt(0x7fff7fff);
        RecordStorage.writeRecord(RECORD, bytes.toByteArray());

        SaveData.loadLevels();

        assertEquals(0, SaveData.saveValues[0]);
        assertEquals(2880, SaveData.flags[0]);
    }

    @Test
    public void aRecordOfAnotherVersionIsIgnored() throws Exception {
        SaveData.saveValues[0] = 5 * 2880;
        SaveData.saveProgress();
        byte[] record = RecordStorage.readRecord(RECORD);
        // Overwrites the fourth byte of the saved record and writes it back.
        record[3] = 2;
        RecordStorage.writeRecord(RECORD, record);

        SaveData.loadLevels();

        assertEquals(0, SaveData.saveValues[0]);
    }

    @Test
    public void clearingProgressDeletesTheRecordAndResetsTheFlags() throws Exception {
        SaveData.flags[1] = 0;
        SaveData.saveProgress();

        SaveData.clearProgress();

        // After clearProgress, readRecord is expected to return null.
        assertNull(RecordStorage.readRecord(RECORD));
        assertEquals(2880, SaveData.flags[1]);
    }
}
