/*
 * Shows text paragraphs on a white page. Pointer events move the vertical offset top, which paint
 * adds to the position of each paragraph. A release with no drag before it calls owner.popScreen.
 */
package app.ui;

import app.Settings;
import platforms.Android.Graphics;
import platforms.text.TextLayout;

/**
 * A full-screen page of text, one paragraph an entry, centred and wrapped. A drag scrolls it; a
 * tap closes it.
 */
public class Form extends Screen {

    private int width;
    private int height;
    private String[] lines;
    private Settings owner;
    private TextLayout font;

    private int top = 0;
    private int lastY;
    private boolean dragged;

    public Form(int width, int height, String[] lines, Settings owner, TextLayout font) {
        this.width = width;
        this.height = height;
        this.lines = lines;
        this.owner = owner;
        this.font = font;
    }

    /**
     * Scrolls back to the top.
     */
    public final void reset() {
        top = 0;
    }

    public final boolean handlePointer(int x, int y, int state) {
        if (state == 1) {
            lastY = y;
            dragged = false;
        } else if (state == 2) {
            // Adds the movement since the last event: dragging from y 300 to y 260 changes top by
            // -40, which scrolls the text up.
            top += y - lastY;
            lastY = y;
            dragged = true;

            // Clamps top at 0 so the first paragraph cannot be pulled below the top edge.
            if (top > 0) {
                top = 0;
            }
        } else if (state == 4 && !dragged) {
            owner.popScreen();
        }
        return true;
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        int lineY = top;

        for (int i = 0; i < lines.length; i++) {
            font.drawWrapped(lines[i], 0, lineY, width, 1, true);

            // Each paragraph starts below the wrapped height of the one before it, centred (align
            // 1) across the full width.
            lineY += font.getWrappedHeight(lines[i], width);
        }
    }
}
