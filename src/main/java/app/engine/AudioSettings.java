package app.engine;

import java.io.IOException;

import platforms.Android.RecordStorage;

/**
 * The volume settings: music and sound volume, 0 to 100 in steps of 25, kept in
 * a record of two bytes (music, then sound).
 */
public final class AudioSettings {

    private static final String RECORD = "AudioSettingsRecord";

    private static int musicVolume = 100;
    private static int soundVolume = 100;

    public static int getMusicVolume() {
        return musicVolume;
    }

    public static int getSoundVolume() {
        return soundVolume;
    }

    /**
     * Stored as given, not clamped. save keeps one byte, so only 0 to 127 reads back unchanged.
     */
    public static void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    public static void setSoundVolume(int volume) {
        soundVolume = volume;
    }

    public static void save() throws IOException {
        // Each volume is cast to one byte. The class's range of 0 to 100 fits without change.
        RecordStorage.writeRecord(RECORD, new byte[] { (byte) musicVolume, (byte) soundVolume });
    }

    // Called at start-up. A missing record leaves the defaults.
    public static void load() throws IOException {
        byte[] data = RecordStorage.readRecord(RECORD);
        if (data != null) {
            // The bytes are read back signed, which returns 0 to 100 as they were saved.
            musicVolume = data[0];
            soundVolume = data[1];
        }
    }
}
