/*
 * Static scale factors and camera offsets convert between fixed-point position units and screen
 * pixels. initScale must run once Settings holds the screen size; before it, every scale and
 * multiply returns 0. The camera setters write into the shared cameraOffsets array.
 */
package app.engine;

import app.schedule.MainCanvas;
import app.Settings;
import platforms.Android.Screen;

// Positions use fixed-point units of 2880 per unit
public final class ScaleUtils
{
  private static int unitX = 0;
  private static int unitY = 0;
  public static long scaleX = 0L;
  public static long scaleY = 0L;
  public static int scaleMode = 0;
  public static boolean useScale = true;
  public static int viewWidth = 0;
  public static int viewHeight = 0;
  public static Screen camera = null;
  public static final int[] cameraOffsets;
  private static boolean initialized;
  public static int lastX;
  public static int lastY;
  public static int lastZ;
  public static String buildId;
  
  public static final int multiplyX(int pixels)
  {
    return unitX * pixels;
  }
  
  public static final int scaleWidth(int units, boolean roundUp)
  {
    if (roundUp) {
      // Adding 2879 before the truncating division biases the result upward.
      units += 2879;
    }
    return (int)(units * scaleX / 8294400L);
  }
  
  public static final void initScale()
  {
    // For screenWidth 480, unitX is 4800 and scaleX is 1728, so multiplyX(6) gives 28800 and
    // scaleWidth(28800, false) gives 28800*1728/8294400 = 6 back.
    unitX = (2304000 / Settings.screenWidth);
    unitY = (1382400 / Settings.screenHeight);
    scaleX = (Settings.screenWidth * 8294400L / 2304000L);
    scaleY = (Settings.screenHeight * 8294400L / 1382400L);
  }
  
  public static final void setCameraOffset(int x, int y)
  {
    if (camera == null)
    {
      // Without a camera only the first two entries are cleared.
      cameraOffsets[0] = 0;
      cameraOffsets[1] = 0;
    }
    else
    {
      cameraOffsets[0] = x;
      cameraOffsets[1] = y;
      // Converts through MainCanvas's per-axis factors into 2880-based units, then subtracts the
      // camera translation.
      cameraOffsets[0] = cameraOffsets[0] * 2880 / MainCanvas.unitX;
      cameraOffsets[1] = cameraOffsets[1] * 2880 / MainCanvas.unitY;
      cameraOffsets[0] -= camera.translateX;
      cameraOffsets[1] -= camera.translateY;
    }
  }
  
  private static final void setRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if (camera == null)
    {
      cameraOffsets[0] = 0;
      cameraOffsets[1] = 0;
    }
    else
    {
      cameraOffsets[0] = paramInt1;
      cameraOffsets[1] = paramInt2;
      cameraOffsets[2] = paramInt3;
      cameraOffsets[3] = paramInt4;
      cameraOffsets[0] += camera.translateX;
      cameraOffsets[1] += camera.translateY;
    }
  }
  
  public static final void setRectWithExtra(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Entries 4 and 5 are written even without a camera.
    setRect(paramInt1, paramInt2, paramInt3, paramInt4);
    cameraOffsets[4] = paramInt5;
    cameraOffsets[5] = paramInt6;
  }
  
  public static final int multiplyY(int pixels)
  {
    return unitY * pixels;
  }
  
  public static final int scaleHeight(int units, boolean roundUp)
  {
    if (roundUp) {
      units += 2879;
    }
    return (int)(units * scaleY / 8294400L);
  }
  
  public static final int remainderTicks(long value)
  {
    // The result is 0 to 2879 whatever the sign of value.
    return (int)(Math.abs(value) % 2880L);
  }
  
  public static final int roundTicks(long value)
  {
    // Rounds half away from zero to whole 2880 steps: 4320 gives 2, -4320 gives -2, and 1439 gives
    // 0.
    if (value > 0L) {
      value += 1440L;
    } else {
      value -= 1440L;
    }
    return (int)(value / 2880L);
  }
  
  public static int toDisplayPixels(int pixels)
  {
    // Rounds up for positive input: at dpi 240, 4 pixels give (640+239)/240 = 3.
    return (pixels * 160 + Settings.dpi - 1) / Settings.dpi;
  }
  
  static
  {
    cameraOffsets = new int[6];
    initialized = false;
    lastX = 0;
    lastY = 0;
    lastZ = 0;
    buildId = "YOUR_APP_ID";
  }
}
