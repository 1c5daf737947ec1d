package app.engine;

/**
 * Static integer and fixed-point helpers (units of 2880).
 */
public final class Clamp
{
  // Integer square root, rounded down
  public static final long sqrt(long paramLong)
  {
    long l = (long)Math.sqrt(paramLong);
    while (l * l > paramLong) {
      l -= 1L;
    }
    while ((l + 1L) * (l + 1L) <= paramLong) {
      l += 1L;
    }
    return l;
  }
  
  /**
   * X of the point (x, y) turned by the angle in degrees about the origin.
   */
  public static final long rotateX(int paramInt1, int paramInt2, int paramInt3)
  {
    double d = Math.toRadians(paramInt3);
    return Math.round(paramInt1 * Math.cos(d) - paramInt2 * Math.sin(d));
  }
  
  public static final long rotateY(int paramInt1, int paramInt2, int paramInt3)
  {
    double d = Math.toRadians(paramInt3);
    return Math.round(paramInt1 * Math.sin(d) + paramInt2 * Math.cos(d));
  }
  
  public static final long clamp(long paramLong1, long paramLong2)
  {
    return paramLong1 > paramLong2 ? paramLong2 : paramLong1;
  }
  
  // Fixed point to whole units, truncating
  public static final long limit(long paramLong)
  {
    return paramLong / 2880L;
  }
  
  /**
   * With maxValue, the rest velocity: callers stop an object with (minValue(), -maxValue()).
   */
  public static final long minValue()
  {
    return 0L;
  }
  
  public static final long maxValue()
  {
    return 0L;
  }
}
