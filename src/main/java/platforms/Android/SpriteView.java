package platforms.Android;

import platforms.Android.tools.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's animated image sprite, over java.awt. There is no art: its image is a
 * blank placeholder of its size, one flat colour with a one-pixel outline. A frame lasts
 * FRAME_MILLIS.
 */
public final class SpriteView
{
    /**
     * At 100 ms a frame, animations run at 10 frames a second.
     */
    private static final int FRAME_MILLIS = 100;
    private static final int FILL = 0xc0c0c0;
    private static final int OUTLINE = 0x000000;

    public boolean playing = false;
    public int animation = 0;
    private final int width;
    private final int height;
    private final int frameCount;
    private int frame = 0;
    private long frameTime = 0L;
    private int rotation = 0;
    private int x = 0;
    private int y = 0;
    private Image image = null;

    /**
     * A view of width x height pixels with frameCount frames.
     */
    public SpriteView (int width, int height, int frameCount)
    {
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Codes 0-7 as the J2ME sprite transforms: 4-7 turn by a quarter and swap width and height.
     * The placeholder looks the same under every mirror and half turn.
     */
    public final void setRotation(int code)
    {
        // Only a change between codes 0-3 and 4-7 swaps width and height, so only that change
        // rebuilds the placeholder.
        if ((code >= 4) != (this.rotation >= 4))
        {
            this.image = null;
        }
        this.rotation = code;
    }

    private int getWidth()
    {
        // Example: a 20 x 40 view under code 5 is 40 wide and 20 high.
        return this.rotation >= 4 ? this.height : this.width;
    }

    private int getHeight()
    {
        return this.rotation >= 4 ? this.width : this.height;
    }

    /**
     * Builds the placeholder again at the next paint.
     */
    public final void refresh()
    {
        this.image = null;
    }

    /**
     * Draws into the frame (Screen.buffer) at the view's position.
     */
    public final void paint()
    {
        int w = this.getWidth();
        int h = this.getHeight();

        if (this.image == null)
        {
            // The placeholder is built lazily, at the paint after a size change or a refresh.
            BufferedImage bitmap = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bitmap.createGraphics();
            g.setColor(new java.awt.Color(FILL));
            g.fillRect(0, 0, w, h);
            g.setColor(new java.awt.Color(OUTLINE));
            // AWT outlines cover w + 1 pixels, so w - 1 keeps the outline inside the image.
            g.drawRect(0, 0, w - 1, h - 1);
            g.dispose();
            this.image = new Image(bitmap);
        }

        Screen.buffer.drawImage(this.image, 0, 0, w, h, this.x, this.y);
    }

    /**
     * The placeholder is opaque everywhere, so the pixel test is the test of the two boxes.
     */
    public final boolean collidesWith(SpriteView other)
    {
        // Strict comparisons mean boxes that only share an edge do not collide. The sizes are the
        // rotated ones.
        return this.x < other.x + other.getWidth() && other.x < this.x + this.getWidth()
            && this.y < other.y + other.getHeight() && other.y < this.y + this.getHeight();
    }

    /**
     * Moves the animation on by the given milliseconds. A played animation runs once through the
     * frames and stops after the last; otherwise a view of more than one frame loops. Returns
     * false once the view has stopped.
     */
    public final boolean advance(long millis)
    {
        // An idle view of one frame does not gather time, so playing it later starts with no
        // leftover time.
        if (!this.playing && this.frameCount <= 1)
        {
            return false;
        }

        this.frameTime += millis;

        // Long steps move several frames at once: 250 ms from 0 advances 2 frames and leaves 50
        // ms.
        while (this.frameTime >= FRAME_MILLIS)
        {
            this.frameTime -= FRAME_MILLIS;

            if (this.frame + 1 < this.frameCount)
            {
                this.frame++;
            }
            else if (this.playing)
            {
                this.playing = false;
                this.frameTime = 0L;
                // A played animation stops on its last frame. A one-frame view returns false after
                // its first 100 ms.
                return this.frameCount > 1;
            }
            else
            {
                // Looping goes back to the first frame after the last.
                this.frame = 0;
            }
        }

        return true;
    }

    public final int getFrameCount()
    {
        return this.frameCount;
    }

    public final int getFrame()
    {
        return this.frame;
    }

    /**
     * Every view can play an animation.
     */
    public final boolean isAnimated()
    {
        return true;
    }

    /**
     * Starts an animation from its first frame. Without force, the animation already playing
     * goes on.
     */
    public final void play(int animation, boolean force)
    {
        // A stopped view always restarts from frame 0, even for the same animation.
        if (force || !this.playing || this.animation != animation)
        {
            this.animation = animation;
            this.frame = 0;
            this.frameTime = 0L;
        }
        this.playing = true;
    }

    public final void stop(int animation)
    {
        // Stopping some other animation does nothing. The current frame is kept.
        if (this.animation == animation)
        {
            this.playing = false;
        }
    }
}
