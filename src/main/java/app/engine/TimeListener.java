package app.engine;

/**
 * A component ticked once per frame; delta is the frame's length in milliseconds.
 */
public interface TimeListener
{
  /**
   * delta runs from one frame start to the next, so it includes the sleep.
   */
  public abstract void onTick(long delta);
}
