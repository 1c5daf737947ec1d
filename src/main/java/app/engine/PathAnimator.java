/*
 * PathAnimator moves an object in fixed-point position units, either freely with velocity and
 * acceleration or along a path of points. update calls tick, which calls advancePath; without a
 * path it hands the elapsed time to stepMotion, which turns velocity and acceleration into
 * whole-unit steps passed to the subclass's moveBy. With a path, setSegment places the object at a
 * segment start and loadSegment derives the velocity, acceleration and length in ticks of that
 * segment through solveTime. Each advancePath restores that start and the saved motion values,
 * replays the total time spent in the segment, and moves on to the next segment once it is used
 * up. Coordinates are absolute or, when relative, stored as offsets from the SpriteManager view.
 */
package app.engine;

import app.Settings;
import app.schedule.SpriteManager;

public abstract class PathAnimator
{
  private int speed = 0;
  private int mode;
  private int baseY;
  /**
   * Event value of the last point reached: -1 without a path, 0 at the start of a path.
   */
  private int pathEvent = -1;
  private boolean relative;
  private int velocityX;
  /**
   * Velocity and acceleration at the start of the current segment, restored by advancePath before
   * each replay.
   */
  private int savedVelocityX = 0;
  private int velocityY;
  private int savedVelocityY = 0;
  /**
   * Leftover milliseconds at constant velocity that have not yet added up to a whole unit step.
   */
  private long remX;
  private long remY;
  /**
   * Time fed to the accelerated step; stepMotion resets it to 0 after each step.
   */
  private long timeX;
  private long timeY;
  /**
   * Leftover distance in millionths of a unit from accelerated steps.
   */
  private int remAccelX = 0;
  private int remAccelY = 0;
  /**
   * Set by computeOffsets and added by Actor.paint so the drawing lands on a whole pixel.
   */
  protected int snapOffsetX = 0;
  protected int snapOffsetY = 0;
  /**
   * Private copy of the points, five ints each: x, y, two direction factors scaled by speed, and
   * an event value, read at offset to offset+4.
   */
  private int[] path = null;
  private int accelX;
  private int savedAccelX = 0;
  private int accelY;
  private int savedAccelY = 0;
  /**
   * Offset of the target point of the current segment, or -1 without a path.
   */
  private int segment;
  /**
   * Milliseconds spent in the current segment.
   */
  private int elapsedTicks = 0;
  /**
   * Path acceleration; speed grows by segmentTicks*accel/1000 at the end of each segment.
   */
  private int accel = 0;
  private int depth;
  private int height;
  private int width;
  private int baseX;
  /**
   * Length of the current segment in whole milliseconds.
   */
  private int segmentTicks = -1;
  /**
   * Running sum of the fractions of a millisecond, in 1/2880 parts, dropped from segment lengths;
   * it stays between -1439 and 1440.
   */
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
  private static long solveTime(long distance, long velocity, long acceleration)
  {
    long time;
    if (distance == 0L)
    {
      time = 0L;
    }
    else if (acceleration == 0L)
    {
      if (velocity == 0L) {
        time = -1L;
      } else {
        // Result is in milliseconds times 2880: distance 28800 at velocity 28800 per second gives
        // 2880*28800*1000/28800 = 2880000, which is 1000 ms.
        time = 2880L * distance * 1000L / velocity;
      }
    }
    else
    {
      // Solves distance = velocity*t + acceleration*t*t/2 for t; a negative discriminant means the
      // motion turns back before covering the distance.
      long discriminant = velocity * velocity + 2L * acceleration * distance;
      if (discriminant <= 0L)
      {
        if (discriminant == 0L)
        {
          // The single root is -velocity/acceleration; a negative value lies in the past.
          time = 2880L * -velocity * 1000L / acceleration;
          if (time < 0L) {
            time = -1L;
          }
        }
        else
        {
          time = -1L;
        }
      }
      else
      {
        discriminant = Clamp.sqrt(discriminant);
        time = 2880L * (-velocity + discriminant) * 1000L / acceleration;
        long otherTime = (-velocity - discriminant) * 2880L * 1000L / acceleration;
        // Keeps the smaller positive root, so the first time the distance is reached wins; if both
        // roots are negative the result becomes -1.
        if (((otherTime < time) && (otherTime > 0L)) || (time < 0L)) {
          time = otherTime;
        }
        if (time < 0L) {
          time = -1L;
        }
      }
    }
    return time;
  }
  
  private void setRelative(boolean relative)
  {
    this.relative = relative;
  }
  
  // Path points take 5 ints each; mode 1 loops, mode 2 restarts from the first point, modes 3 and 4 go forward and back
  private final void setSegment(int offset)
  {
    // Forward segments start at the point before offset; in mode 4 the segment runs backward and
    // starts at the point after it.
    if (mode == 4) {
      setPosition(path[(offset + 5)], path[(offset + 6)]);
    } else {
      setPosition(path[(offset - 5)], path[(offset - 4)]);
    }
    // Past the last point: mode 1 wraps to a segment from the last point to point 0, mode 2 jumps
    // back to point 0 and heads for point 1, mode 3 turns into mode 4 heading for the
    // second-to-last point, and any other mode ends the path.
    if (offset >= path.length)
    {
      if (mode == 1)
      {
        pathEvent = path[(path.length - 5 + 4)];
        segment = 0;
        offset = 0;
      }
      else if (mode == 2)
      {
        segment = 5;
        pathEvent = 0;
        setPosition(path[0], path[1]);
        offset = 5;
      }
      else
      {
        if (mode != 3)
        {
          clearPath();
          return;
        }
        mode = 4;
        offset = path.length - 10;
        segment = offset;
        pathEvent = path[(path.length - 5 + 4)];
      }
    }
    else if ((offset == -5) && (mode == 4))
    {
      mode = 3;
      segment = 5;
      pathEvent = 0;
      offset = 5;
    }
    loadSegment(offset);
    // Saved so advancePath can restore the segment's starting motion on every update.
    savedVelocityX = getVelocityX();
    savedVelocityY = getVelocityY();
    savedAccelX = accelX;
    savedAccelY = accelY;
  }
  
  /**
   * Each axis is handled on its own; the whole-unit part of the distance becomes dx or dy, and the
   * fraction is kept for later calls.
   */
  private final void stepMotion(long millis)
  {
    long dy = 0L;
    if (getAccelY() != 0)
    {
      timeY += millis;
      long gain = timeY * accelY;
      int newVelocityY = getVelocityY() + (int)gain / 1000;
      // travel is in millionths of a unit, with velocity per 1000 ms: velocity 0, acceleration
      // 1000 and timeY 100 give 5000000, a step of 5 units, and a new velocity of 100.
      long travel = getVelocityY() * timeY * 1000L + getAccelY() * timeY * timeY / 2L;
      remAccelY = ((int)(remAccelY + travel % 1000000L));
      dy = travel / 1000000L;
      // Once the carried remainder passes half a unit, one whole unit is moved and subtracted from
      // it.
      if (Math.abs(remAccelY) > 500000)
      {
        int step = remAccelY > 0 ? 1 : -1;
        dy += step;
        remAccelY -= step * 1000000;
      }
      velocityY = newVelocityY;
      // timeY is reset, so the next call integrates from the new velocity over its own millis
      // only.
      timeY = 0L;
    }
    else if (getVelocityY() != 0)
    {
      remY += millis;
      // Leftover distance is turned back into leftover milliseconds: velocity 300 over 16 ms moves
      // 4800/1000 = 4 units and keeps 800/300 = 2 ms for the next call.
      int travel = (int)(remY * getVelocityY());
      dy = travel / 1000;
      remY = (travel % 1000 / getVelocityY());
    }
    else
    {
      remY = 0L;
    }
    long dx;
    if (getAccelX() != 0)
    {
      timeX += millis;
      long gain = timeX * accelX;
      int newVelocityX = getVelocityX() + (int)gain / 1000;
      long travel = getVelocityX() * timeX * 1000L + getAccelX() * timeX * timeX / 2L;
      remAccelX = ((int)(remAccelX + travel % 1000000L));
      dx = travel / 1000000L;
      if (Math.abs(remAccelX) > 500000)
      {
        int step = remAccelX > 0 ? 1 : -1;
        dx += step;
        remAccelX -= step * 1000000;
      }
      velocityX = newVelocityX;
      timeX = 0L;
    }
    else if (getVelocityX() != 0)
    {
      remX += millis;
      int travel = (int)(remX * getVelocityX());
      dx = travel / 1000;
      remX = (travel % 1000 / getVelocityX());
    }
    else
    {
      remX = 0L;
      dx = 0L;
    }
    // moveBy is called only when at least one axis moved a whole unit.
    if ((dx != 0L) || (dy != 0L)) {
      moveBy((int)dx, (int)dy);
    }
  }
  
  /**
   * With a path, the motion from the segment start is recomputed from the total elapsed time
   * instead of being added frame by frame, so rounding in one frame does not build up.
   */
  private final void advancePath(long millis)
  {
    if (path != null)
    {
      elapsedTicks = ((int)(elapsedTicks + millis));
      // Writes the segment start straight into the fields, matching the start setSegment uses for
      // the same mode and segment, without calling setPosition.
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
        // Segment done: speed grows by the acceleration over the segment, and only the leftover
        // time goes into the next one.
        speed += segmentTicks * accel / 1000;
        elapsedTicks -= segmentTicks;
        int event = path[(segment + 4)];
        if (event != -1) {
          pathEvent = event;
        }
        if (mode == 4) {
          segment -= 5;
        } else {
          segment += 5;
        }
        setSegment(segment);
        // tick(0) applies the leftover time to the new segment; a leftover longer than that
        // segment advances again through the same recursion, and a cleared path falls through to
        // stepMotion(0).
        tick(0L);
      }
    }
    else
    {
      stepMotion(millis);
    }
  }
  
  private void tick(long millis)
  {
    advancePath(millis);
  }
  
  private final void loadSegment(int offset)
  {
    if (mode == 4)
    {
      // Velocity and acceleration are the direction factors times speed or accel divided by
      // 1000000; backward segments use the following point's factors negated.
      velocityX = ((int)((long)path[(offset + 7)] * speed / 1000000L) * -1);
      velocityY = ((int)((long)path[(offset + 8)] * speed / 1000000L) * -1);
      accelX = ((int)((long)path[(offset + 7)] * accel / 1000000L * -1L));
      accelY = ((int)((long)path[(offset + 8)] * accel / 1000000L * -1L));
    }
    else
    {
      velocityX = ((int)((long)path[(offset + 2)] * speed / 1000000L));
      velocityY = ((int)((long)path[(offset + 3)] * speed / 1000000L));
      accelX = ((int)((long)path[(offset + 2)] * accel / 1000000L));
      accelY = ((int)((long)path[(offset + 3)] * accel / 1000000L));
    }
    // Each axis gets its time to reach the target point from baseX and baseY, and the segment
    // lasts until the slower axis arrives.
    long durationX = solveTime(path[offset] - baseX, getVelocityX(), getAccelX());
    long durationY = solveTime(path[(offset + 1)] - baseY, getVelocityY(), getAccelY());
    long duration = Math.max(durationX, durationY);
    // An axis already at its target takes no time, so the other axis decides, even when it never
    // gets there.
    if (duration == 0L) {
      duration = Math.min(durationX, durationY);
    }
    // Whole milliseconds go into segmentTicks and the dropped fraction collects in tickCarry,
    // adding one ms once it passes half: duration 7200 gives 2 ms with 1440 carried, and a second
    // such segment brings the carry to 2880, so that segment gets 3 ms and the carry returns to 0.
    tickCarry += ScaleUtils.remainderTicks(duration);
    segmentTicks = ((int)(duration / 2880L));
    if (tickCarry > 1440)
    {
      tickCarry -= 2880;
      segmentTicks += 1;
    }
    // A negative duration ends the path and stops its motion.
    if (duration < 0L) {
      clearPath();
    }
  }
  
  protected void setDepth(int depth)
  {
    this.depth = depth;
  }
  
  public abstract void moveBy(int dx, int dy);
  
  public final void update(long millis)
  {
    tick(millis);
  }
  
  /**
   * Copies the points, so later changes to the caller's array do not affect the motion, and starts
   * in loop mode 1 on the segment toward point 1.
   */
  public final void setPath(int[] points, int pathSpeed)
  {
    int offset = 0;
    path = new int[points.length];
    for (int i = 0; i < points.length; i++) {
      path[i] = points[i];
    }
    segment = 5;
    pathEvent = 0;
    speed = pathSpeed;
    accel = 0;
    mode = 1;
    elapsedTicks = 0;
    tickCarry = 0;
    // A segment runs between two points of five ints each.
    if (path.length >= 10)
    {
      // Shift the path so that it starts at the current position
      int shiftX = getAbsX() - path[0];
      int shiftY = getAbsY() - path[1];
      for (; offset < path.length; offset += 5)
      {
        path[offset] += shiftX;
        path[(offset + 1)] += shiftY;
      }
      setSegment(segment);
    }
    else
    {
      clearPath();
    }
  }
  
  public abstract void setPosition(int x, int y);
  
  /**
   * Returns every motion field to its idle value: no path, zero motion, segment and event -1;
   * relative selects view-relative coordinates.
   */
  public final void reset(boolean relative)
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
    setRelative(relative);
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
  
  public final void setVelocityX(int velocity)
  {
    // Setting a velocity drops any path but, unlike clearPath, keeps the other axis and the
    // accelerations.
    path = null;
    pathEvent = (this.segment = -1);
    velocityX = velocity;
  }
  
  public final void setVelocityY(int velocity)
  {
    path = null;
    pathEvent = (this.segment = -1);
    velocityY = velocity;
  }
  
  protected final void setSize(int w, int h)
  {
    height = h;
    width = w;
  }
  
  public final int getVelocityX()
  {
    return velocityX;
  }
  
  protected final void setBaseX(int x)
  {
    // For a relative object the stored base is the offset from the view, so getAbsX adds the view
    // back.
    if (!relative) {
      baseX = x;
    } else {
      baseX = (x - SpriteManager.getViewX());
    }
  }
  
  public final void setVelocity(int vx, int vy)
  {
    path = null;
    pathEvent = (this.segment = -1);
    velocityX = vx;
    velocityY = vy;
  }
  
  public final int getVelocityY()
  {
    return velocityY;
  }
  
  protected final void setBaseY(int y)
  {
    if (!relative) {
      baseY = y;
    } else {
      baseY = (y - SpriteManager.getViewY());
    }
  }
  
  public final void setAccel(int ax, int ay)
  {
    // Does not clear the path; while a path runs, advancePath restores the saved accelerations on
    // each update.
    accelX = ax;
    accelY = ay;
  }
  
  public final void clearPath()
  {
    // Does nothing without a path; with one, it also stops all velocity and acceleration.
    if (path != null)
    {
      velocityY = (this.velocityX = 0);
      accelY = (this.accelX = 0);
      pathEvent = (this.segment = -1);
      path = null;
      tickCarry = 0;
    }
  }
  
  public final void setAccelY(int ay)
  {
    accelY = ay;
  }
  
  // Offsets that round the position to the nearest whole screen pixel
  public final void computeOffsets()
  {
    long absX = getAbsX();
    int screenWidth = Settings.screenWidth;
    // Fraction of a pixel in 1/2880 parts; above half it pushes up to the next pixel, otherwise
    // back to the previous one, and is then converted back to position units. For example
    // screenWidth 480 and absX 480 give fraction 288, offset -288, and -480 in units, snapping to
    // 0.
    snapOffsetX = ((int)(absX * screenWidth * 2880L / 2304000L % 2880L));
    if (snapOffsetX > 1440) {
      snapOffsetX = (2880 - snapOffsetX);
    } else {
      snapOffsetX = (-snapOffsetX);
    }
    snapOffsetX = (snapOffsetX * 2304000 / screenWidth / 2880);
    long absY = getAbsY();
    int screenHeight = Settings.screenHeight;
    snapOffsetY = ((int)(absY * screenHeight * 2880L / 1382400L % 2880L));
    if (snapOffsetY > 1440) {
      snapOffsetY = (2880 - snapOffsetY);
    } else {
      snapOffsetY = (-snapOffsetY);
    }
    snapOffsetY = (snapOffsetY * 1382400 / screenHeight / 2880);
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
    // For a non-relative object the view position is subtracted from the stored base; for a
    // relative one the base already is that offset.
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
