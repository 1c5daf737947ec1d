package app.engine;

/**
 * Growable list of ints. remove() leaves a -1 hole in place so that a running walk over items keeps
 * its positions; compact() squeezes the holes out afterwards. size is the used length including holes
 * (the loop bound), count the number of live entries.
 */
public final class IntList
{
  /**
   * Slots from size onward hold stale values.
   */
  public int[] items;
  public int size = 0;
  public int count = 0;
  
  public IntList()
  {
    this(16);
  }
  
  public IntList(int capacity)
  {
    items = new int[capacity];
  }
  
  public final void add(int value)
  {
    // The array doubles when full. A capacity of 0 would stay 0, so construct with at least 1.
    if (size == items.length)
    {
      int[] grown = new int[items.length * 2];
      System.arraycopy(items, 0, grown, 0, size);
      items = grown;
    }
    items[size++] = value;
    // Adding -1 itself makes a hole that count leaves out.
    if (value != -1) {
      count++;
    }
  }
  
  /**
   * Removes by value: the first slot holding it becomes a hole and size does not shrink.
   */
  public final void remove(int value)
  {
    for (int i = 0; i < size; i++) {
      if (items[i] == value)
      {
        // Only the first match is cleared, so each duplicate needs its own call.
        items[i] = -1;
        count--;
        return;
      }
    }
  }
  
  public final void removeAt(int index)
  {
    if (items[index] != -1) {
      count--;
    }
    // This shifts later entries down, unlike remove, so it changes positions during a walk.
    System.arraycopy(items, index + 1, items, index, size - index - 1);
    size--;
  }
  
  public final boolean contains(int value)
  {
    for (int i = 0; i < size; i++) {
      if (items[i] == value) {
        return true;
      }
    }
    return false;
  }
  
  public final void clear()
  {
    size = 0;
    count = 0;
  }
  
  /**
   * Nothing is batched: remove() already leaves its hole in place, and compact() squeezes them out.
   */
  public final void commit() {}
  
  public final void compact()
  {
    int j = 0;
    for (int i = 0; i < size; i++) {
      if (items[i] != -1) {
        items[j++] = items[i];
      }
    }
    size = j;
    // Holes are gone, so count equals size.
    count = j;
  }
  
  public final IntList clone()
  {
    // The copy gets the same capacity and an independent array.
    IntList copy = new IntList(items.length);
    System.arraycopy(items, 0, copy.items, 0, size);
    copy.size = size;
    copy.count = count;
    return copy;
  }
}
