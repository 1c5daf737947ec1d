package platforms.text;

/**
 * The eviction listener a TextLayout gives its glyph cache. The cache never evicts on its own
 * (see GlyphCache), so the listener has nothing to do.
 */
public final class LayoutListener
{
    /**
     * Package-private: only classes of platforms.text create one.
     */
    LayoutListener (TextLayout layout)
    {
    }
}
