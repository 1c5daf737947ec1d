package platforms.text;

import platforms.Android.tools.TextBlock;

/**
 * A cached layout: the quads of one string, or null when the string is only whitespace.
 */
final class GlyphEntry
{
    /**
     * Callers check for null before drawing.
     */
    final TextBlock block;

    GlyphEntry (int length, TextBlock block)
    {
        this.block = block;
    }
}
