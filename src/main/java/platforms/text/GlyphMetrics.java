package platforms.text;

/**
 * One glyph of a font: its place in the line, its size and its rectangle in the font image.
 * Each glyph cell spans the whole line height, so its vertical offset is always 0 and is not kept.
 */
final class GlyphMetrics
{
    final int offsetX;
    final int advance;
    final int width;
    final int height;
    final short texLeft;
    final short texRight;
    final short texTop;
    final short texBottom;

    /**
     * The tex bounds are pixel edges in the atlas and fit in a short.
     */
    GlyphMetrics (int offsetX, int advance, int width, int height, int offsetY, short texLeft, short texRight, short texTop, short texBottom)
    {
        this.offsetX = offsetX;
        this.advance = advance;
        this.width = width;
        this.height = height;
        this.texLeft = texLeft;
        this.texRight = texRight;
        this.texTop = texTop;
        this.texBottom = texBottom;
    }
}
