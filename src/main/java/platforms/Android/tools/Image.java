package platforms.Android.tools;

import java.awt.image.BufferedImage;

/**
 * A bitmap: a font atlas or a sprite's placeholder.
 */
public final class Image
{
    public final BufferedImage bitmap;

    public Image (BufferedImage bitmap)
    {
        this.bitmap = bitmap;
    }
}
