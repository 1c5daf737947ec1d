/*
 * Draws a sprite as a list of shape items: ovals, rectangles, rounded rectangles, links and
 * labeled rectangles. Each item is an int row holding type, x, y, width, height, outline index,
 * fill or link index, and extra per-type values. init sizes those rows and the colour, font, label
 * and link tables, and loadFrameLinks fills them. render clips to the sprite's actor and passes
 * each row to its draw method. Mirrors and rotations rebuild items and linkSlots from snapshots
 * taken on first use, so successive transforms never compound.
 */
package app.engine;

import platforms.Android.Display;
import platforms.Android.Graphics;
import platforms.text.Engine;
import platforms.text.SpriteRenderer;
import platforms.text.TextLayout;

public final class LevelRenderer implements SpriteRenderer {

    private CityFactory sprite;
    private int[][] items;
    /**
     * Untransformed copies of items and linkSlots; applyRotation and setFrameValue always restart
     * from these.
     */
    private int[][] itemsSnapshot;
    private int[][] outlineColors;
    private int[][] fillColors;
    private TextLayout[] fonts;
    private String[] labels;
    private int[][] linkSlots;
    private int[][] linkSnapshot;
    private boolean needsSnapshot = true;
    /**
     * Half the actor's base width and height, the origin every mirror and rotation works around.
     */
    private int centerX;
    private int centerY;
    /**
     * Transform code currently applied to items; 0 means none.
     */
    private int currentRotation = 0;

    /**
     * Sizes are scaled with the true flag and positions with false, then offset by the actor's
     * screen position. A colour row whose first entry is -1 is skipped, so fill and outline can
     * each be switched off.
     */
    private void drawOvalItem(Graphics graphics, int[] values) {
        int width = ScaleUtils.scaleWidth(values[3], true);
        int height = ScaleUtils.scaleHeight(values[4], true);
        int x = ScaleUtils.scaleWidth(values[1], false) + this.sprite.actor.getX();
        int y = ScaleUtils.scaleHeight(values[2], false) + this.sprite.actor.getY();
        int[] fill = this.fillColors[values[6]];
        if (-1 != fill[0]) {
            graphics.setColor(fill[0], fill[1], fill[2]);
            graphics.fillOval(x, y, width, height);
        }
        int[] outline = this.outlineColors[values[5]];
        if (-1 != outline[0]) {
            graphics.setColor(outline[0], outline[1], outline[2]);
            graphics.drawOval(x, y, width, height);
        }
    }

    /**
     * Moves each point so the origin is at zero, rotates it with Clamp, then shifts it back. For
     * 90 and 270 degrees the origin's x and y are swapped on the way back, matching the swapped
     * width and height; e.g. origin (40,10) places results around (10,40).
     */
    private static void rotatePoints(int[] points, int angle, int originX, int originY) {
        int baseX, baseY;
        if (angle % 180 == 0) {
            baseX = originX;
            baseY = originY;
        } else {
            baseX = originY;
            baseY = originX;
        }
        for (int i = 0; i < points.length; i += 2) {
            points[i] -= originX;
            points[i + 1] -= originY;
            int nx = (int)Clamp.rotateX(points[i], points[i + 1], angle);
            int ny = (int)Clamp.rotateY(points[i], points[i + 1], angle);
            points[i] = nx + baseX;
            points[i + 1] = ny + baseY;
        }
    }

    /**
     * Codes: 2 mirrors, 3 turns 180 degrees, 1 mirrors then turns 180, 5 turns 90, 6 turns 270, 4
     * mirrors then turns 270, 7 mirrors then turns 90. Any other code, 0 included, leaves the row
     * unchanged. The row and, for link items, its point list are changed in place.
     */
    public static void applyTransform(int[] values, int type, int originX, int originY, int[][] linkSlots) {
        switch (type) {
            case 2:
                mirrorSegment(values, originX, linkSlots);
                break;
            case 3:
                transformEntry(values, 180, originX, originY, linkSlots);
                break;
            case 1:
                mirrorSegment(values, originX, linkSlots);
                transformEntry(values, 180, originX, originY, linkSlots);
                break;
            case 4:
                mirrorSegment(values, originX, linkSlots);
                transformEntry(values, 270, originX, originY, linkSlots);
                break;
            case 5:
                transformEntry(values, 90, originX, originY, linkSlots);
                break;
            case 6:
                transformEntry(values, 270, originX, originY, linkSlots);
                break;
            case 7:
                mirrorSegment(values, originX, linkSlots);
                transformEntry(values, 90, originX, originY, linkSlots);
                break;
        }
    }

    /**
     * Reflects the box across originX. With originX 50, x 10 and width 20, the box moves from
     * 10..30 to 70..90. Link items also reflect every x in their point list.
     */
    private static void mirrorSegment(int[] values, int originX, int[][] linkSlots) {
        values[1] = originX - (values[1] + values[3]) + originX;
        if (values[0] == 3) {
            int[] points = linkSlots[values[6]];
            for (int i = 0; i < points.length; i += 2) {
                points[i] = originX - points[i] + originX;
            }
        }
    }

    /**
     * Copies cell by cell into existing rows, so destination must have at least source's shape;
     * snapshot builds matching shapes.
     */
    private static void copyMatrix(int[][] source, int[][] destination) {
        int rows = source.length;
        for (int i = 0; i < rows; i++) {
            int cols = source[i].length;
            for (int j = 0; j < cols; j++)
                destination[i][j] = source[i][j];
        }
    }

    /**
     * True for the codes that include a quarter turn, the ones that swap width and height.
     */
    public static boolean isRotated(int type) {
        return type == 5 || type == 7 || type == 6 || type == 4;
    }

    private void snapshot() {
        this.itemsSnapshot = new int[this.items.length][];
        for (int row = 0; row < this.items.length; row++) {
            this.itemsSnapshot[row] = new int[this.items[row].length];
            for (int col = 0; col < this.items[row].length; col++)
                this.itemsSnapshot[row][col] = this.items[row][col];
        }
        this.linkSnapshot = new int[this.linkSlots.length][];
        for (int index = 0; index < this.linkSlots.length; index++) {
            this.linkSnapshot[index] = new int[this.linkSlots[index].length];
            for (int step = 0; step < this.linkSlots[index].length; step++)
                this.linkSnapshot[index][step] = this.linkSlots[index][step];
        }
        this.centerX = this.sprite.actor.getBaseWidth() / 2;
        this.centerY = this.sprite.actor.getBaseHeight() / 2;
    }

    /**
     * Rotates the corners and takes the new bounding box. The first three corners already contain
     * both x extremes and both y extremes, and a multiple of 90 degrees maps axes onto axes, so
     * min/max over them is enough. A link item's point list is rotated in place too.
     */
    private static void transformEntry(int[] values, int angle, int originX, int originY, int[][] linkSlots) {
        int[] points = new int[]{
                values[1],
                values[2],
                values[1] + values[3],
                values[2],
                values[1],
                values[2] + values[4],
                values[1] + values[3],
                values[2] + values[4]
        };
        rotatePoints(points, angle, originX, originY);
        if (values[0] == 3) {
            int[] slot = linkSlots[values[6]];
            rotatePoints(slot, angle, originX, originY);
        }
        values[1] = Math.min(Math.min(points[0], points[2]), points[4]);
        values[2] = Math.min(Math.min(points[1], points[3]), points[5]);
        values[3] = Math.max(Math.max(points[0], points[2]), points[4]) - values[1];
        values[4] = Math.max(Math.max(points[1], points[3]), points[5]) - values[2];
    }

    private void drawRectItem(Graphics graphics, int[] values) {
        int[] fill = this.fillColors[values[6]];
        int width = ScaleUtils.scaleWidth(values[3], true);
        int height = ScaleUtils.scaleHeight(values[4], true);
        int x = ScaleUtils.scaleWidth(values[1], false) + this.sprite.actor.getX();
        int y = ScaleUtils.scaleHeight(values[2], false) + this.sprite.actor.getY();
        if (-1 != fill[0]) {
            graphics.setColor(fill[0], fill[1], fill[2]);
            graphics.fillRect(x, y, width, height);
        }
        int[] outline = this.outlineColors[values[5]];
        if (-1 != outline[0]) {
            graphics.setColor(outline[0], outline[1], outline[2]);
            graphics.drawRect(x, y, width, height);
        }
    }

    /**
     * values[7] is doubled into the arc size before scaling; nothing is computed when both fill
     * and outline are off.
     */
    private void drawRoundRectItem(Graphics graphics, int[] values) {
        int[] fill = this.fillColors[values[6]];
        int[] outline = this.outlineColors[values[5]];
        if (-1 != fill[0] || -1 != outline[0]) {
            int arcWidth = ScaleUtils.scaleWidth(values[7] * 2, true);
            int arcHeight = ScaleUtils.scaleHeight(values[7] * 2, true);
            int x = ScaleUtils.scaleWidth(values[1], false) + this.sprite.actor.getX();
            int y = ScaleUtils.scaleHeight(values[2], false) + this.sprite.actor.getY();
            int width = ScaleUtils.scaleWidth(values[3], true);
            int height = ScaleUtils.scaleHeight(values[4], true);
            if (-1 != fill[0]) {
                graphics.setColor(fill[0], fill[1], fill[2]);
                graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
            }
            if (-1 != outline[0]) {
                graphics.setColor(outline[0], outline[1], outline[2]);
                graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
            }
        }
    }

    /**
     * Saves the clip and narrows it to the item's scaled box so wrapped text stays inside, then
     * restores it. fonts[values[7]] draws labels[values[8]], with values[9] and a values[10] == 0
     * flag passed to drawWrapped as they are.
     */
    private void drawLabeledItem(Graphics graphics, int[] values) {
        drawRectItem(graphics, values);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        graphics.clipRect(ScaleUtils.scaleWidth(values[1], false) + this.sprite.actor.getX(), ScaleUtils.scaleHeight(values[2], false) + this.sprite.actor.getY(), ScaleUtils.scaleWidth(values[3], true), ScaleUtils.scaleHeight(values[4], true));
        this.fonts[values[7]].drawWrapped(this.labels[values[8]], ScaleUtils.scaleWidth(values[1], false) + this.sprite.actor.getX(), ScaleUtils.scaleHeight(values[2], false) + this.sprite.actor.getY(), ScaleUtils.scaleWidth(values[3], true), values[9], values[10] == 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawLinkItem(Graphics graphics, int[] values) {
        int[] outline = this.outlineColors[values[5]];
        if (-1 != outline[0]) {
            graphics.setColor(outline[0], outline[1], outline[2]);
        }
    }

    /**
     * Drops every table and the snapshots; needsSnapshot set to true makes the next transform or
     * frame edit take a new snapshot.
     */
    @Override
    public final void reset() {
        this.needsSnapshot = true;
        this.currentRotation = 0;
        this.centerX = 0;
        this.centerY = 0;
        this.items = null;
        this.itemsSnapshot = null;
        this.outlineColors = null;
        this.fillColors = null;
        this.fonts = null;
        this.labels = null;
        this.linkSlots = null;
        this.linkSnapshot = null;
        this.sprite = null;
    }

    /**
     * Writes into item 0 of the snapshot, not the live row, so the value survives later rotations.
     * items is then rebuilt from the snapshot; e.g. with rotation 5 active, the row returns to
     * untransformed values and is turned 90 degrees again.
     */
    public final void setFrameValue(int index, int value) {
        if (this.needsSnapshot) {
            this.needsSnapshot = false;
            snapshot();
        }
        int rotation = this.currentRotation;
        // With currentRotation cleared, applyRotation treats the old rotation as new and redoes it.
        this.currentRotation = 0;
        this.itemsSnapshot[0][index] = value;
        copyMatrix(this.itemsSnapshot, this.items);
        if (rotation != 0)
            applyRotation(rotation);
    }

    /**
     * labelIndex is an item index; the label slot comes from that item's field 8.
     */
    public final void setLabel(int labelIndex, String text) {
        this.labels[this.items[labelIndex][8]] = text;
    }

    /**
     * Changes only item 0's colour. 6 selects fill and 5 outline, the same field codes
     * loadFrameLinks uses; any other type throws.
     */
    public final void setItemColor(int type, int[] values) {
        switch (type) {
            case 6:
                System.arraycopy(values, 0, this.fillColors[this.items[0][6]], 0, 3);
                break;
            case 5:
                System.arraycopy(values, 0, this.outlineColors[this.items[0][5]], 0, 3);
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Assigns indices by type: a fill slot to every non-link item, a link slot to type 3, and a
     * label and font slot to type 4. E.g. types {1,3,4} give fill 0 to item 0, link 0 to item 1,
     * and fill 1 plus label 0 to item 2.
     */
    public final void init(CityFactory sprite, int[] types) {
        this.sprite = sprite;
        this.items = new int[types.length][];
        int fillCount = 0;
        int labelCount = 0;
        int linkCount = 0;
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            switch (type) {
                case 4:
                    this.items[i] = new int[11];
                    break;
                case 3:
                    this.items[i] = new int[7];
                    break;
                case 2:
                    this.items[i] = new int[8];
                    break;
                case 1:
                    this.items[i] = new int[7];
                    break;
                case 0:
                    this.items[i] = new int[7];
                    break;
            }
            this.items[i][0] = type;
            // Outline colour is indexed by item position, so outlineColors gets one row per item.
            this.items[i][5] = i;
            if (type != 3) {
                this.items[i][6] = fillCount;
                fillCount++;
            } else {
                this.items[i][6] = linkCount;
                linkCount++;
            }
            if (type == 4) {
                this.items[i][7] = labelCount;
                this.items[i][8] = labelCount;
                labelCount++;
            }
        }
        this.outlineColors = new int[this.items.length][3];
        this.fillColors = new int[fillCount][3];
        this.fonts = new TextLayout[labelCount];
        this.labels = new String[labelCount];
        // Each link row starts as an empty list of x,y pairs.
        this.linkSlots = new int[linkCount][0];
    }

    /**
     * Does nothing until init has built items. Intersects the clip with the actor's scaled box,
     * draws items in index order so later ones paint over earlier ones, skips null or empty rows,
     * then restores the caller's clip.
     */
    public final void render(Graphics graphics) {
        if (this.items != null && this.items.length > 0) {
            Display.current.prepare();
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            int clipWidth = graphics.getClipWidth();
            Actor actor = this.sprite.actor;
            graphics.clipRect(actor.getX(), actor.getY(), ScaleUtils.scaleWidth(actor.getBaseWidth(), true), ScaleUtils.scaleHeight(actor.getBaseHeight(), true));
            for (int index = 0; index < this.items.length; index++) {
                if (this.items[index] != null && this.items[index].length != 0) {
                    int[] values = this.items[index];
                    switch (values[0]) {
                        case 4:
                            drawLabeledItem(graphics, values);
                            break;
                        case 3:
                            drawLinkItem(graphics, values);
                            break;
                        case 2:
                            drawRoundRectItem(graphics, values);
                            break;
                        case 1:
                            drawRectItem(graphics, values);
                            break;
                        case 0:
                            drawOvalItem(graphics, values);
                            break;
                    }
                }
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Sets colours only for item 0.
     */
    public final void setColors(int[] outline, int[] fill) {
        System.arraycopy(outline, 0, this.outlineColors[this.items[0][5]], 0, 3);
        System.arraycopy(fill, 0, this.fillColors[this.items[0][6]], 0, 3);
    }

    /**
     * Row 0 lists target item indices, and each later row r holds field/value pairs for item
     * linkSlots[0][r-1]. Field 6 or 5 sets fill or outline: value -1 switches it off, otherwise
     * red, green and blue are read from three consecutive pairs and the extra two are skipped, so
     * {6,255, 0,128, 0,64} yields fill (255,128,64). Field 11 picks a TextLayout instance, 12 a
     * text from Engine.texts, and any other field is written straight into the row.
     */
    public final void loadFrameLinks(int[][] linkSlots) {
        for (int row = 1; row < linkSlots.length; row++) {
            for (int column = 0; column < linkSlots[row].length; column += 2) {
                if (linkSlots[row][column] == 6) {
                    int[] fill = this.fillColors[this.items[linkSlots[0][row - 1]][linkSlots[row][column]]];
                    if (linkSlots[row][column + 1] == -1) {
                        fill[0] = -1;
                    } else {
                        fill[0] = linkSlots[row][column + 1];
                        fill[1] = linkSlots[row][column + 3];
                        fill[2] = linkSlots[row][column + 5];
                        column += 4;
                    }
                } else if (linkSlots[row][column] == 5) {
                    int[] outline = this.outlineColors[this.items[linkSlots[0][row - 1]][linkSlots[row][column]]];
                    if (linkSlots[row][column + 1] == -1) {
                        outline[0] = -1;
                    } else {
                        outline[0] = linkSlots[row][column + 1];
                        outline[1] = linkSlots[row][column + 3];
                        outline[2] = linkSlots[row][column + 5];
                        column += 4;
                    }
                } else if (linkSlots[row][column] == 11) {
                    this.fonts[this.items[linkSlots[0][row - 1]][7]] = TextLayout.instances[linkSlots[row][column + 1]];
                } else if (linkSlots[row][column] == 12) {
                    this.labels[this.items[linkSlots[0][row - 1]][8]] = Engine.texts[linkSlots[row][column + 1]];
                } else {
                    this.items[linkSlots[0][row - 1]][linkSlots[row][column]] = linkSlots[row][column + 1];
                }
            }
        }
    }

    /**
     * Returns at once if this rotation is already applied. Otherwise items and link points are
     * reset from the snapshots before transforming, so going from 5 to 6 yields a 270-degree turn
     * of the original, not 90 plus 270.
     */
    public final void applyRotation(int rotation) {
        if (this.currentRotation != rotation) {
            if (this.needsSnapshot) {
                this.needsSnapshot = false;
                snapshot();
            }
            copyMatrix(this.itemsSnapshot, this.items);
            copyMatrix(this.linkSnapshot, this.linkSlots);
            if (rotation != 0) {
                for (int index = 0; index < this.items.length; index++)
                    applyTransform(this.items[index], rotation, this.centerX, this.centerY, this.linkSlots);
            }
            this.currentRotation = rotation;
        }
    }
}
