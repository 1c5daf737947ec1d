package app.engine;

import platforms.text.Engine;

/**
 * Backdrop whose tile indices come from the engine's tile map.
 */
public final class TileGrid
  extends Backdrop
{
  private int[][] tiles;
  
  private TileGrid(int paramInt)
  {
    super(paramInt);
    tiles = Engine.loadTileMap(paramInt);
    setGridSize(getColumns(), getRows());
  }
  
  // The map is indexed [x][y], so the first dimension counts the columns.
  private int getColumns()
  {
    return tiles.length;
  }
  
  private int getRows()
  {
    return tiles[0].length;
  }
  
  public static TileGrid create(int paramInt)
  {
    return new TileGrid(paramInt);
  }
  
  // Coordinates wrap around in both directions
  @Override
  public final int tileAt(int paramInt1, int paramInt2)
  {
    // Every row is assumed to be as long as row 0.
    int i = tiles.length;
    int j = tiles[0].length;
    if (paramInt1 >= 0) {
      paramInt1 %= i;
    } else {
      // For i=4 and x=-1: (4-1)%4 = 3. The outer % turns exact multiples into 0.
      paramInt1 = (i - -paramInt1 % i) % i;
    }
    if (paramInt2 >= 0) {
      paramInt2 %= j;
    } else {
      paramInt2 = (j - -paramInt2 % j) % j;
    }
    return tiles[paramInt1][paramInt2];
  }
}
