package platforms.Android;

import java.awt.Component;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's display, over java.awt: the off-screen frame that everything is drawn
 * into, and the window that shows it (none when running headless).
 */
public final class Display
{
    public static Display current;

    public final BufferedImage image;

    /**
     * The last finished frame, which the window paints, so it never shows a frame half drawn.
     */
    public final BufferedImage shown;
    public Component window = null;

    public Display (int width, int height)
    {
        // With no alpha channel, both images start black until the first frame is drawn.
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.shown = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Drawing goes into image only. The window never sees it until refresh copies it into
        // shown.
        Screen.buffer = new Graphics(this.image.createGraphics(), width, height);
        // The most recently built Display becomes the one refresh and the window use.
        current = this;
    }

    /**
     * Drawing is immediate, so primitives need no batch to be closed first.
     */
    public final void prepare()
    {
    }

    public static Screen createScreen()
    {
        // This Screen is platforms.Android.Screen, the world's page, not the abstract
        // app.ui.Screen.
        return new Screen();
    }

    /**
     * Shows the frame in the window.
     */
    public static void refresh()
    {
        // Without a window, as after boot alone, frames are drawn but never copied.
        if (current.window != null)
        {
            // This lock is shared with the window's paint, so a copy and a paint never interleave.
            synchronized (current.shown)
            {
                current.shown.getGraphics().drawImage(current.image, 0, 0, null);
            }
            current.window.repaint();
        }
    }
}
