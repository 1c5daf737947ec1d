package app.engine;

import platforms.text.Engine;

/**
 * Backdrop whose tile indices come from the engine's tile map.
 */
public final class TileGrid
  extends Backdrop
{
  private int[][] tiles;
  
  private TileGrid(int mapId)
  {
    super(mapId);
    tiles = Engine.loadTileMap(mapId);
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
  
  public static TileGrid create(int mapId)
  {
    return new TileGrid(mapId);
  }
  
  // Coordinates wrap around in both directions
  @Override
  public final int tileAt(int column, int row)
  {
    // Every row is assumed to be as long as row 0.
    int columns = tiles.length;
    int rows = tiles[0].length;
    if (column >= 0) {
      column %= columns;
    } else {
      // For columns=4 and column=-1: (4-1)%4 = 3. The outer % turns exact multiples into 0.
      column = (columns - -column % columns) % columns;
    }
    if (row >= 0) {
      row %= rows;
    } else {
      row = (rows - -row % rows) % rows;
    }
    return tiles[column][row];
  }
}
