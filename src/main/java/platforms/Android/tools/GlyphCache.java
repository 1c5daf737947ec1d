package platforms.Android.tools;

import platforms.text.LayoutListener;

import java.util.Hashtable;

/**
 * Stand-in for the phone's cache of laid-out strings, keyed on the string. It evicts nothing on
 * its own: TextLayout.clearAllCaches empties it at each room change, so the eviction listener is
 * never called and is not kept.
 */
public final class GlyphCache
{
    /**
     * Hashtable: get returns null for an absent key, and put throws NullPointerException on a null
     * key or value.
     */
    private final Hashtable entries = new Hashtable();

    public GlyphCache (LayoutListener listener)
    {
    }

    public final Object get(Object key)
    {
        return this.entries.get(key);
    }

    public final void put(Object key, Object value)
    {
        this.entries.put(key, value);
    }

    public final void clear()
    {
        this.entries.clear();
    }
}
