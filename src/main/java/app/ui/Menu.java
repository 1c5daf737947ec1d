package app.ui;

import app.Settings;
import app.engine.CommandListener;
import app.engine.Command;
import platforms.Android.Graphics;
import platforms.text.TextLayout;

import java.util.Vector;

/**
 * A box of entries stacked top down, with two soft-key commands at its foot. A tap on an entry
 * presses it as key 256 does; a tap on a command's label sends it to the listener.
 */
public class Menu extends Screen {

    private int x;
    private int y;
    private int width;
    private int height;
    private int maxWidth;
    private int maxHeight;
    private int spacing;
    private int align;
    private int padding;
    private TextLayout font;

    private Vector items = new Vector();
    /**
     * -1 means no focusable entry for focused, and no press in progress for pressed.
     */
    private int focused = -1;
    private int pressed = -1;

    private Command leftCommand;
    private Command rightCommand;
    private Command pressedCommand;
    private CommandListener listener;

    private boolean titleShown = true;
    private boolean borderShown = true;

    /**
     * @param x left edge in pixels.
     * @param y top edge in pixels.
     * @param width the largest width pack may give.
     * @param height the largest height pack may give.
     * @param spacing pixels between two entries.
     * @param align alignment of the entries: 0 left, 1 centre, 2 right.
     * @param padding pixels between the frame and the entries.
     * @param owner the canvas; a Menu answers through its listeners and keeps no reference to it.
     * @param font the font of the command labels.
     */
    public Menu(int x, int y, int width, int height, int spacing, int align, int padding,
                    Settings owner, TextLayout font) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxWidth = width;
        this.maxHeight = height;
        this.spacing = spacing;
        this.align = align;
        this.padding = padding;
        this.font = font;
    }

    public final void setLeftCommand(Command command) {
        this.leftCommand = command;
    }

    public final void setRightCommand(Command command) {
        this.rightCommand = command;
    }

    /**
     * Drops the title bar; no title text is ever set, so the bar is a plain strip.
     */
    public final void hideTitle() {
        this.titleShown = false;
    }

    /**
     * Drops the frame and background; a borderless menu is not active, so the touches that miss
     * its command labels go through to the world.
     */
    public final void hideBorder() {
        this.borderShown = false;
    }

    public final void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public final void add(Button item) {
        items.addElement(item);

        // Only the first focusable entry added takes the focus. Later ones leave it where it is.
        if (focused == -1 && item.isFocusable()) {
            focused = items.size() - 1;
        }
    }

    public final void clear() {
        items.removeAllElements();
        focused = -1;
        // This drops a pending entry press, so a release after clear presses nothing.
        pressed = -1;
    }

    private int getTitleHeight() {
        if (titleShown) {
            // The title strip is half a command-font line high, for example 7 pixels for a
            // 15-pixel line.
            return font.getLineHeight() / 2;
        }
        return 0;
    }

    private int getCommandHeight() {
        if (leftCommand != null || rightCommand != null) {
            return font.getLineHeight();
        }
        return 0;
    }

    /**
     * Sizes the box to its entries, no larger than the size given at construction.
     */
    public final void pack() {
        int contentWidth = 0;
        int contentHeight = 0;

        for (int i = 0; i < items.size(); i++) {
            Button item = (Button) items.elementAt(i);

            if (item.getWidth() > contentWidth) {
                contentWidth = item.getWidth();
            }

            // Spacing goes only between entries: three 20-pixel entries with spacing 5 give 70.
            if (i > 0) {
                contentHeight += spacing;
            }
            contentHeight += item.getHeight();
        }

        width = contentWidth + padding * 2;
        // The title strip and the command row are added only when they are shown.
        height = contentHeight + padding * 2 + getTitleHeight() + getCommandHeight();

        if (width > maxWidth) {
            width = maxWidth;
        }

        if (height > maxHeight) {
            height = maxHeight;
        }
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final Button getFocused() {
        if (focused == -1) {
            return null;
        }
        return (Button) items.elementAt(focused);
    }

    public final boolean isActive() {
        return borderShown;
    }

    /**
     * Returns the index of the entry under the point, or -1.
     */
    private int itemAt(int px, int py) {
        // The horizontal test covers the whole box, padding included. Gaps between entries
        // vertically give -1.
        if (px < x || px >= x + width) {
            return -1;
        }

        int top = y + padding + getTitleHeight();

        for (int i = 0; i < items.size(); i++) {
            int itemHeight = ((Button) items.elementAt(i)).getHeight();

            if (py >= top && py < top + itemHeight) {
                return i;
            }
            top += itemHeight + spacing;
        }
        return -1;
    }

    /**
     * Returns the command whose label is under the point, or null.
     */
    private Command commandAt(int px, int py) {
        // The command row is the last line above the bottom padding, but the hit area reaches down
        // to the box's bottom edge.
        int top = y + height - padding - font.getLineHeight();

        if (py < top || py >= y + height) {
            return null;
        }

        // The left label's hit area is its width plus twice the padding, measured from the box's
        // left edge. The right label's area mirrors it from the right edge.
        if (leftCommand != null && px >= x
                        && px < x + padding * 2 + font.getStringWidth(leftCommand.label)) {
            return leftCommand;
        }

        if (rightCommand != null && px < x + width
                        && px >= x + width - padding * 2 - font.getStringWidth(rightCommand.label)) {
            return rightCommand;
        }
        return null;
    }

    public final boolean handlePointer(int px, int py, int state) {
        int index = itemAt(px, py);
        Command command = commandAt(px, py);
        // This is decided before pressedCommand is cleared, so a borderless menu still consumes
        // the release of a gesture that began on a command label.
        boolean consumed = borderShown || command != null || pressedCommand != null;

        if (state == 1) {
            pressed = index;
            pressedCommand = command;

            if (index != -1) {
                Button item = (Button) items.elementAt(index);

                // A press that begins on an entry arms it; see Button.enabled.
                item.setEnabled(true);

                if (item.isFocusable()) {
                    focused = index;
                }
            }
        } else if (state == 4) {
            int released = pressed;
            Command releasedCommand = pressedCommand;

            pressed = -1;
            pressedCommand = null;

            // An entry is pressed only when the press and the release fall on the same entry.
            // Dragging off it cancels the press.
            if (index != -1 && index == released) {
                ((Button) items.elementAt(index)).handleKey(256);
            } else if (command != null && command == releasedCommand) {
                // A command fires only when it is under both the press and the release. The
                // listener must be set before any command is added.
                listener.onGameEvent(command);
            }
        }
        return consumed;
    }

    public final void paint(Graphics g) {
        if (borderShown) {
            g.setColor(0xffffff);
            g.fillRect(x, y, width, height);

            g.setColor(0x000000);
            // AWT outlines cover width + 1 pixels, so width - 1 keeps the frame inside the box: x
            // to x + width - 1.
            g.drawRect(x, y, width - 1, height - 1);
        }

        if (titleShown) {
            g.setColor(0x000000);
            g.fillRect(x, y, width, getTitleHeight());
        }

        int top = y + padding + getTitleHeight();

        for (int i = 0; i < items.size(); i++) {
            Button item = (Button) items.elementAt(i);

            // The focus frame reaches 2 pixels left of the entry box, so a padding under 2 draws
            // it outside the menu frame.
            item.paint(g, x + padding, top, width - padding * 2, align, i == focused);

            top += item.getHeight() + spacing;
        }

        // This must match commandAt, so that the labels sit where their taps are tested.
        int commandY = y + height - padding - font.getLineHeight();

        if (leftCommand != null) {
            font.drawString(leftCommand.label, x + padding, commandY);
        }

        if (rightCommand != null) {
            font.drawString(rightCommand.label,
                            x + width - padding - font.getStringWidth(rightCommand.label), commandY);
        }
    }
}
