/*
 * Static helpers that scripts use to read timing, random values and sprite state. rollTicks stores
 * a random value in timeline[0] and returns 0; rolledTicks then returns it rounded to whole
 * 2880-unit steps, so a roll must come before the read. Each sprite getter looks up the sprite by
 * id and returns one field of its Actor.
 */
package app.engine;

import app.schedule.MainCanvas;
import app.schedule.SpriteManager;
import java.util.Random;

public final class TimeUtils
{
  private static Random rng = null;
  private static long[] timeline = new long[10];
  
  public static int rolledTicks()
  {
    return ScaleUtils.roundTicks(timeline[0]) * 2880;
  }
  
  public static int rollTicks(long high)
  {
    // The range is widened by 1440, half a 2880 step, on each side before rolledTicks rounds it; a
    // roll of 3000 rounds to 1, so rolledTicks returns 2880.
    timeline[0] = randomInRange(-1440L, 1440L + high);
    return 0;
  }
  
  public static int rollTicks(long low, long high)
  {
    timeline[0] = randomInRange(low - 1440L, 1440L + high);
    return 0;
  }
  
  public static int stageTicks(MainCanvas canvas)
  {
    return canvas.tickCount * 2880;
  }
  
  public static int spriteAbsX(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getAbsX();
  }
  
  /**
   * Returns the view X offset.
   */
  public static int viewX()
  {
    return SpriteManager.getViewX();
  }
  
  public static int spriteAbsY(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getAbsY();
  }
  
  private static long randomInRange(long low, long high)
  {
    // Equal bounds return low without touching the generator, which is created on first use.
    if (low != high)
    {
      if (rng == null) {
        rng = new Random();
      }
      // The result lies in [low, high); the remainder is taken before Math.abs, so even
      // Integer.MIN_VALUE gives no result below low.
      low += Math.abs(rng.nextInt() % (high - low));
    }
    return low;
  }
  
  public static int viewY()
  {
    return SpriteManager.getViewY();
  }
  
  public static int spriteDepth(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getDepth();
  }
  
  public static int spriteAccelY(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getAccelY();
  }
  
  public static int spriteVelocityX(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getVelocityX();
  }
  
  public static int spriteVelocityY(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getVelocityY();
  }
  
  public static int spriteWidth(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getBaseWidth();
  }
  
  public static int spriteHeight(SpriteManager manager, int id)
  {
    return manager.getSprite(id).actor.getBaseHeight();
  }
  
  public static int spriteFrame(SpriteManager manager, int id)
  {
    // Needs an actor with a view; view stays null for actors set up with setupWithRenderer.
    return manager.getSprite(id).actor.view.getFrame();
  }
}
