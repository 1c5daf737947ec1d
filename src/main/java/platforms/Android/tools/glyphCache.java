package platforms.Android.tools;

import platforms.text.LayoutListener;

import java.util.Hashtable;

/**
 * Stand-in for the phone's int-keyed cache of laid-out strings. It evicts nothing on its own:
 * TextLayout.clearAllCaches empties it at each room change, so the eviction listener is never
 * called and is not kept.
 */
public final class glyphCache
{
    private final Hashtable entries = new Hashtable();

    public glyphCache (LayoutListener listener)
    {
    }

    public final Object get(int key)
    {
        return this.entries.get(new Integer(key));
    }

    public final void put(int key, Object value)
    {
        this.entries.put(new Integer(key), value);
    }

    public final void clear()
    {
        this.entries.clear();
    }
}
