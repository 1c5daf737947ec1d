package app.engine;

import java.util.Enumeration;

/**
 * The keys of a LevelState, as Integer elements or as plain ints through next().
 */
public final class KeyIterator
  implements Enumeration
{
  private final Enumeration keys;
  
  KeyIterator(Enumeration keys)
  {
    this.keys = keys;
  }
  
  public final boolean hasMoreElements()
  {
    return keys.hasMoreElements();
  }
  
  public final Object nextElement()
  {
    return keys.nextElement();
  }
  
  public final int next()
  {
    // next() reads from the same enumeration as nextElement, so mixing them advances one stream.
    return ((Integer)keys.nextElement()).intValue();
  }
}
