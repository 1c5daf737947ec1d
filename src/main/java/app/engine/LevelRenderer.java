package app.engine;

import platforms.Android.Display;
import platforms.Android.Graphics;
import platforms.text.Engine;
import platforms.text.SpriteRenderer;
import platforms.text.TextLayout;

public final class LevelRenderer implements SpriteRenderer {

    private CityFactory view;
    private int[][] items;
    private int[][] itemsSnapshot;
    private int[][] leftSprites;
    private int[][] rightSprites;
    private TextLayout[] images;
    private String[] labels;
    private int[][] linkSlots;
    private int[][] linkSnapshot;
    private boolean needsSnapshot = true;
    private int centerX;
    private int centerY;
    private int state = 0;

    private void drawSpriteSet(Graphics graphics, int[] values) {
        int width = ScaleUtils.scaleWidth(values[3], true);
        int height = ScaleUtils.scaleHeight(values[4], true);
        int x = ScaleUtils.scaleWidth(values[1], false) + this.view.actor.getX();
        int y = ScaleUtils.scaleHeight(values[2], false) + this.view.actor.getY();
        int[] rightSprite = this.rightSprites[values[6]];
        if (-1 != rightSprite[0]) {
            graphics.setColor(rightSprite[0], rightSprite[1], rightSprite[2]);
            graphics.fillOval(x, y, width, height);
        }
        int[] leftSprite = this.leftSprites[values[5]];
        if (-1 != leftSprite[0]) {
            graphics.setColor(leftSprite[0], leftSprite[1], leftSprite[2]);
            graphics.drawOval(x, y, width, height);
        }
    }

    /**
     * For 90 and 270 degrees the origin's axes swap so a rotated layout stays anchored in the
     * swapped frame.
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
     * Types 1, 4 and 7 mirror before rotating; 0 and unknown types leave values unchanged.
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

    private static void mirrorSegment(int[] values, int originX, int[][] linkSlots) {
        // Reflects the box about originX using its right edge: x=10, width=5, origin 50 gives 85.
        values[1] = originX - (values[1] + values[3]) + originX;
        if (values[0] == 3) {
            int[] points = linkSlots[values[6]];
            for (int i = 0; i < points.length; i += 2) {
                points[i] = originX - points[i] + originX;
            }
        }
    }

    private static void copyMatrix(int[][] source, int[][] destination) {
        int rows = source.length;
        for (int i = 0; i < rows; i++) {
            int cols = source[i].length;
            for (int j = 0; j < cols; j++)
                destination[i][j] = source[i][j];
        }
    }

    /**
     * These types rotate by 90 or 270 degrees, so width and height swap.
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
        // Rotation pivots are captured with the snapshot, so later actor size changes don't move
        // them.
        this.centerX = this.view.actor.getBaseWidth() / 2;
        this.centerY = this.view.actor.getBaseHeight() / 2;
    }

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
        // Only the first three corners feed the bounds; after a 90-degree-multiple rotation they
        // already span the box.
        values[1] = Math.min(Math.min(points[0], points[2]), points[4]);
        values[2] = Math.min(Math.min(points[1], points[3]), points[5]);
        values[3] = Math.max(Math.max(points[0], points[2]), points[4]) - values[1];
        values[4] = Math.max(Math.max(points[1], points[3]), points[5]) - values[2];
    }

    private void drawPairSprites(Graphics graphics, int[] values) {
        int[] rightSprite = this.rightSprites[values[6]];
        int width = ScaleUtils.scaleWidth(values[3], true);
        int height = ScaleUtils.scaleHeight(values[4], true);
        int x = ScaleUtils.scaleWidth(values[1], false) + this.view.actor.getX();
        int y = ScaleUtils.scaleHeight(values[2], false) + this.view.actor.getY();
        if (-1 != rightSprite[0]) {
            graphics.setColor(rightSprite[0], rightSprite[1], rightSprite[2]);
            graphics.fillRect(x, y, width, height);
        }
        int[] leftSprite = this.leftSprites[values[5]];
        if (-1 != leftSprite[0]) {
            graphics.setColor(leftSprite[0], leftSprite[1], leftSprite[2]);
            graphics.drawRect(x, y, width, height);
        }
    }

    private void drawOffsetSprites(Graphics graphics, int[] values) {
        int[] rightSprite = this.rightSprites[values[6]];
        int[] leftSprite = this.leftSprites[values[5]];
        if (-1 != rightSprite[0] || -1 != leftSprite[0]) {
            // values[7] is a corner radius, doubled into arc diameters.
            int innerWidth = ScaleUtils.scaleWidth(values[7] * 2, true);
            int innerHeight = ScaleUtils.scaleHeight(values[7] * 2, true);
            int x = ScaleUtils.scaleWidth(values[1], false) + this.view.actor.getX();
            int y = ScaleUtils.scaleHeight(values[2], false) + this.view.actor.getY();
            int width = ScaleUtils.scaleWidth(values[3], true);
            int height = ScaleUtils.scaleHeight(values[4], true);
            if (-1 != rightSprite[0]) {
                graphics.setColor(rightSprite[0], rightSprite[1], rightSprite[2]);
                graphics.fillRoundRect(x, y, width, height, innerWidth, innerHeight);
            }
            if (-1 != leftSprite[0]) {
                graphics.setColor(leftSprite[0], leftSprite[1], leftSprite[2]);
                graphics.drawRoundRect(x, y, width, height, innerWidth, innerHeight);
            }
        }
    }

    private void drawLabeledItem(Graphics graphics, int[] values) {
        drawPairSprites(graphics, values);
        int savedA = graphics.getClipX();
        int savedB = graphics.getClipY();
        int savedC = graphics.getClipHeight();
        int savedD = graphics.getClipWidth();
        // Clipping keeps the label inside its box; the previous clip is restored afterwards.
        graphics.clipRect(ScaleUtils.scaleWidth(values[1], false) + this.view.actor.getX(), ScaleUtils.scaleHeight(values[2], false) + this.view.actor.getY(), ScaleUtils.scaleWidth(values[3], true), ScaleUtils.scaleHeight(values[4], true));
        this.images[values[7]].drawWrapped(this.labels[values[8]], ScaleUtils.scaleWidth(values[1], false) + this.view.actor.getX(), ScaleUtils.scaleHeight(values[2], false) + this.view.actor.getY(), ScaleUtils.scaleWidth(values[3], true), values[9], values[10] == 0);
        // getClipHeight was saved in savedC and width in savedD, hence the swapped argument order.
        graphics.setClip(savedA, savedB, savedD, savedC);
    }

    private void drawLeftSprite(Graphics graphics, int[] values) {
        int[] leftSprite = this.leftSprites[values[5]];
        if (-1 != leftSprite[0]) {
            graphics.setColor(leftSprite[0], leftSprite[1], leftSprite[2]);
        }
    }

    @Override
    public final void reset() {
        this.needsSnapshot = true;
        this.state = 0;
        this.centerX = 0;
        this.centerY = 0;
        this.items = null;
        this.itemsSnapshot = null;
        this.leftSprites = null;
        this.rightSprites = null;
        this.images = null;
        this.labels = null;
        this.linkSlots = null;
        this.linkSnapshot = null;
        this.view = null;
    }

    public final void setFrameValue(int index, int value) {
        if (this.needsSnapshot) {
            this.needsSnapshot = false;
            snapshot();
        }
        // The edit is applied to the unrotated snapshot, then items are rebuilt from it and the
        // previous rotation reapplied, so edits survive rotation changes.
        int rotation = this.state;
        // Clearing state first makes applyRotation treat the old rotation as new and redo it.
        this.state = 0;
        this.itemsSnapshot[0][index] = value;
        copyMatrix(this.itemsSnapshot, this.items);
        if (rotation != 0)
            applyRotation(rotation);
    }

    public final void setLabel(int labelIndex, String text) {
        this.labels[this.items[labelIndex][8]] = text;
    }

    public final void setItemColor(int type, int[] values) {
        switch (type) {
            case 6:
                // Only the first item's colours are set; type 6 is fill, type 5 outline.
                System.arraycopy(values, 0, this.rightSprites[this.items[0][6]], 0, 3);
                break;
            case 5:
                System.arraycopy(values, 0, this.leftSprites[this.items[0][5]], 0, 3);
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Type 3 items share index 6 with the link list instead of a fill colour; type 4 also gets
     * text layout and label indices.
     */
    public final void init(CityFactory view, int[] types) {
        this.view = view;
        this.items = new int[types.length][];
        int rightCount = 0;
        int imageCount = 0;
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
            // Outline colour is indexed by item position, so leftSprites gets one row per item.
            this.items[i][5] = i;
            if (type != 3) {
                this.items[i][6] = rightCount;
                rightCount++;
            } else {
                this.items[i][6] = linkCount;
                linkCount++;
            }
            if (type == 4) {
                this.items[i][7] = imageCount;
                this.items[i][8] = imageCount;
                imageCount++;
            }
        }
        this.leftSprites = new int[this.items.length][3];
        this.rightSprites = new int[rightCount][3];
        this.images = new TextLayout[imageCount];
        this.labels = new String[imageCount];
        this.linkSlots = new int[linkCount][0];
    }

    public final void render(Graphics graphics) {
        if (this.items != null && this.items.length > 0) {
            Display.current.prepare();
            int savedA = graphics.getClipX();
            int savedB = graphics.getClipY();
            int savedC = graphics.getClipHeight();
            int savedD = graphics.getClipWidth();
            Actor actor = this.view.actor;
            // The actor offset is added unscaled while its size is scaled, matching the per-item
            // drawing.
            graphics.clipRect(actor.getX(), actor.getY(), ScaleUtils.scaleWidth(actor.getBaseWidth(), true), ScaleUtils.scaleHeight(actor.getBaseHeight(), true));
            for (int index = 0; index < this.items.length; index++) {
                if (this.items[index] != null && this.items[index].length != 0) {
                    int[] values = this.items[index];
                    switch (values[0]) {
                        case 4:
                            drawLabeledItem(graphics, values);
                            break;
                        case 3:
                            drawLeftSprite(graphics, values);
                            break;
                        case 2:
                            drawOffsetSprites(graphics, values);
                            break;
                        case 1:
                            drawPairSprites(graphics, values);
                            break;
                        case 0:
                            drawSpriteSet(graphics, values);
                            break;
                    }
                }
            }
            graphics.setClip(savedA, savedB, savedD, savedC);
        }
    }

    public final void setColors(int[] rightOffsets, int[] leftOffsets) {
        // The first array goes to the outline colours and the second to the fill colours.
        System.arraycopy(rightOffsets, 0, this.leftSprites[this.items[0][5]], 0, 3);
        System.arraycopy(leftOffsets, 0, this.rightSprites[this.items[0][6]], 0, 3);
    }

    public final void loadFrameLinks(int[][] linkSlots) {
        // Row 0 lists target item indices; row r (from 1) holds tag/value pairs for item
        // linkSlots[0][r-1].
        for (int row = 1; row < linkSlots.length; row++) {
            for (int column = 0; column < linkSlots[row].length; column += 2) {
                if (linkSlots[row][column] == 6) {
                    // Index 6 of the item holds its fill colour index, so the tag value doubles as
                    // the field offset.
                    int[] rightSprite = this.rightSprites[this.items[linkSlots[0][row - 1]][linkSlots[row][column]]];
                    if (linkSlots[row][column + 1] == -1) {
                        rightSprite[0] = -1;
                    } else {
                        rightSprite[0] = linkSlots[row][column + 1];
                        rightSprite[1] = linkSlots[row][column + 3];
                        rightSprite[2] = linkSlots[row][column + 5];
                        // Colour components sit at odd offsets after the tag, so together with the
                        // loop step this consumes the six ints of tag, red, green and blue.
                        column += 4;
                    }
                } else if (linkSlots[row][column] == 5) {
                    int[] leftSprite = this.leftSprites[this.items[linkSlots[0][row - 1]][linkSlots[row][column]]];
                    if (linkSlots[row][column + 1] == -1) {
                        leftSprite[0] = -1;
                    } else {
                        leftSprite[0] = linkSlots[row][column + 1];
                        leftSprite[1] = linkSlots[row][column + 3];
                        leftSprite[2] = linkSlots[row][column + 5];
                        column += 4;
                    }
                } else if (linkSlots[row][column] == 11) {
                    this.images[this.items[linkSlots[0][row - 1]][7]] = TextLayout.instances[linkSlots[row][column + 1]];
                } else if (linkSlots[row][column] == 12) {
                    this.labels[this.items[linkSlots[0][row - 1]][8]] = Engine.texts[linkSlots[row][column + 1]];
                } else {
                    // Any other tag is written directly as a field offset into the item array.
                    this.items[linkSlots[0][row - 1]][linkSlots[row][column]] = linkSlots[row][column + 1];
                }
            }
        }
    }

    public final void applyRotation(int rotation) {
        // Rotation always restarts from the snapshot, so transforms never accumulate across calls.
        if (this.state != rotation) {
            if (this.needsSnapshot) {
                this.needsSnapshot = false;
                snapshot();
            }
            // Link points are transformed in place, so they too are restored before each pass.
            copyMatrix(this.itemsSnapshot, this.items);
            copyMatrix(this.linkSnapshot, this.linkSlots);
            if (rotation != 0) {
                for (int index = 0; index < this.items.length; index++)
                    applyTransform(this.items[index], rotation, this.centerX, this.centerY, this.linkSlots);
            }
            this.state = rotation;
        }
    }
}
