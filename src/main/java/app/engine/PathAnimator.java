package app.engine;

import app.Settings;
import app.schedule.SpriteManager;

/**
 * Moves an object in fixed-point base units, either along a stored path of five ints per point or
 * with free velocity and acceleration. Subclasses turn base positions into screen output.
 */
public abstract class PathAnimator
{
  private int speed = 0;
  private int mode;
  private int baseY;
  private int pathEvent = -1;
  private boolean relative;
  private int velocityX;
  private int savedVelocityX = 0;
  private int velocityY;
  private int savedVelocityY = 0;
  private long remX;
  private long remY;
  private long timeX;
  private long timeY;
  private int remAccelX = 0;
  private int remAccelY = 0;
  protected int snapOffsetX = 0;
  protected int snapOffsetY = 0;
  private int[] path = null;
  private int accelX;
  private int savedAccelX = 0;
  private int accelY;
  private int savedAccelY = 0;
  private int segment;
  private int elapsedTicks = 0;
  private int accel = 0;
  private int depth;
  private int height;
  private int width;
  private int baseX;
  private int segmentTicks = -1;
  private int tickCarry = 0;
  
  public PathAnimator()
  {
    reset(false);
  }
  
  private int getAccelX()
  {
    return accelX;
  }
  
  // Time needed to cover a distance with the given velocity and acceleration, or -1 if never reached
  private static long solveTime(long paramLong1, long paramLong2, long paramLong3)
  {
    long l1;
    if (paramLong1 == 0L)
    {
      l1 = 0L;
    }
    else if (paramLong3 == 0L)
    {
      if (paramLong2 == 0L) {
        l1 = -1L;
      } else {
        l1 = 2880L * paramLong1 * 1000L / paramLong2;
      }
    }
    else
    {
      // Discriminant of the motion equation; a negative value means the distance is never reached.
      long l2 = paramLong2 * paramLong2 + 2L * paramLong3 * paramLong1;
      if (l2 <= 0L)
      {
        if (l2 == 0L)
        {
          l1 = 2880L * -paramLong2 * 1000L / paramLong3;
          if (l1 < 0L) {
            l1 = -1L;
          }
        }
        else
        {
          l1 = -1L;
        }
      }
      else
      {
        l2 = Clamp.sqrt(l2);
        l1 = 2880L * (-paramLong2 + l2) * 1000L / paramLong3;
        long l3 = (-paramLong2 - l2) * 2880L * 1000L / paramLong3;
        // Takes the smaller positive root, falling back to the other root when the first one is
        // negative.
        if (((l3 < l1) && (l3 > 0L)) || (l1 < 0L)) {
          l1 = l3;
        }
        if (l1 < 0L) {
          l1 = -1L;
        }
      }
    }
    return l1;
  }
  
  private void setRelative(boolean paramBoolean)
  {
    relative = paramBoolean;
  }
  
  // Path points take 5 ints each; mode 1 loops, mode 2 restarts from the first point, modes 3 and 4 go forward and back
  private final void setSegment(int paramInt)
  {
    if (mode == 4) {
      setPosition(path[(paramInt + 5)], path[(paramInt + 6)]);
    } else {
      // Snaps to the point just passed (or the next one in reverse) before loading motion, so
      // rounding errors do not build up between segments.
      setPosition(path[(paramInt - 5)], path[(paramInt - 4)]);
    }
    if (paramInt >= path.length)
    {
      if (mode == 1)
      {
        pathEvent = path[(path.length - 5 + 4)];
        segment = 0;
        paramInt = 0;
      }
      else if (mode == 2)
      {
        segment = 5;
        pathEvent = 0;
        setPosition(path[0], path[1]);
        paramInt = 5;
      }
      else
      {
        if (mode != 3)
        {
          clearPath();
          return;
        }
        mode = 4;
        paramInt = path.length - 10;
        segment = paramInt;
        pathEvent = path[(path.length - 5 + 4)];
      }
    }
    else if ((paramInt == -5) && (mode == 4))
    {
      mode = 3;
      segment = 5;
      pathEvent = 0;
      paramInt = 5;
    }
    loadSegment(paramInt);
    // Keeps the starting motion of the segment, so advancePath can replay the segment from its
    // start on every tick.
    savedVelocityX = getVelocityX();
    savedVelocityY = getVelocityY();
    savedAccelX = accelX;
    savedAccelY = accelY;
  }
  
  /**
   * Integrates motion over the given ticks. Sub-unit remainders are carried over, so slow speeds
   * still move in time.
   */
  private final void stepMotion(long paramLong)
  {
    long l1 = 0L;
    if (getAccelY() != 0)
    {
      timeY += paramLong;
      long l2 = timeY * accelY;
      int i = getVelocityY() + (int)l2 / 1000;
      long l3 = getVelocityY() * timeY * 1000L + getAccelY() * timeY * timeY / 2L;
      // The accumulated remainder is kept within ±500000 of a millionth unit by rounding into a
      // whole step.
      remAccelY = ((int)(remAccelY + l3 % 1000000L));
      l1 = l3 / 1000000L;
      if (Math.abs(remAccelY) > 500000)
      {
        int j = remAccelY > 0 ? 1 : -1;
        l1 += j;
        remAccelY -= j * 1000000;
      }
      velocityY = i;
      timeY = 0L;
    }
    else if (getVelocityY() != 0)
    {
      remY += paramLong;
      int i = (int)(remY * getVelocityY());
      l1 = i / 1000;
      // Keeps the leftover time, not the leftover distance, so the next call continues the same
      // fraction.
      remY = (i % 1000 / getVelocityY());
    }
    else
    {
      remY = 0L;
    }
    long l2;
    if (getAccelX() != 0)
    {
      timeX += paramLong;
      long l3 = timeX * accelX;
      int j = getVelocityX() + (int)l3 / 1000;
      long l4 = getVelocityX() * timeX * 1000L + getAccelX() * timeX * timeX / 2L;
      remAccelX = ((int)(remAccelX + l4 % 1000000L));
      l2 = l4 / 1000000L;
      if (Math.abs(remAccelX) > 500000)
      {
        int k = remAccelX > 0 ? 1 : -1;
        l2 += k;
        remAccelX -= k * 1000000;
      }
      velocityX = j;
      timeX = 0L;
    }
    else if (getVelocityX() != 0)
    {
      remX += paramLong;
      int j = (int)(remX * getVelocityX());
      l2 = j / 1000;
      remX = (j % 1000 / getVelocityX());
    }
    else
    {
      remX = 0L;
      l2 = 0L;
    }
    if ((l2 != 0L) || (l1 != 0L)) {
      moveBy((int)l2, (int)l1);
    }
  }
  
  /**
   * Recomputes the position from the segment start using the total elapsed ticks, rather than
   * adding to the last position.
   */
  private final void advancePath(long paramLong)
  {
    if (path != null)
    {
      elapsedTicks = ((int)(elapsedTicks + paramLong));
      if (mode == 4)
      {
        baseX = path[(segment + 5)];
        baseY = path[(segment + 6)];
      }
      else if (segment == 0)
      {
        baseX = path[(path.length - 5)];
        baseY = path[(path.length - 4)];
      }
      else
      {
        baseX = path[(segment - 5)];
        baseY = path[(segment - 4)];
      }
      velocityX = savedVelocityX;
      velocityY = savedVelocityY;
      accelX = savedAccelX;
      accelY = savedAccelY;
      // The total elapsed time already holds the leftover of the last step, so none is carried.
      remX = 0L;
      remY = 0L;
      if (elapsedTicks < segmentTicks)
      {
        stepMotion(elapsedTicks);
      }
      else if (elapsedTicks >= segmentTicks)
      {
        // Ticks left over past the segment end carry into the next segment through tick(0).
        speed += segmentTicks * accel / 1000;
        elapsedTicks -= segmentTicks;
        int i = path[(segment + 4)];
        if (i != -1) {
          pathEvent = i;
        }
        if (mode == 4) {
          segment -= 5;
        } else {
          segment += 5;
        }
        setSegment(segment);
        tick(0L);
      }
    }
    else
    {
      stepMotion(paramLong);
    }
  }
  
  private void tick(long paramLong)
  {
    advancePath(paramLong);
  }
  
  private final void loadSegment(int paramInt)
  {
    if (mode == 4)
    {
      velocityX = ((int)((long)path[(paramInt + 7)] * speed / 1000000L) * -1);
      velocityY = ((int)((long)path[(paramInt + 8)] * speed / 1000000L) * -1);
      accelX = ((int)((long)path[(paramInt + 7)] * accel / 1000000L * -1L));
      accelY = ((int)((long)path[(paramInt + 8)] * accel / 1000000L * -1L));
    }
    else
    {
      velocityX = ((int)((long)path[(paramInt + 2)] * speed / 1000000L));
      velocityY = ((int)((long)path[(paramInt + 3)] * speed / 1000000L));
      accelX = ((int)((long)path[(paramInt + 2)] * accel / 1000000L));
      accelY = ((int)((long)path[(paramInt + 3)] * accel / 1000000L));
    }
    // The segment lasts as long as the slower axis takes to reach the target point.
    long l1 = solveTime(path[paramInt] - baseX, getVelocityX(), getAccelX());
    long l2 = solveTime(path[(paramInt + 1)] - baseY, getVelocityY(), getAccelY());
    long l3 = Math.max(l1, l2);
    // An axis already at its target takes no time, so the other axis decides, even when it never
    // gets there.
    if (l3 == 0L) {
      l3 = Math.min(l1, l2);
    }
    tickCarry += ScaleUtils.remainderTicks(l3);
    segmentTicks = ((int)(l3 / 2880L));
    // Rounds the fractional ticks: the fraction is added up, and once it passes half a tick one
    // whole tick is added.
    if (tickCarry > 1440)
    {
      tickCarry -= 2880;
      segmentTicks += 1;
    }
    // A target that is never reached (-1) clears the path.
    if (l3 < 0L) {
      clearPath();
    }
  }
  
  protected void setDepth(int paramInt)
  {
    depth = paramInt;
  }
  
  public abstract void moveBy(int paramInt1, int paramInt2);
  
  public final void update(long paramLong)
  {
    tick(paramLong);
  }
  
  /**
   * Copies the array, so the caller's array is never changed by the shift below.
   */
  public final void setPath(int[] paramArrayOfInt, int paramInt)
  {
    int m = 0;
    path = new int[paramArrayOfInt.length];
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      path[i] = paramArrayOfInt[i];
    }
    segment = 5;
    pathEvent = 0;
    speed = paramInt;
    accel = 0;
    mode = 1;
    elapsedTicks = 0;
    tickCarry = 0;
    // A segment runs between two points of five ints each.
    if (path.length >= 10)
    {
      // Shift the path so that it starts at the current position
      int j = getAbsX() - path[0];
      int k = getAbsY() - path[1];
      for (; m < path.length; m += 5)
      {
        path[m] += j;
        path[(m + 1)] += k;
      }
      setSegment(segment);
    }
    else
    {
      clearPath();
    }
  }
  
  public abstract void setPosition(int paramInt1, int paramInt2);
  
  /**
   * The flag sets relative mode, in which positions are stored relative to the SpriteManager view.
   */
  public final void reset(boolean paramBoolean)
  {
    baseX = 0;
    baseY = 0;
    depth = 0;
    velocityX = 0;
    velocityY = 0;
    remX = 0L;
    remY = 0L;
    height = 0;
    width = 0;
    setRelative(paramBoolean);
    snapOffsetX = 0;
    snapOffsetY = 0;
    timeX = 0L;
    timeY = 0L;
    remAccelX = 0;
    remAccelY = 0;
    accelX = 0;
    accelY = 0;
    path = null;
    segment = -1;
    pathEvent = -1;
    speed = 0;
    savedVelocityX = 0;
    savedVelocityY = 0;
    accel = 0;
    savedAccelX = 0;
    savedAccelY = 0;
    mode = 0;
    segmentTicks = -1;
    tickCarry = 0;
    elapsedTicks = 0;
  }
  
  public final void setVelocityX(int paramInt)
  {
    // Setting velocity directly drops any path that is running.
    path = null;
    pathEvent = (this.segment = -1);
    velocityX = paramInt;
  }
  
  public final void setVelocityY(int paramInt)
  {
    path = null;
    pathEvent = (this.segment = -1);
    velocityY = paramInt;
  }
  
  protected final void setSize(int paramInt1, int paramInt2)
  {
    height = paramInt2;
    width = paramInt1;
  }
  
  public final int getVelocityX()
  {
    return velocityX;
  }
  
  protected final void setBaseX(int paramInt)
  {
    if (!relative) {
      baseX = paramInt;
    } else {
      baseX = (paramInt - SpriteManager.getViewX());
    }
  }
  
  public final void setVelocity(int paramInt1, int paramInt2)
  {
    path = null;
    pathEvent = (this.segment = -1);
    velocityX = paramInt1;
    velocityY = paramInt2;
  }
  
  public final int getVelocityY()
  {
    return velocityY;
  }
  
  protected final void setBaseY(int paramInt)
  {
    if (!relative) {
      baseY = paramInt;
    } else {
      baseY = (paramInt - SpriteManager.getViewY());
    }
  }
  
  public final void setAccel(int paramInt1, int paramInt2)
  {
    accelX = paramInt1;
    accelY = paramInt2;
  }
  
  public final void clearPath()
  {
    if (path != null)
    {
      velocityY = (this.velocityX = 0);
      accelY = (this.accelX = 0);
      pathEvent = (this.segment = -1);
      path = null;
      tickCarry = 0;
    }
  }
  
  public final void setAccelY(int paramInt)
  {
    accelY = paramInt;
  }
  
  // Offsets that round the position to the nearest whole screen pixel
  public final void computeOffsets()
  {
    long l1 = getAbsX();
    int i = Settings.screenWidth;
    snapOffsetX = ((int)(l1 * i * 2880L / 2304000L % 2880L));
    if (snapOffsetX > 1440) {
      snapOffsetX = (2880 - snapOffsetX);
    } else {
      snapOffsetX = (-snapOffsetX);
    }
    snapOffsetX = (snapOffsetX * 2304000 / i / 2880);
    long l2 = getAbsY();
    int j = Settings.screenHeight;
    snapOffsetY = ((int)(l2 * j * 2880L / 1382400L % 2880L));
    if (snapOffsetY > 1440) {
      snapOffsetY = (2880 - snapOffsetY);
    } else {
      snapOffsetY = (-snapOffsetY);
    }
    snapOffsetY = (snapOffsetY * 1382400 / j / 2880);
  }
  
  public final int getAbsX()
  {
    if (!relative) {
      return baseX;
    }
    return baseX + SpriteManager.getViewX();
  }
  
  public final int getAbsY()
  {
    if (!relative) {
      return baseY;
    }
    return baseY + SpriteManager.getViewY();
  }
  
  public final int getDepth()
  {
    return depth;
  }
  
  public final int getLocalX()
  {
    if (!relative) {
      return baseX - SpriteManager.viewX;
    }
    return baseX;
  }
  
  public final int getLocalY()
  {
    if (!relative) {
      return baseY - SpriteManager.viewY;
    }
    return baseY;
  }
  
  public final int getBaseWidth()
  {
    return width;
  }
  
  public final int getBaseHeight()
  {
    return height;
  }
  
  public final int getAccelY()
  {
    return accelY;
  }
}
