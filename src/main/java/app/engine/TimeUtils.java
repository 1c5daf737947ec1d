package app.engine;

import app.schedule.MainCanvas;
import app.schedule.SpriteManager;
import java.util.Random;

public final class TimeUtils
{
  private static Random rng = null;
  private static long[] timeline = new long[10];
  
  /**
   * The stored value is rounded to whole units, then turned back into fixed-point units.
   */
  public static int rolledTicks()
  {
    return ScaleUtils.roundTicks(timeline[0]) * 2880;
  }
  
  public static int rollTicks(long paramLong)
  {
    // Fills slot 0 only; the returned value is always 0.
    timeline[0] = randomInRange(-1440L, 1440L + paramLong);
    return 0;
  }
  
  public static int rollTicks(long paramLong1, long paramLong2)
  {
    timeline[0] = randomInRange(paramLong1 - 1440L, 1440L + paramLong2);
    return 0;
  }
  
  public static int stageTicks(MainCanvas paramMainCanvas)
  {
    return paramMainCanvas.tickCount * 2880;
  }
  
  public static int spriteAbsX(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getAbsX();
  }
  
  /**
   * Returns the view X offset.
   */
  public static int viewX()
  {
    return SpriteManager.getViewX();
  }
  
  public static int spriteAbsY(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getAbsY();
  }
  
  private static long randomInRange(long paramLong1, long paramLong2)
  {
    if (paramLong1 != paramLong2)
    {
      if (rng == null) {
        rng = new Random();
      }
      // The result lies in [low, high); the remainder is taken before Math.abs, so even
      // Integer.MIN_VALUE gives no result below low.
      paramLong1 += Math.abs(rng.nextInt() % (paramLong2 - paramLong1));
    }
    return paramLong1;
  }
  
  /**
   * Returns the view Y offset.
   */
  public static int viewY()
  {
    return SpriteManager.getViewY();
  }
  
  public static int spriteDepth(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getDepth();
  }
  
  public static int spriteAccelY(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getAccelY();
  }
  
  public static int spriteVelocityX(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getVelocityX();
  }
  
  public static int spriteVelocityY(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getVelocityY();
  }
  
  public static int spriteWidth(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getBaseWidth();
  }
  
  public static int spriteHeight(SpriteManager paramSpriteManager, int paramInt)
  {
    return paramSpriteManager.getSprite(paramInt).actor.getBaseHeight();
  }
  
  public static int spriteViewValue(SpriteManager paramSpriteManager, int paramInt)
  {
    // Fails when the actor has no view.
    return paramSpriteManager.getSprite(paramInt).actor.view.getFrame();
  }
}
