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
  public LevelState(int capacity, int loadPercent)
  {
    // 75 gives a load factor of 0.75. Hashtable rejects a load factor of 0 or less, so loadPercent
    // must be above 0.
    table = new Hashtable(capacity, loadPercent / 100.0F);
  }
  
  public final Object get(int key)
  {
    // Integer keys compare by value, so a fresh box finds the entry.
    return table.get(new Integer(key));
  }
  
  public final Object put(int key, Object value)
  {
    // Returns the previous value or null. Hashtable rejects a null value.
    return table.put(new Integer(key), value);
  }
  
  public final Object remove(int key)
  {
    return table.remove(new Integer(key));
  }
  
  /**
   * This is remove without the previous value.
   */
  public final void cancel(int key)
  {
    table.remove(new Integer(key));
  }
  
  public final boolean containsKey(int key)
  {
    return table.containsKey(new Integer(key));
  }
  
  /**
   * Tests the key, not the value: the values of the id sets are only placeholders.
   */
  public final boolean contains(int key)
  {
    return table.containsKey(new Integer(key));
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
