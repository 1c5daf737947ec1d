/*
 * Loads the game's static tables from two bundled resources and keeps persisted player values in
 * the static saveValues and flags arrays. loadLevels must run first: it allocates every array and
 * state holder, reads the tables, sets defaults, then overlays whatever values the stored record
 * holds. saveProgress writes the values back as key/int pairs behind a 12-byte header, XOR-masking
 * the body with bytes from a linear congruential generator seeded by the header's timestamp.
 * decodeRecord reverses this with the same seed. Both routines share the one static seed, so they
 * must not interleave.
 */
package app.engine;

import app.schedule.ArrayLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import platforms.Android.RecordStorage;
import platforms.Android.SolonGame;

public final class SaveData {
    public static LevelState scratch;

    /**
     * Generator state shared by encodeRecord and decodeRecord; each one reseeds before masking.
     */
    private static long seed;
    public static LevelState levelStates;
    public static LevelState bonusStates;
    public static LevelState tutorialStates;
    public static LevelState menuStates;
    public static LevelState shopStates;
    public static LevelState aiStates;
    public static LevelState enemyStates;
    public static LevelState cardStates;
    public static LevelState trackStates;
    public static LevelState itemStates;
    public static LevelState eventStates;
    public static LevelState cameraStates;
    public static LevelState puzzleStates;
    public static LevelState bossStates;
    /**
     * Sizes are fixed in loadLevels: 2 flags, 4 saveValues, 15 counters.
     */
    public static int[] flags;
    public static int[] saveValues;
    public static int[] counters;
    public static short[][] levels;
    public static short[][] tileSets;
    public static int[][] objectSets;
    public static int[][][] spriteSets;
    public static int[][][][] animSets;
    public static short[][][] scriptSets;
    public static short[][][][] layoutSets;
    public static CityFactory currentSprite = null;
    private static int pendingDelay = 0;
    public static int otherSlot = 0;
    public static int parentSlot = 0;
    public static int currentSlot = 0;
    public static int contactSlot = 0;
    public static IntList currentGroup = null;
    private static IntList nextScreen = null;
    public static final String[] saveKeys = new String[]{"bestScore", "rateHasRated", "getBillHasSawBill", "numberOfPlays"};
    public static boolean loaded = false;

    /**
     * Returns an empty table for null data or a header version other than 1. The mask is removed
     * in place, so the caller's array changes. Pairs are read until the stream is exhausted, and a
     * truncated pair throws an IOException.
     */
    private static Hashtable decodeRecord(byte[] data) throws IOException {
        Hashtable table = new Hashtable();
        if (data != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream headerStream = new DataInputStream(byteStream);
            if (headerStream.readInt() == 1) {
                // Bytes after the 12-byte header are masked with a generator seeded by the stored timestamp
                setSeed(headerStream.readLong());
                for (int i = 12; i < data.length; i++)
                    data[i] ^= nextSeedByte();
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(data);
                bodyStream.skip(12L);
                DataInputStream entryStream = new DataInputStream(bodyStream);
                while (entryStream.available() > 0) {
                    String key = entryStream.readUTF();
                    int value = entryStream.readInt();
                    table.put(key, new Integer(value));
                }
            }
        }
        return table;
    }

    /**
     * Counts read from each stream must not exceed the array sizes allocated here, or indexing
     * throws and is rethrown as a RuntimeException. levels.bin supplies only the level rows;
     * data.bin supplies the other six tables in the order read, which must match the file.
     */
    public static void loadLevels() {
        try {
            levels = new short[6][];
            tileSets = new short[111][];
            objectSets = new int[24][];
            spriteSets = new int[51][][];
            animSets = new int[3][][][];
            scriptSets = new short[3][][];
            layoutSets = new short[2][][][];
            levelStates = new LevelState();
            bonusStates = new LevelState();
            tutorialStates = new LevelState();
            scratch = new LevelState();
            menuStates = new LevelState();
            shopStates = new LevelState();
            aiStates = new LevelState();
            enemyStates = new LevelState();
            cardStates = new LevelState();
            trackStates = new LevelState();
            itemStates = new LevelState();
            eventStates = new LevelState();
            cameraStates = new LevelState();
            puzzleStates = new LevelState();
            bossStates = new LevelState();
            flags = new int[2];
            saveValues = new int[4];
            counters = new int[15];
            DataInputStream levelStream = new DataInputStream(new ByteArrayInputStream(readResource("/data/levels.bin")));
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(readResource("/data/data.bin")));
            short levelCount = levelStream.readShort();
            for (int index = 0; index < levelCount; index++)
                levels[index] = ArrayLoader.readShortRow(levelStream, levels);
            short tileCount = dataStream.readShort();
            for (int index2 = 0; index2 < tileCount; index2++)
                tileSets[index2] = ArrayLoader.readShortRow(dataStream, tileSets);
            short objectCount = dataStream.readShort();
            for (int index3 = 0; index3 < objectCount; index3++)
                objectSets[index3] = ArrayLoader.readIntRow(dataStream, objectSets);
            short spriteCount = dataStream.readShort();
            for (int index4 = 0; index4 < spriteCount; index4++)
                spriteSets[index4] = ArrayLoader.readIntTable(dataStream, spriteSets);
            short animCount = dataStream.readShort();
            for (int index5 = 0; index5 < animCount; index5++)
                animSets[index5] = ArrayLoader.readIntTables(dataStream, animSets);
            short scriptCount = dataStream.readShort();
            for (int index6 = 0; index6 < scriptCount; index6++)
                scriptSets[index6] = ArrayLoader.readShortTable(dataStream, scriptSets);
            short layoutCount = dataStream.readShort();
            for (int index7 = 0; index7 < layoutCount; index7++)
                layoutSets[index7] = ArrayLoader.readShortTables(dataStream, layoutSets);
            levelStream.close();
            dataStream.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Defaults are set before loadProgress so stored values overwrite them, while keys missing
        // from the record keep their defaults.
        resetConfig();
        resetFlags();
        resetCounters();
        loadProgress();
    }

    private static final void setSeed(long value) {
        seed = value;
    }

    private static byte[] readResource(String path) {
        // A failed load is thrown on with its cause, so loadLevels reports the real failure.
        byte[] buf = null;
        try {
            buf = SolonGame.loadResource(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return buf;
    }

    /**
     * The header is a 4-byte version int and an 8-byte timestamp long, which is why masking starts
     * at byte 12. A null table returns only the header, unmasked. Hashtable key order is
     * unspecified, which does not matter because decodeRecord reads by key.
     */
    private static byte[] encodeRecord(Hashtable save) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(result);
        out.writeInt(1);
        long timestamp = System.currentTimeMillis();
        out.writeLong(timestamp);
        byte[] record;
        if (save == null) {
            record = result.toByteArray();
        } else {
            Enumeration keys = save.keys();
            while (keys.hasMoreElements()) {
                String k = (String) keys.nextElement();
                out.writeUTF(k);
                out.writeInt(((Integer) save.get(k)).intValue());
            }
            record = result.toByteArray();
            // Seeding with the same timestamp stored in the header lets decodeRecord regenerate
            // the identical mask, and XOR with the same byte twice restores the original.
            setSeed(timestamp);
            for (int i = 12; i < record.length; i++)
                record[i] = (byte) (record[i] ^ nextSeedByte());
        }
        return record;
    }

    /**
     * loaded becomes true only if all four loadValue calls return normally; an exception is
     * swallowed and leaves loaded as it was.
     */
    public static void resetAllStates() {
        try {
            ScriptApi.loadValue(3);
            ScriptApi.loadValue(2);
            ScriptApi.loadValue(1);
            ScriptApi.loadValue(0);
            loaded = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Each storage target is tried in its own block, so one failure still lets the others run; the
     * record carries the six keys loadProgress reads back.
     */
    public static void saveProgress() {
        Hashtable vars, sec, save;
        try {
            vars = new Hashtable();
            sec = new Hashtable();
            save = new Hashtable();
            vars.put("numberOfPlays@1", new Integer(SaveData.saveValues[3]));
            sec.put("numberOfPlays@1", new Integer(SaveData.saveValues[3]));
            vars.put("getBillHasSawBill@1", new Integer(SaveData.saveValues[2]));
            sec.put("getBillHasSawBill@1", new Integer(SaveData.saveValues[2]));
            vars.put("rateHasRated@1", new Integer(SaveData.saveValues[1]));
            sec.put("rateHasRated@1", new Integer(SaveData.saveValues[1]));
            vars.put("firstPlay$19445f30-28ca-4401-af03-4bbfdaf49fc7@1", new Integer(SaveData.flags[1]));
            sec.put("firstPlay$19445f30-28ca-4401-af03-4bbfdaf49fc7@1", new Integer(SaveData.flags[1]));
            vars.put("showInstructions$19445f30-28ca-4401-af03-4bbfdaf49fc7@1", new Integer(SaveData.flags[0]));
            sec.put("showInstructions$19445f30-28ca-4401-af03-4bbfdaf49fc7@1", new Integer(SaveData.flags[0]));
            vars.put("bestScore@1", new Integer(SaveData.saveValues[0]));
            sec.put("bestScore@1", new Integer(SaveData.saveValues[0]));
        } catch (Exception ex) {
            return;
        }
        try {
            SolonGame.instance.storeVariables(sec, false);
        } catch (Exception ex) {
        }
        try {
            SolonGame.instance.storeVariables(save, true);
        } catch (Exception ex) {
        }
        try {
            RecordStorage.writeRecord("PersistentVariablesRecord", encodeRecord(vars));
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes the stored record and restores flag defaults; saveValues keep their current
     * in-memory values.
     */
    public static void clearProgress() {
        RecordStorage.deleteRecord("PersistentVariablesRecord");
        resetFlags();
    }

    private static void resetFlags() {
        flags[1] = 2880;
        flags[0] = 2880;
    }

    private static void resetCounters() {
        saveValues[3] = 0;
        saveValues[2] = 0;
        saveValues[1] = 0;
        saveValues[0] = 0;
    }

    /**
     * A missing record gives an empty table and leaves every default. A failure while reading or
     * decoding is swallowed, keeping whatever values were set before it.
     */
    private static void loadProgress() {
        Hashtable table;
        try {
            byte[] data = RecordStorage.readRecord("PersistentVariablesRecord");
            if (data != null)
                table = decodeRecord(data);
            else
                table = new Hashtable();
            if (table.containsKey("numberOfPlays@1"))
                saveValues[3] = ((Integer) table.get("numberOfPlays@1")).intValue();
            if (table.containsKey("getBillHasSawBill@1"))
                saveValues[2] = ((Integer) table.get("getBillHasSawBill@1")).intValue();
            if (table.containsKey("rateHasRated@1"))
                saveValues[1] = ((Integer) table.get("rateHasRated@1")).intValue();
            if (table.containsKey("firstPlay$19445f30-28ca-4401-af03-4bbfdaf49fc7@1"))
                flags[1] = ((Integer) table.get("firstPlay$19445f30-28ca-4401-af03-4bbfdaf49fc7@1")).intValue();
            if (table.containsKey("showInstructions$19445f30-28ca-4401-af03-4bbfdaf49fc7@1"))
                flags[0] = ((Integer) table.get("showInstructions$19445f30-28ca-4401-af03-4bbfdaf49fc7@1")).intValue();
            if (table.containsKey("bestScore@1"))
                saveValues[0] = ((Integer) table.get("bestScore@1")).intValue();
        } catch (Exception ex) {
        }
    }

    /**
     * Zeroes counters 1 to 14 and gives counters[0] its starting value.
     */
    private static void resetConfig() {
        counters[14] = 0;
        counters[13] = 0;
        counters[12] = 0;
        counters[11] = 0;
        counters[10] = 0;
        counters[9] = 0;
        counters[8] = 0;
        counters[7] = 0;
        counters[6] = 0;
        counters[5] = 0;
        counters[4] = 0;
        counters[3] = 0;
        counters[2] = 0;
        counters[1] = 0;
        counters[0] = 1036800;
    }

    // Advances a 64-bit linear congruential generator and returns its top byte
    private static final byte nextSeedByte() {
        // Long overflow wraps modulo 2^64, which serves as the generator's modulus.
        seed = seed * 6364136223846793005L + 1442695040888963407L;
        // Shifting by 56 and masking with 255 keeps bits 56 to 63 before narrowing to a byte.
        return (byte) (((int) (seed >> 56) & 255));
    }
}
