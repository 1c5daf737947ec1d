package app.engine;

/**
 * Static integer and fixed-point helpers (units of 2880).
 */
public final class Clamp
{
  // Integer square root, rounded down
  public static final long sqrt(long value)
  {
    // The double root can be off by one for large values. Both loops correct it, so sqrt(15) is 3
    // and sqrt(16) is 4. value is expected to be 0 or more.
    long root = (long)Math.sqrt(value);
    while (root * root > value) {
      root -= 1L;
    }
    while ((root + 1L) * (root + 1L) <= value) {
      root += 1L;
    }
    return root;
  }
  
  /**
   * X of the point (x, y) turned by the angle in degrees about the origin.
   */
  public static final long rotateX(int x, int y, int degrees)
  {
    double radians = Math.toRadians(degrees);
    // rotateX(2880, 0, 90) is 0 and rotateY(2880, 0, 90) is 2880.
    return Math.round(x * Math.cos(radians) - y * Math.sin(radians));
  }
  
  public static final long rotateY(int x, int y, int degrees)
  {
    double radians = Math.toRadians(degrees);
    return Math.round(x * Math.sin(radians) + y * Math.cos(radians));
  }
  
  public static final long clamp(long value, long max)
  {
    // Only an upper bound; values below max pass unchanged.
    return value > max ? max : value;
  }
  
  // Fixed point to whole units, truncating
  public static final long limit(long value)
  {
    // 5760 gives 2 and 5000 gives 1. -5000 gives -1, since division truncates toward zero.
    return value / 2880L;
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
