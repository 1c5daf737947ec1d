package app.schedule;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Readers for the data files. Every array is a short length followed by its elements; an array of
 * arrays holds arrays of the next level down. The pool being filled is not used by the format.
 */
public final class ArrayLoader
{
  // Switches the helper spawn of group 1; group 11's setup turns it off
  public static int helperSpawn = 2880;
  
  public static short[] readShortRow(DataInputStream in, short[][] pool)
    throws IOException
  {
    // The length is a signed short, so at most 32767 elements. A negative length makes Java throw
    // NegativeArraySizeException.
    short[] row = new short[in.readShort()];
    for (int i = 0; i < row.length; i++) {
      row[i] = in.readShort();
    }
    return row;
  }
  
  public static int[] readIntRow(DataInputStream in, int[][] pool)
    throws IOException
  {
    // Each element is four bytes, big-endian, as DataInputStream reads them.
    int[] row = new int[in.readShort()];
    for (int i = 0; i < row.length; i++) {
      row[i] = in.readInt();
    }
    return row;
  }
  
  public static int[][] readIntTable(DataInputStream in, int[][][] pool)
    throws IOException
  {
    // Rows [1, 2] and [3] are stored as short 2, short 2, int 1, int 2, short 1, int 3.
    int[][] table = new int[in.readShort()][];
    for (int i = 0; i < table.length; i++) {
      // The table is passed as the pool, which readIntRow does not read.
      table[i] = readIntRow(in, table);
    }
    return table;
  }
  
  public static int[][][] readIntTables(DataInputStream in, int[][][][] pool)
    throws IOException
  {
    int[][][] tables = new int[in.readShort()][][];
    for (int i = 0; i < tables.length; i++) {
      tables[i] = readIntTable(in, tables);
    }
    return tables;
  }
  
  public static short[][] readShortTable(DataInputStream in, short[][][] pool)
    throws IOException
  {
    short[][] table = new short[in.readShort()][];
    for (int i = 0; i < table.length; i++) {
      table[i] = readShortRow(in, table);
    }
    return table;
  }
  
  public static short[][][] readShortTables(DataInputStream in, short[][][][] pool)
    throws IOException
  {
    short[][][] tables = new short[in.readShort()][][];
    for (int i = 0; i < tables.length; i++) {
      tables[i] = readShortTable(in, tables);
    }
    return tables;
  }
}
