package platforms.text;

import platforms.Android.SolonGame;
import platforms.Android.tools.Image;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The engine's resources: the string table, fonts, tile maps, resource loading, object pools
 * and the host's audio and event calls.
 *
 * Audio: the game has no sound files, so the audio calls are the plain stand-in for the phone's
 * speaker. They keep their state (volumes, music on or off, the last sound asked for) and play
 * nothing.
 */
public final class Engine
{
    /**
     * Sizes run from 0 to 23, each its own font.
     */
    private static final int FONT_COUNT = 24;

    /**
     * The string table: entry i is line i + 1 of /data/texts.txt.
     */
    public static String[] texts;

    private static int[][] fontMetrics;
    private static int[][][] glyphData;
    private static Image[] fontImages;

    /** Volumes by channel (0 music, 1 sound), 0 to 100. */
    public static int[] volumes = new int[] {100, 100};
    public static boolean musicOn = false;
    public static boolean suspended = false;
    public static boolean soundOn = false;
    public static String lastSound = null;

    private static Vector readLines(String path) throws IOException
    {
        byte[] data = SolonGame.loadResource(path);
        // Decoded as UTF-8; readLine drops the line ends, and a final newline adds no empty line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
        Vector lines = new Vector();
        String line;

        while ((line = reader.readLine()) != null)
        {
            lines.addElement(line);
        }

        return lines;
    }

    public static void loadTexts() throws IOException
    {
        Vector lines = readLines("/data/texts.txt");
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /**
     * Builds the 24 font sizes (see Image.loadFont): each size gets its metrics row, its glyph rows
     * and its atlas image.
     */
    public static void loadFonts()
    {
        fontMetrics = new int[FONT_COUNT][];
        glyphData = new int[FONT_COUNT][][];
        fontImages = new Image[FONT_COUNT];

        for (int size = 0; size < FONT_COUNT; size++)
        {
            fontImages[size] = Image.loadFont(size, fontMetrics, glyphData);
        }
    }

    /**
     * Row of a font size: font id, space width, tab width, line height.
     */
    public static int[] getMetrics(short size)
    {
        // Valid only after loadFonts and for sizes 0 to 23; an earlier call throws
        // NullPointerException.
        return fontMetrics[size];
    }

    public static int[][] getGlyphData(short size)
    {
        return glyphData[size];
    }

    /**
     * The atlases stay loaded for the whole run, so releaseImage has nothing to free.
     */
    public static Image loadImage(short fontId, String kind)
    {
        // The atlas is picked by font id alone; kind plays no part.
        return fontImages[fontId];
    }

    public static void releaseImage(short fontId)
    {
    }

    /**
     * Tile map id: /data/map<id>.txt, one line per row y, the columns x separated by spaces.
     * Returns the tiles indexed [x][y].
     */
    public static int[][] loadTileMap(int id)
    {
        Vector lines;

        try
        {
            lines = readLines("/data/map" + id + ".txt");
        }
        catch (IOException e)
        {
            // Rethrown unchecked, so a missing or unreadable map ends the caller with a
            // RuntimeException.
            throw new RuntimeException(e.toString());
        }

        // An empty file leaves this null, and null is returned.
        int[][] tiles = null;

        for (int y = 0; y < lines.size(); y++)
        {
            // Runs of spaces count as one separator.
            StringTokenizer columns = new StringTokenizer((String)lines.elementAt(y), " ");

            if (tiles == null)
            {
                // Sized from the first row, so every row must have that row's column count.
                tiles = new int[columns.countTokens()][lines.size()];
            }

            for (int x = 0; columns.hasMoreTokens(); x++)
            {
                // A column that is not an integer throws NumberFormatException.
                tiles[x][y] = Integer.parseInt(columns.nextToken());
            }
        }

        return tiles;
    }

    /**
     * There is no art to read, so loading a level's resources, finishing the load and releasing
     * the level have nothing to do.
     */
    public static void loadResources(int[] ids)
    {
    }

    public static void loadResources(short[] ids)
    {
    }

    public static void loadResource(int id)
    {
    }

    public static void finishLoading()
    {
    }

    public static void releaseLevel()
    {
    }

    /**
     * The only images are the font atlases, kept for the whole run, and the sprites'
     * placeholders, which each view holds itself; there is nothing else to free.
     */
    public static void releaseImages()
    {
    }

    /**
     * Takes back an object of a pool (0 Actor, 1 SpriteView, 2 CityFactory, 3 LevelRenderer).
     * Nothing is taken from the pools again (sprites are built new), so the object is left
     * untouched, since the caller still reads it, and to the garbage collector.
     */
    public static void release(Object object, int kind)
    {
    }

    /**
     * The phone's host kept per-sprite resources for the sprites of some groups; this back end
     * holds none, so these three calls have nothing to do.
     */
    public static void release(int spriteIndex)
    {
    }

    public static void activate()
    {
    }

    public static void deactivate()
    {
    }

    public static void playSound(String name)
    {
        // Tests read lastSound to see which sound a click asked for.
        lastSound = name;
        soundOn = true;
    }

    public static void stopSounds()
    {
        soundOn = false;
    }

    public static void flushSounds()
    {
        // Clears the name only; soundOn keeps its value.
        lastSound = null;
    }

    public static void suspendAudio()
    {
        suspended = true;
    }

    public static void resumeAudio()
    {
        suspended = false;
    }

    public static void startMusic()
    {
        musicOn = true;
    }

    public static void stopMusic()
    {
        musicOn = false;
    }

    public static void setVolume(int channel, int volume)
    {
        // The channel must be 0 or 1; the volume is kept as given.
        volumes[channel] = volume;
    }

    /**
     * The phone's host took these events; there is no host to tell here.
     */
    public static void postEvent(int event, int value, boolean flag, int extra)
    {
    }

    /**
     * Command 5 leaves the program; the host took the others, and there is none to tell here.
     */
    public static void postCommand(int command, int value, boolean flag)
    {
        // Any other command is dropped.
        if (command == 5)
        {
            SolonGame.instance.quit();
        }
    }

    public static String format(int value)
    {
        // Plain decimal, with a minus sign and no grouping.
        return Integer.toString(value);
    }
}
