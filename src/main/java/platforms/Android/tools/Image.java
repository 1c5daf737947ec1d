package platforms.Android.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's bitmap, over java.awt: a font atlas or a sprite's placeholder.
 */
public final class Image
{
    private static final char FIRST_GLYPH = '!';
    private static final char LAST_GLYPH = '~';
    private static final int ATLAS_WIDTH = 512;

    public final BufferedImage bitmap;

    public Image (BufferedImage bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Builds font size `size` from the JVM's default font, 16 + 2 * size pixels: fills metrics[size]
     * and glyphs[size], one glyph row per printable ASCII character, and returns the atlas with the
     * glyphs drawn black on a transparent ground, each in a cell one advance wide and one line high.
     */
    public static Image loadFont(int size, int[][] metrics, int[][][] glyphs)
    {
        // A 1 x 1 scratch image only supplies FontMetrics before the atlas size is known; it is
        // disposed at the end.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // Size 0 is 16 pixels and size 23 is 62 pixels.
        Font font = new Font(Font.DIALOG, Font.PLAIN, 16 + 2 * size);
        FontMetrics fm = probe.getFontMetrics(font);
        int lineHeight = fm.getHeight();
        int space = fm.charWidth(' ');
        // Same order as Engine.getMetrics reads it; the tab is four space widths.
        metrics[size] = new int[] {size, space, 4 * space, lineHeight};

        // Lay the cells out in rows first, to know the atlas height.
        int[][] rows = new int[LAST_GLYPH - FIRST_GLYPH + 1][];
        int x = 0;
        int y = 0;

        for (char c = FIRST_GLYPH; c <= LAST_GLYPH; c++)
        {
            int advance = fm.charWidth(c);

            // A cell moves to the next row rather than run past the 512-pixel edge.
            if (x + advance > ATLAS_WIDTH)
            {
                x = 0;
                y += lineHeight;
            }

            // char, advance, offsetX, width, height, offsetY, left, right, top, bottom
            rows[c - FIRST_GLYPH] = new int[] {c, advance, 0, advance, lineHeight, 0, x, x + advance, y, y + lineHeight};
            x += advance;
        }

        // The last row's top plus one line, so the final row of cells fits.
        BufferedImage atlas = new BufferedImage(ATLAS_WIDTH, y + lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setFont(font);
        g.setColor(Color.BLACK);

        for (int i = 0; i < rows.length; i++)
        {
            // drawString places the baseline, so the ascent is added to the cell's top.
            g.drawString(String.valueOf((char)rows[i][0]), rows[i][6], rows[i][8] + fm.getAscent());
        }

        g.dispose();
        probe.dispose();
        // 94 rows, indexed by the character minus '!'.
        glyphs[size] = rows;
        return new Image(atlas);
    }
}
