package platforms.text;

import platforms.Android.SolonGame;
import platforms.Android.tools.Image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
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
    private static final int FONT_COUNT = 24;
    private static final char FIRST_GLYPH = '!';
    private static final char LAST_GLYPH = '~';
    private static final int ATLAS_WIDTH = 512;

    /**
     * The string table: entry i is line i + 1 of /data/texts.txt.
     */
    public static String[] texts;

    private static int[][] fontMetrics;
    private static int[][][] glyphData;
    private static Image[] fontImages;

    private static Vector queued = new Vector();
    private static Hashtable loaded = new Hashtable();

    /** Volumes by channel (0 music, 1 sound), 0 to 100. */
    public static int[] volumes = new int[] {100, 100};
    public static boolean musicOn = false;
    public static boolean suspended = false;
    public static boolean soundOn = false;
    public static String lastSound = null;

    private Engine ()
    {
    }

    private static Vector readLines(String path) throws IOException
    {
        byte[] data = SolonGame.loadResource(path);

        if (data == null)
        {
            throw new IOException("Missing resource: " + path);
        }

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
     * Builds the 24 font sizes from the JVM's default font: size i is 16 + 2 * i pixels. Each size
     * gets its metrics row, one glyph row per printable ASCII character, and an atlas image with
     * the glyphs drawn black on a transparent ground, each in a cell one advance wide and one line
     * high.
     */
    public static void loadFonts()
    {
        fontMetrics = new int[FONT_COUNT][];
        glyphData = new int[FONT_COUNT][][];
        fontImages = new Image[FONT_COUNT];
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

        for (int size = 0; size < FONT_COUNT; size++)
        {
            Font font = new Font(Font.DIALOG, Font.PLAIN, 16 + 2 * size);
            FontMetrics fm = probe.getFontMetrics(font);
            int lineHeight = fm.getHeight();
            int space = fm.charWidth(' ');
            fontMetrics[size] = new int[] {size, space, 4 * space, lineHeight};

            // Lay the cells out in rows first, to know the atlas height.
            int[][] rows = new int[LAST_GLYPH - FIRST_GLYPH + 1][];
            int x = 0;
            int y = 0;

            for (char c = FIRST_GLYPH; c <= LAST_GLYPH; c++)
            {
                int advance = fm.charWidth(c);

                if (x + advance > ATLAS_WIDTH)
                {
                    x = 0;
                    y += lineHeight;
                }

                // char, advance, offsetX, width, height, offsetY, left, right, top, bottom
                rows[c - FIRST_GLYPH] = new int[] {c, advance, 0, advance, lineHeight, 0, x, x + advance, y, y + lineHeight};
                x += advance;
            }

            BufferedImage atlas = new BufferedImage(ATLAS_WIDTH, y + lineHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = atlas.createGraphics();
            g.setFont(font);
            g.setColor(Color.BLACK);

            for (int i = 0; i < rows.length; i++)
            {
                g.drawString(String.valueOf((char)rows[i][0]), rows[i][6], rows[i][8] + fm.getAscent());
            }

            g.dispose();
            glyphData[size] = rows;
            fontImages[size] = new Image(atlas);
        }

        probe.dispose();
    }

    /**
     * Row of a font size: font id, space width, tab width, line height.
     */
    public static int[] getMetrics(short size)
    {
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
            throw new RuntimeException(e.toString());
        }

        int[][] tiles = null;

        for (int y = 0; y < lines.size(); y++)
        {
            StringTokenizer columns = new StringTokenizer((String)lines.elementAt(y), " ");

            if (tiles == null)
            {
                tiles = new int[columns.countTokens()][lines.size()];
            }

            for (int x = 0; columns.hasMoreTokens(); x++)
            {
                tiles[x][y] = Integer.parseInt(columns.nextToken());
            }
        }

        return tiles;
    }

    /**
     * Level resources are queued, then marked loaded by finishLoading. There is no art to read, so
     * loading only keeps the ids.
     */
    public static void loadResources(int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            loadResource(ids[i]);
        }
    }

    public static void loadResources(short[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            loadResource(ids[i]);
        }
    }

    public static void loadResource(int id)
    {
        queued.addElement(new Integer(id));
    }

    public static void finishLoading()
    {
        for (int i = 0; i < queued.size(); i++)
        {
            loaded.put(queued.elementAt(i), queued.elementAt(i));
        }

        queued.removeAllElements();
    }

    public static void releaseLevel()
    {
        loaded.clear();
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
        lastSound = name;
        soundOn = true;
    }

    public static void stopSounds()
    {
        soundOn = false;
    }

    public static void flushSounds()
    {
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
        if (command == 5)
        {
            SolonGame.instance.quit();
        }
    }

    public static String format(int value)
    {
        return Integer.toString(value);
    }
}
