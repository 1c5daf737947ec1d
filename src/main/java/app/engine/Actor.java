/*
 * Actor is a pooled sprite that adds drawing and collision to the motion of PathAnimator.
 * setPosition and moveBy store the base position, convert the view-local position to screen pixels
 * with ScaleUtils, move the optional SpriteView and record SpriteManager.changeCount. paint culls
 * against the clip rectangle and draws the view and then the optional LevelRenderer, shifting to a
 * pixel-snapped position while drawing when snap offsets are set. Collision compares boxes in
 * position units, with an optional pixel test through the views. A setup method must run before
 * use, and reset clears everything so the pool can reuse the actor.
 */
package app.engine;

import app.schedule.SpriteManager;
import platforms.Android.Graphics;
import platforms.Android.SpriteView;
import platforms.text.Poolable;

public final class Actor
  extends PathAnimator
  implements Poolable
{
  /**
   * May be null, for example after setupWithRenderer, so every use is null-checked.
   */
  public SpriteView view;
  /**
   * Pixel size from updateSize, used only by the clip test in overlaps; the unscaled size stays in
   * PathAnimator.
   */
  private int width;
  private int height;
  private LevelRenderer renderer;
  private int rotation;
  /**
   * Set while paint moves the actor to its snapped position and back, so those two setPosition
   * calls leave the snap offsets as they were.
   */
  private boolean suppressOffsetUpdate = false;
  /**
   * Last computed screen pixel position, returned by getX and getY.
   */
  private int screenX = 0;
  private int screenY = 0;
  private boolean active = true;
  /**
   * Copy of SpriteManager.changeCount taken on each setPosition and moveBy.
   */
  private int frameStamp = 0;
  
  /**
   * Rectangle test in screen pixels with strict comparisons, so a box that only touches an edge of
   * the clip does not count; an inactive actor never overlaps.
   */
  private boolean overlaps(int x, int y, int w, int h)
  {
    return (isActive()) && (getY() + getHeight() > y) && (getY() < y + h) && (getX() + getWidth() > x) && (getX() < x + w);
  }
  
  /**
   * Same strict box test as overlaps, but in position units with absolute coordinates and unscaled
   * sizes, and both actors must be active.
   */
  private boolean overlapsActor(Actor other)
  {
    boolean overlap = false;
    if ((active) && (other.active))
    {
      int otherX = other.getAbsX();
      int otherY = other.getAbsY();
      int otherWidth = other.getBaseWidth();
      int otherHeight = other.getBaseHeight();
      int ownX = getAbsX();
      int ownY = getAbsY();
      int ownWidth = getBaseWidth();
      int ownHeight = getBaseHeight();
      if ((ownHeight + ownY > otherY) && (ownY < otherY + otherHeight) && (ownWidth + ownX > otherX) && (ownX < otherX + otherWidth)) {
        overlap = true;
      }
    }
    return overlap;
  }
  
  private void updateSize()
  {
    // Passes roundUp so the scaled size is biased upward instead of plainly truncated.
    width = ScaleUtils.scaleWidth(getBaseWidth(), true);
    height = ScaleUtils.scaleHeight(getBaseHeight(), true);
  }
  
  private int getHeight()
  {
    return height;
  }
  
  private int getWidth()
  {
    return width;
  }
  
  private boolean isActive()
  {
    return active;
  }
  
  private boolean hasView()
  {
    return view != null;
  }
  
  private boolean hasRenderer()
  {
    return renderer != null;
  }
  
  @Override
  public final void reset()
  {
    // reset(false) leaves the pooled actor with non-relative coordinates, no path and no motion
    // before the fields kept here are cleared.
    reset(false);
    renderer = null;
    height = 0;
    width = 0;
    active = true;
    view = null;
    screenX = 0;
    screenY = 0;
    rotation = 0;
    frameStamp = 0;
    suppressOffsetUpdate = false;
  }
  
  @Override
  protected final void setDepth(int depth)
  {
    // Skips the superclass call when the depth is unchanged.
    if (depth != getDepth()) {
      super.setDepth(depth);
    }
  }
  
  @Override
  public final void moveBy(int paramInt1, int paramInt2)
  {
    // Adds the deltas to the absolute position; setBaseX converts back to a view offset for
    // relative actors. Unlike setPosition, this does not call computeOffsets.
    setBaseX(getAbsX() + paramInt1);
    setBaseY(getAbsY() + paramInt2);
    paramInt1 = ScaleUtils.scaleWidth(getLocalX(), false);
    paramInt2 = ScaleUtils.scaleHeight(getLocalY(), false);
    screenX = paramInt1;
    screenY = paramInt2;
    if (hasView()) {
      view.setPosition(paramInt1, paramInt2);
    }
    frameStamp = SpriteManager.changeCount;
  }
  
  public final void setupWithRenderer(int baseWidth, int baseHeight, LevelRenderer renderer, boolean relative)
  {
    // reset comes first because it zeroes the base size, and updateSize must follow setSize
    // because it reads that size.
    reset(relative);
    this.renderer = renderer;
    setSize(baseWidth, baseHeight);
    updateSize();
  }
  
  public final void paint(Graphics g)
  {
    // Nothing is drawn unless the actor is active and overlaps the clip rectangle.
    if (overlaps(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight())) {
      if ((snapOffsetX == 0) && (snapOffsetY == 0))
      {
        if (view != null) {
          view.paint();
        }
        if (renderer != null) {
          renderer.render(g);
        }
      }
      else
      {
        // Draw at the pixel-snapped position, then restore without firing offset updates
        suppressOffsetUpdate = true;
        int absX = getAbsX();
        int absY = getAbsY();
        // For example absX 1000 with snapOffsetX -40 draws at 960, and the setPosition below moves
        // it back to 1000.
        setPosition(snapOffsetX + absX, snapOffsetY + absY);
        if (view != null) {
          view.paint();
        }
        if (renderer != null) {
          renderer.render(g);
        }
        setPosition(absX, absY);
        suppressOffsetUpdate = false;
      }
    }
  }
  
  public final void setupWithView(SpriteView view, int baseWidth, int baseHeight, LevelRenderer renderer, boolean relative)
  {
    reset(relative);
    this.view = view;
    this.renderer = renderer;
    setSize(baseWidth, baseHeight);
    updateSize();
  }
  
  public final void setActive(boolean active)
  {
    this.active = active;
  }
  
  /**
   * Without pixelTest only the boxes are compared; with it both actors need a view, and the view
   * test runs only when the boxes overlap.
   */
  public final boolean collidesWith(Actor other, boolean pixelTest)
  {
    boolean collides = false;
    if (!pixelTest) {
      collides = overlapsActor(other);
    } else if ((active) && (other.active) && (view != null) && (other.view != null))
    {
      if (overlapsActor(other)) {
        collides = view.collidesWith(other.view);
      }
    }
    return collides;
  }
  
  public final int getX()
  {
    return screenX;
  }
  
  public final void rotateTo(int code)
  {
    if (hasView()) {
      view.setRotation(code);
    }
    if (hasRenderer()) {
      renderer.applyRotation(code);
    }
    // Width and height are swapped only when LevelRenderer.isRotated differs between the old and
    // new code, so moving between two codes that both report rotated keeps the size.
    if (LevelRenderer.isRotated(code) != LevelRenderer.isRotated(rotation))
    {
      setSize(getBaseHeight(), getBaseWidth());
      updateSize();
    }
    // Updated last, because the check above must compare against the old rotation.
    rotation = code;
  }
  
  @Override
  public final void setPosition(int x, int y)
  {
    // Computed before setBaseX, since afterwards getAbsX already returns the new position.
    int unchanged = (x == getAbsX()) && (y == getAbsY()) ? 1 : 0;
    setBaseX(x);
    setBaseY(y);
    x = ScaleUtils.scaleWidth(getLocalX(), false);
    y = ScaleUtils.scaleHeight(getLocalY(), false);
    if (hasView()) {
      view.setPosition(x, y);
    }
    screenX = x;
    screenY = y;
    frameStamp = SpriteManager.changeCount;
    // Offsets are recomputed only for a real move made outside paint.
    if ((!suppressOffsetUpdate) && (unchanged == 0)) {
      computeOffsets();
    }
  }
  
  public final int getY()
  {
    return screenY;
  }
  
  public final void refresh()
  {
    if (view != null) {
      view.refresh();
    }
  }
}
