/*
 * Paints a white page with the level number from setLevel centred on it. A pointer release closes
 * it through owner.popScreen.
 */
package app.ui;

import app.Settings;
import platforms.Android.Graphics;
import platforms.text.TextLayout;

/**
 * A full-screen page showing the number of the level being entered. A tap closes it.
 */
public class LoadingScreen extends Screen {

    private int width;
    private int height;
    private Settings owner;
    private TextLayout font;
    private int level;

    public LoadingScreen(int width, int height, Settings owner, TextLayout font) {
        this.width = width;
        this.height = height;
        this.owner = owner;
        this.font = font;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final boolean handlePointer(int x, int y, int state) {
        // Only a release closes the page; true is returned for every event, so none of them
        // reaches the world.
        if (state == 4) {
            owner.popScreen();
        }
        return true;
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        String text = String.valueOf(level);

        // Centres the text by halving the spare space: a width of 800 and text 40 wide give x 380.
        font.drawString(text, (width - font.getStringWidth(text)) / 2,
                        (height - font.getLineHeight()) / 2);
    }
}
