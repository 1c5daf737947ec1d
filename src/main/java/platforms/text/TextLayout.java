/*
 * Lays out, measures and draws text with per-size bitmap font metrics. createInstances builds one
 * TextLayout per size 0 to 23 into the static instances array, and each one reads its font id,
 * space, tab and line-height metrics and its glyph table from Engine. drawString offsets by the
 * screen origin and skips lines outside the vertical bounds. It then sends the text to drawText,
 * which builds a TextBlock of textured quads once per distinct string, caches it in the GlyphCache
 * and draws it against the font image. Width and height queries reuse the same glyph metrics, with
 * TextWrapper splitting text into lines.
 */
package platforms.text;

import app.Settings;
import app.engine.ScaleUtils;
import app.engine.TextWrapper;
import platforms.Android.tools.Image;
import platforms.Android.tools.TextBlock;
import platforms.Android.tools.GlyphCache;

import java.util.Hashtable;
import java.util.Vector;

public final class TextLayout
{
    /**
     * Read from metrics column 0 in init; used as the key when loading and releasing the font
     * image.
     */
    private short fontId;
    /**
     * Maps each character, autoboxed, to its GlyphMetrics; a character with no entry is measured
     * through getSpecialCharWidth.
     */
    private Hashtable glyphs;
    /**
     * Holds one GlyphEntry per drawn string; clearAllCaches empties it for every instance.
     */
    private GlyphCache glyphCache;
    private int spaceWidth;
    private int tabWidth;
    /**
     * Indexed by font size and filled by createInstances; it stays null until then, which
     * clearAllCaches tolerates.
     */
    public static TextLayout[] instances = null;
    private short fontSize;
    private int lineHeight;
    private Hashtable charMap = new Hashtable();

    private TextLayout () 
    {
        this((short)0);
    }

    private TextLayout (short fontSize)
    {
        // Metrics columns: 1 is space width, 2 tab width, 3 line height; column 0, the font id, is
        // read again in init.
        int[] metrics = Engine.getMetrics(fontSize);
        this.spaceWidth = metrics[1];
        this.tabWidth = metrics[2];
        this.lineHeight = metrics[3];
        this.fontSize = fontSize;
        init(fontSize);
    }

    /**
     * Width of a character with no glyph: space and tab have fixed widths, and any other, such as
     * a newline, adds nothing.
     */
    private int getSpecialCharWidth (char charId)
    {
        switch (charId)
        {
            case ' ': return this.spaceWidth;
            case '\t': return this.tabWidth;
            default: return 0;
        }
    }

    /**
     * Each row is keyed by column 0 as a char; columns 2, 1, 3, 4, 5 go to GlyphMetrics in that
     * order, and columns 6 to 9 are narrowed to short. A repeated character code keeps the later
     * row.
     */
    private static Hashtable buildGlyphTable(int[][] glyphData)
    {
        Hashtable glyphTable = new Hashtable();
        for (int i = 0; i < glyphData.length; i++)
        {
            int[] glyph = glyphData[i];
            glyphTable.put(
                (char)glyph[0],
                new GlyphMetrics(
                    glyph[2],
                    glyph[1],
                    glyph[3],
                    glyph[4],
                    glyph[5],
                    (short)glyph[6],
                    (short)glyph[7],
                    (short)glyph[8],
                    (short)glyph[9]
                 )
           );
        }

        return glyphTable;
    }

    private void init(short fontSize)
    {
        this.fontId = (short)Engine.getMetrics(fontSize)[0];
        this.glyphs = buildGlyphTable(Engine.getGlyphData(fontSize));
        this.glyphCache = new GlyphCache(new LayoutListener(this));
    }

    /**
     * Two passes: the first counts non-whitespace characters to size the block, and returns null
     * when there are none so nothing is drawn. The second places a quad at the glyph's offsetX
     * plus the pen x, at y 0. For "a b" the pen moves by a's advance plus spaceWidth, so b sits at
     * that sum plus its own offsetX.
     */
    private final TextBlock buildLayout(String text)
    {
        int numGlyphs = 0;

        for (int i = 0; i < text.length(); i++)
        {
            if (!Character.isWhitespace(text.charAt(i)))
            {
                numGlyphs++;
            }
        }

        if (numGlyphs == 0)
        {
            return null;
        }

        TextBlock block = new TextBlock(numGlyphs, null);
        int currentX = 0;

        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            GlyphMetrics metrics = (GlyphMetrics)this.glyphs.get(ch);

            if (metrics != null)
            {
                int vertexIndex = block.allocate(metrics.offsetX + currentX, 0, metrics.width, metrics.height);
                block.setQuad(vertexIndex, metrics.texLeft, metrics.texRight, metrics.texTop, metrics.texBottom);
                currentX += metrics.advance;
            }
            else
            {
                currentX += this.getSpecialCharWidth(ch);
            }
        }

        return block;
    }

    /**
     * Skips null slots, so it is harmless before createInstances or on a partly filled array.
     */
    public static void clearAllCaches()
    {
        if (instances != null)
        {
            for (int i = 0; i < instances.length; i++)
            {
                if (instances[i] != null)
                {
                    instances[i].glyphCache.clear();
                }
            }
        }
    }

    /**
     * Draws each character as its own one-character string, so the cache keeps one entry per
     * distinct digit rather than one per number. The pen advance is read from the glyph table, so
     * every character here needs an entry.
     */
    private final void drawCharacters(String text, int x, int y)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            GlyphMetrics metrics = (GlyphMetrics)this.glyphs.get(ch);
            this.drawText(text.substring(i, i+1), x, y);
            x += metrics.advance;
        }
    }

    /**
     * The first character counts its offsetX plus its advance, the last counts its offsetX plus
     * its width (its ink edge), and any middle characters count their advances. For "ab" that
     * gives offX(a)+adv(a)+offX(b)+w(b); a single character gives offsetX plus advance, and an
     * empty string gives 0.
     */
    private int measureWidth(String text)
    {
        int width = 0;
        int numGlyphs = text.length();

        if (numGlyphs == 0)
        {
            return 0;
        }

        GlyphMetrics firstGlyphMetrics = (GlyphMetrics)this.glyphs.get(text.charAt(0));

        if (firstGlyphMetrics != null)
        {
            width += firstGlyphMetrics.offsetX;
            width += firstGlyphMetrics.advance;
        }
        else
        {
            width += this.getSpecialCharWidth(text.charAt(0));
        }

        if (numGlyphs > 1)
        {
            GlyphMetrics lastGlyphMetrics = (GlyphMetrics)this.glyphs.get(text.charAt(numGlyphs - 1));

            if (lastGlyphMetrics != null)
            {
                width += lastGlyphMetrics.offsetX;
                width += lastGlyphMetrics.width;
            }
            else
            {
                width += this.getSpecialCharWidth(text.charAt(numGlyphs - 1));
            }
        }

        for (int i = 1; i < numGlyphs - 1; i++)
        {
            char c = text.charAt(i);
            GlyphMetrics cg = (GlyphMetrics)this.glyphs.get(c);

            if (cg != null)
            {
                width += cg.advance;
            }
            else
            {
                width += this.getSpecialCharWidth(c);
            }
        }

        return width;
    }

    /**
     * TextWrapper is initialized before any instance exists, and each slot's index equals the size
     * passed, so instances[n] is size n.
     */
    public static void createInstances()
    {
        TextWrapper.initialize();
        instances = new TextLayout[0x18];
        instances[23] = new TextLayout((short)23);
        instances[22] = new TextLayout((short)22);
        instances[21] = new TextLayout((short)21);
        instances[20] = new TextLayout((short)20);
        instances[19] = new TextLayout((short)19);
        instances[18] = new TextLayout((short)18);
        instances[17] = new TextLayout((short)17);
        instances[16] = new TextLayout((short)16);
        instances[15] = new TextLayout((short)15);
        instances[14] = new TextLayout((short)14);
        instances[13] = new TextLayout((short)13);
        instances[12] = new TextLayout((short)12);
        instances[11] = new TextLayout((short)11);
        instances[10] = new TextLayout((short)10);
        instances[9] = new TextLayout((short)9);
        instances[8] = new TextLayout((short)8);
        instances[7] = new TextLayout((short)7);
        instances[6] = new TextLayout((short)6);
        instances[5] = new TextLayout((short)5);
        instances[4] = new TextLayout((short)4);
        instances[3] = new TextLayout((short)3);
        instances[2] = new TextLayout((short)2);
        instances[1] = new TextLayout((short)1);
        instances[0] = new TextLayout((short)0);
    }

    /**
     * A whitespace-only string caches an entry with a null block, so it is never rebuilt and never
     * drawn. The font image is loaded for every visible draw and released once the block has
     * refreshed.
     */
    private final void drawText(String text, int x, int y)
    {
        // The cache is keyed on the string itself, so two strings with the same hash code keep
        // entries of their own.
        GlyphEntry entry = (GlyphEntry)this.glyphCache.get(text);

        if (entry == null)
        {
            entry = new GlyphEntry(text.length(), this.buildLayout(text));
            this.glyphCache.put(text, entry);
        }

        if (entry.block != null)
        {
            Image image = Engine.loadImage(this.fontId, "fonts");

            if (image == null)
            {
                throw new RuntimeException(new StringBuffer().append("Invalid font image: ").append(this.fontId).toString());
            }

            // The cached block is shared across calls, so its position and image are reset on each
            // draw.
            entry.block.setPosition(x, y);
            entry.block.image = image;
            entry.block.refresh();
            Engine.releaseImage(this.fontId);
        }
    }

    public final int getLineHeight()
    {
        return this.lineHeight;
    }

    public final int getStringWidth(String string)
    {
        return this.measureWidth(string);
    }

    /**
     * Wraps to the width scaled by multiplyX and rounded by roundTicks, then returns the widest
     * line; no lines gives 0.
     */
    public final int getWrappedWidth(String string, int width)
    {
        Vector tokens = TextWrapper.wrap(this.fontSize, string, ScaleUtils.roundTicks(ScaleUtils.multiplyX(width)), true);
        int longestWidth = 0;

        for (int i = 0; i < tokens.size(); i++)
        {
            String token = (String)tokens.elementAt(i);
            int tokenWidth = this.getStringWidth(token);

            if (tokenWidth > longestWidth)
            {
                longestWidth = tokenWidth;
            }
        }

        return longestWidth;
    }

    public final void drawString(String string, int x, int y)
    {
        System.currentTimeMillis();

        // Ensure that the string is not zero-length nor draw it if it's been clipped entirely out of bounds
        if (string.length() != 0 && (this.getLineHeight() + y) >= 0 && y <= Settings.maxY)
        {
            // The origin is added only after the visibility test, so culling uses unshifted
            // coordinates.
            x += Settings.originX;
            y += Settings.originY;

            // Numeric strings are drawn one character at a time
            try
            {
                // Only text that parseInt accepts, meaning an optional sign and digits within int
                // range, goes per character. "123" does, but "12a" and digit strings past int
                // range go whole through drawText.
                Integer.parseInt(string);
                this.drawCharacters(string, x, y);
            }
            catch (NumberFormatException e)
            {
                this.drawText(string, x, y);
            }
        }
    }


    /**
     * Horizontal flags: 8 moves x left by the full width, 1 by half, and 4 or none leaves x.
     * Vertical flags: 0x20 moves y up a full line, 2 half a line, and 0x10 not at all. With width
     * 40, line height 10 and align 1|2 at (100,50), the text is drawn at (80,45).
     */
    public final void drawAligned(String string, int x, int y, int align)
    {
        // Ensure that the string is not zero-length
        if (string.length() == 0)
        {
            return;
        }

        // More than one horizontal flag (4, 8, 1), or more than one vertical flag (0x10, 0x20, 2),
        // is a conflict.
        if (Integer.bitCount(align & (4 | 8 | 1)) > 1)
        {
            throw new IllegalArgumentException(Engine.texts[120]);
        }

        if (Integer.bitCount(align & (0x10 | 0x20 | 2)) > 1)
        {
            throw new IllegalArgumentException(Engine.texts[120]);
        }

        // Defaulting to 0x10 applies no offset, so it draws the same as leaving the flag out.
        if ((align & 0x10 | align & 0x20 | align & 2) == 0)
        {
            align |= 0x10;
        }

        if ((align & 8) != 0)
        {
            x -= this.getStringWidth(string);
        }
        else if ((align & 1) != 0)
        {
            x -= this.getStringWidth(string) / 2;
        }

        if ((align & 0x20) != 0)
        {
            y -= this.getLineHeight();
        }
        else if ((align & 2) != 0)
        {
            y -= this.getLineHeight() / 2;
        }

        this.drawString(string, x, y);
    }

    /**
     * Lines are stacked one line height apart from y. Align 2 puts each line's right edge at
     * x+width, align 1 centres it, so a 40-wide line in width 100 starts at x+30, and align 0
     * keeps x. Any other value throws.
     */
    public final void drawWrapped(String string, int x, int y, int width, int align, boolean breakLines)
    {
        // Ensure that the string is not zero-length
        if (string.length() == 0)
        {
            return;
        }

        // align: 0 = left, 1 = centre, 2 = right
        if ((align == 0) || (align == 1) || (align == 2))
        {
            // Multiplying by width before dividing by screenWidth means the integer division
            // truncates only once.
            Vector tokens = TextWrapper.wrap(this.fontSize, string, ScaleUtils.roundTicks(2304000L) * width / Settings.screenWidth, breakLines);
            int tokenX = x;

            for (int i = 0; i < tokens.size(); i++)
            {
                String token = (String)tokens.elementAt(i);
                int tokenY = y + (i * (this.getLineHeight()));
                int tokenWidth = this.getStringWidth(token);

                if (align == 2)
                {
                    tokenX = (x + width) - (tokenWidth);
                }
                else if (align == 1)
                {
                    tokenX = ((width - tokenWidth) / 2) + (x);
                }

                this.drawString(token, tokenX, tokenY);
            }

            return;
        }
        else
        {
            throw new IllegalArgumentException(Engine.texts[119]);
        }
    }

    /**
     * Empty text still takes one line; otherwise the height is the number of wrapped lines times
     * the line height, with line breaking turned on.
     */
    public final int getWrappedHeight(String string, int width)
    {
        // Ensure that the string is not zero-length
        if (string.length() == 0)
        {
            return this.getLineHeight();
        }

        Vector tokens = TextWrapper.wrap(this.fontSize, string, ScaleUtils.roundTicks(ScaleUtils.multiplyX(width)), true);
        return tokens.size() * this.getLineHeight();
    }
}
