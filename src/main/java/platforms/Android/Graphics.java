package platforms.Android;

import platforms.Android.tools.Image;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Stand-in for the phone's drawing context, over java.awt: every call draws at once into the
 * off-screen frame, so nothing is batched. Coordinates are device pixels.
 */
public final class Graphics
{
    private final Graphics2D canvas;
    /**
     * These fields mirror the clip set on canvas, so the getters and clipRect need not query
     * Graphics2D.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public Graphics (Graphics2D canvas, int width, int height)
    {
        this.canvas = canvas;
        this.setClip(0, 0, width, height);
    }

    /**
     * The top byte is ignored: the scene loaders pass 0xff000000 and 0xffffffff.
     */
    public final void setColor(int rgb)
    {
        // The mask drops the alpha byte, so 0xff000000 gives opaque black rather than a colour
        // with alpha.
        this.canvas.setColor(new Color(rgb & 0xffffff));
    }

    public final void setColor(int red, int green, int blue)
    {
        this.canvas.setColor(new Color(red, green, blue));
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        this.canvas.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        // As in AWT, the outline covers w + 1 by h + 1 pixels.
        this.canvas.drawRect(x, y, w, h);
    }

    public final void fillOval(int x, int y, int w, int h)
    {
        this.canvas.fillOval(x, y, w, h);
    }

    public final void drawOval(int x, int y, int w, int h)
    {
        this.canvas.drawOval(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
    {
        this.canvas.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
    {
        this.canvas.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    /**
     * Draws the region (left, top, width, height) of the image with its top-left corner at x, y.
     */
    public final void drawImage(Image image, int left, int top, int w, int h, int x, int y)
    {
        // The source and target rectangles have the same size, so the region is copied unscaled.
        this.canvas.drawImage(image.bitmap, x, y, x + w, y + h, left, top, left + w, top + h, null);
    }

    public final int getClipX()
    {
        return this.clipX;
    }

    public final int getClipY()
    {
        return this.clipY;
    }

    public final int getClipWidth()
    {
        return this.clipWidth;
    }

    public final int getClipHeight()
    {
        return this.clipHeight;
    }

    /**
     * Narrows the clip to its intersection with the rectangle. An empty intersection keeps its
     * position with a zero size.
     */
    public final void clipRect(int x, int y, int w, int h)
    {
        // Example: clip 0,0,800,480 and rect 700,400,200,200 give 700,400,100,80. Rect -50,0,20,10
        // gives 0,0,0,10.
        int right = Math.min(this.clipX + this.clipWidth, x + w);
        int bottom = Math.min(this.clipY + this.clipHeight, y + h);
        x = Math.max(this.clipX, x);
        y = Math.max(this.clipY, y);
        this.setClip(x, y, Math.max(0, right - x), Math.max(0, bottom - y));
    }

    public final void setClip(int x, int y, int w, int h)
    {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = w;
        this.clipHeight = h;
        // Graphics2D.setClip replaces the clip rather than intersecting it, which is why clipRect
        // intersects first.
        this.canvas.setClip(x, y, w, h);
    }

    /**
     * Drawing is immediate, so there is nothing to flush.
     */
    public final void flush()
    {
    }
}
