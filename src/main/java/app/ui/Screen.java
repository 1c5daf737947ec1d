package app.ui;

import platforms.Android.Graphics;

/**
 * A page of the screen stack that the canvas keeps over the world. The canvas paints the stack
 * from the bottom up after the world, and hands each pointer event to the top screen first.
 */
public abstract class Screen {

    /**
     * Draws this screen; coordinates are device pixels.
     *
     * @param g the frame's Graphics.
     */
    public abstract void paint(Graphics g);

    /**
     * Takes one pointer event.
     *
     * @param x pixel x.
     * @param y pixel y.
     * @param state 1 down, 2 drag, 4 up.
     * @return true when the event is consumed; otherwise it goes on to the world.
     */
    public abstract boolean handlePointer(int x, int y, int state);

    /**
     * Returns whether this screen holds all input; a screen that is not active lets the touches it
     * does not use through to the world.
     */
    public boolean isActive() {
        // By default a page holds all input, so nothing below it or in the world gets the touches
        // it leaves unused.
        return true;
    }
}
