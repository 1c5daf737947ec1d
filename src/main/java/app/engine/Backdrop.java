package app.engine;

import app.schedule.SpriteManager;
import platforms.Android.Graphics;
import platforms.Android.Screen;

/**
 * The background layer, which sits in slot 0 of the world's layers and is
 * ticked with them. There are no tile images: the grid spans one view of 2304000 by 1382400 units,
 * repeats in both directions through tileAt, and each cell whose tile is not 0 is drawn as a flat
 * placeholder with a one-pixel outline. The backdrop is its own drawable layer.
 */
public abstract class Backdrop implements TimeListener {

    private int columns = 1;
    private int rows = 1;
    // The layer's offset from the world origin, in base units.
    private int x = 0;
    private int y = 0;

    protected Backdrop(int mapId) {
    }

    protected void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * draw asks for cells outside the grid, including negative ones. The result must wrap them for
     * the grid to repeat.
     */
    public abstract int tileAt(int column, int row);

    // Cells with tile 0 are left empty, so the frame must be cleared under the layer.
    public boolean needsClear() {
        return true;
    }

    public final Backdrop getLayer() {
        return this;
    }

    /**
     * Draws the cells that meet the current view into the frame. The first visible cell is found
     * from the view's left and top edges, rounding down for positions left of or above the origin.
     */
    public final void draw() {
        Graphics graphics = Screen.buffer;
        // With columns 4, a cell is 2304000 / 4 = 576000 base units, which is 200 design pixels.
        int cellWidth = 2304000 / columns;
        int cellHeight = 1382400 / rows;
        int left = SpriteManager.viewX - x;
        int top = SpriteManager.viewY - y;
        // Integer division rounds toward zero, so a negative left would give the cell right of the
        // view's edge. With left -100, -100 / 576000 is 0, which becomes -1. An exact negative
        // multiple gets one extra cell, drawn off-screen.
        int firstColumn = left / cellWidth;
        if (left < 0) {
            firstColumn--;
        }
        int firstRow = top / cellHeight;
        if (top < 0) {
            firstRow--;
        }
        // Columns continue while a cell still starts before the view's right edge, left + 2304000.
        for (int column = firstColumn; column * cellWidth < left + 2304000; column++) {
            for (int row = firstRow; row * cellHeight < top + 1382400; row++) {
                if (tileAt(column, row) != 0) {
                    int px = ScaleUtils.scaleWidth(column * cellWidth - left, false);
                    int py = ScaleUtils.scaleHeight(row * cellHeight - top, false);
                    int pw = ScaleUtils.scaleWidth(cellWidth, true);
                    int ph = ScaleUtils.scaleHeight(cellHeight, true);
                    graphics.setColor(0xE8E8E8);
                    graphics.fillRect(px, py, pw, ph);
                    graphics.setColor(0xD0D0D0);
                    // The width and height less one keep the outline inside the filled cell.
                    graphics.drawRect(px, py, pw - 1, ph - 1);
                }
            }
        }
    }

    // moveBy(0, 0) only re-aligns the layer with the view, which draw reads every frame.
    public final void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    // The placeholder cells hold no images, so there is nothing to free.
    public void dispose() {
    }

    // The placeholder cells have no animation to advance.
    @Override
    public void onTick(long delta) {
    }
}
