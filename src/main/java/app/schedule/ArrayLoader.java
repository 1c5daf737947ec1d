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
  public static int activeTime = 2880;
  
  public static short[] readShortRow(DataInputStream paramDataInputStream, short[][] paramArrayOfShort)
    throws IOException
  {
    short[] arrayOfShort = new short[paramDataInputStream.readShort()];
    for (int i = 0; i < arrayOfShort.length; i++) {
      arrayOfShort[i] = paramDataInputStream.readShort();
    }
    return arrayOfShort;
  }
  
  public static int[] readIntRow(DataInputStream paramDataInputStream, int[][] paramArrayOfInt)
    throws IOException
  {
    int[] arrayOfInt = new int[paramDataInputStream.readShort()];
    for (int i = 0; i < arrayOfInt.length; i++) {
      arrayOfInt[i] = paramDataInputStream.readInt();
    }
    return arrayOfInt;
  }
  
  public static int[][] readIntTable(DataInputStream paramDataInputStream, int[][][] paramArrayOfInt)
    throws IOException
  {
    int[][] arrayOfInt = new int[paramDataInputStream.readShort()][];
    for (int i = 0; i < arrayOfInt.length; i++) {
      arrayOfInt[i] = readIntRow(paramDataInputStream, arrayOfInt);
    }
    return arrayOfInt;
  }
  
  public static int[][][] readIntTables(DataInputStream paramDataInputStream, int[][][][] paramArrayOfInt)
    throws IOException
  {
    int[][][] arrayOfInt = new int[paramDataInputStream.readShort()][][];
    for (int i = 0; i < arrayOfInt.length; i++) {
      arrayOfInt[i] = readIntTable(paramDataInputStream, arrayOfInt);
    }
    return arrayOfInt;
  }
  
  public static short[][] readShortTable(DataInputStream paramDataInputStream, short[][][] paramArrayOfShort)
    throws IOException
  {
    short[][] arrayOfShort = new short[paramDataInputStream.readShort()][];
    for (int i = 0; i < arrayOfShort.length; i++) {
      arrayOfShort[i] = readShortRow(paramDataInputStream, arrayOfShort);
    }
    return arrayOfShort;
  }
  
  public static short[][][] readShortTables(DataInputStream paramDataInputStream, short[][][][] paramArrayOfShort)
    throws IOException
  {
    short[][][] arrayOfShort = new short[paramDataInputStream.readShort()][][];
    for (int i = 0; i < arrayOfShort.length; i++) {
      arrayOfShort[i] = readShortTable(paramDataInputStream, arrayOfShort);
    }
    return arrayOfShort;
  }
}
