package app.engine;

import java.util.Hashtable;

/**
 * Table of per-object values keyed by object id. Values are Objects: the same table may hold an
 * Integer for one group and an IdTable for another. get returns null for a missing key.
 */
public final class LevelState
{
  private final Hashtable table;
  
  public LevelState()
  {
    table = new Hashtable();
  }
  
  /**
   * The second argument is the load in percent at which the table grows.
   */
  public LevelState(int paramInt1, int paramInt2)
  {
    table = new Hashtable(paramInt1, paramInt2 / 100.0F);
  }
  
  public final Object get(int paramInt)
  {
    return table.get(new Integer(paramInt));
  }
  
  public final Object put(int paramInt, Object paramObject)
  {
    return table.put(new Integer(paramInt), paramObject);
  }
  
  public final Object remove(int paramInt)
  {
    return table.remove(new Integer(paramInt));
  }
  
  public final void cancel(int paramInt)
  {
    table.remove(new Integer(paramInt));
  }
  
  public final boolean containsKey(int paramInt)
  {
    return table.containsKey(new Integer(paramInt));
  }
  
  /**
   * Tests the key, not the value: the values of the id sets are only placeholders.
   */
  public final boolean contains(int paramInt)
  {
    return table.containsKey(new Integer(paramInt));
  }
  
  public final void clear()
  {
    table.clear();
  }
  
  public final void reset()
  {
    table.clear();
  }
  
  public final KeyIterator keys()
  {
    return new KeyIterator(table.keys());
  }
}
