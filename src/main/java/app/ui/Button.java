package app.ui;

import platforms.Android.Graphics;
import platforms.text.TextLayout;

/**
 * One entry of a Menu: a caption that reports to its listener when pressed. An entry without a
 * listener is a plain label.
 */
public class Button {

    String caption;
    TextLayout font;
    private TextLayout altFont;
    ButtonListener listener;

    /**
     * An entry that is not enabled is not armed: key 256 alone does not press it. A pointer press
     * that begins on the entry arms it (the Menu enables it), and the release on it presses it, so
     * the gesture that opened a menu cannot press an entry of it.
     */
    boolean enabled = true;

    /**
     * @param caption the text shown.
     * @param font the font of the caption.
     * @param altFont the font of the caption while focused; null keeps font.
     */
    public Button(String caption, TextLayout font, TextLayout altFont) {
        this.caption = caption;
        this.font = font;

        // With altFont never null, getWidth, getHeight and paint can measure and draw with it
        // without checking.
        if (altFont == null) {
            this.altFont = font;
        } else {
            this.altFont = altFont;
        }
    }

    public Button(String caption, TextLayout font) {
        this(caption, font, null);
    }

    public final void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Processes one key for this entry; 256 (select) presses an enabled entry.
     *
     * @param keyCode the key.
     */
    public void handleKey(int keyCode) {
        // Only key 256 presses. Labels without a listener and entries not yet armed ignore it.
        if (keyCode == 256 && enabled && listener != null) {
            listener.onButtonPressed(this, keyCode);
        }
    }

    /**
     * Entries with a listener take the focus; labels do not.
     */
    final boolean isFocusable() {
        return listener != null;
    }

    String getText() {
        return caption;
    }

    /**
     * This is the wider of the two captions, so the box the Menu packs fits the entry whether it
     * is focused or not.
     */
    int getWidth() {
        int width = font.getStringWidth(getText());
        int altWidth = altFont.getStringWidth(getText());

        if (altWidth > width) {
            return altWidth;
        }
        return width;
    }

    final int getHeight() {
        if (altFont.getLineHeight() > font.getLineHeight()) {
            return altFont.getLineHeight();
        }
        return font.getLineHeight();
    }

    /**
     * Draws the entry in the box given, aligned as TextLayout.drawWrapped aligns (0 left, 1 centre,
     * 2 right); a focused entry is framed and uses altFont.
     */
    final void paint(Graphics g, int x, int y, int width, int align, boolean focused) {
        TextLayout layout = font;

        if (focused) {
            layout = altFont;

            g.setColor(0x000000);
            // The frame runs from x - 2 to x + width + 1 and from y - 1 to y + getHeight(). That
            // is 2 pixels into the left padding, 1 pixel into the right padding and 1 pixel above.
            g.drawRect(x - 2, y - 1, width + 3, getHeight() + 1);
        }

        String text = getText();
        int textX = x;

        if (align == 2) {
            textX = x + width - layout.getStringWidth(text);
        } else if (align == 1) {
            // Integer halving: box 100 wide, text 41 wide gives textX = x + 29.
            textX = x + (width - layout.getStringWidth(text)) / 2;
        }

        layout.drawString(text, textX, y);
    }
}
