package platforms.Android.tools;

import platforms.Android.Screen;

/**
 * Stand-in for the phone's text mesh: the quads of one string. Each quad is a rectangle of the
 * font image copied to an offset from the block's position.
 */
public final class TextBlock
{
    public Image image;
    private final int[] quads;
    private int count = 0;
    private int x;
    private int y;

    /**
     * quadCount is the capacity: allocate past it throws ArrayIndexOutOfBoundsException.
     */
    public TextBlock (int quadCount, Image image)
    {
        // Each quad holds x, y, width, height, then left and top in the image.
        this.quads = new int[quadCount * 6];
        this.image = image;
    }

    public final int allocate(int x, int y, int w, int h)
    {
        // Indices follow allocation order and count never goes back to 0.
        int index = this.count++;
        this.quads[index * 6] = x;
        this.quads[index * 6 + 1] = y;
        this.quads[index * 6 + 2] = w;
        this.quads[index * 6 + 3] = h;
        return index;
    }

    /**
     * Right and bottom follow from the quad's size, so only left and top are kept.
     */
    public final void setQuad(int index, short left, short right, short top, short bottom)
    {
        this.quads[index * 6 + 4] = left;
        this.quads[index * 6 + 5] = top;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws every quad into the frame.
     */
    public final void refresh()
    {
        for (int i = 0; i < this.count; i++)
        {
            // Copies the quad's rectangle from its left and top in the image to the block position
            // plus the quad's offset.
            Screen.buffer.drawImage(this.image, this.quads[i * 6 + 4], this.quads[i * 6 + 5], this.quads[i * 6 + 2], this.quads[i * 6 + 3], this.x + this.quads[i * 6], this.y + this.quads[i * 6 + 1]);
        }
    }
}
