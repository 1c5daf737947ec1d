package platforms.Android;

/**
 * Stand-in for the phone's game screen: the page of the screen stack that shows the world. The
 * world is painted by the canvas before the stack, so this page draws nothing and lets every touch
 * through. Its translation is the camera's (ScaleUtils.camera).
 */
public final class Screen extends app.ui.Screen
{
    /**
     * The frame's Graphics, over the off-screen image. Paints that take no Graphics draw here.
     */
    public static Graphics buffer;

    /**
     * These fields are public so the camera code can write the translation directly.
     */
    public int translateX = 0;
    public int translateY = 0;
    private int offset = 0;

    public final void paint(Graphics g)
    {
    }

    public final boolean handlePointer(int x, int y, int state)
    {
        // The world's page consumes nothing, so every touch that reaches it goes on to the world.
        return false;
    }

    public final boolean isActive()
    {
        // It never holds input, so the pages below it keep getting touches.
        return false;
    }

    public final int getOffset()
    {
        return this.offset;
    }

    public final void setOffset(int offset)
    {
        this.offset = offset;
    }
}
