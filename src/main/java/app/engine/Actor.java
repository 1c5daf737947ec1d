package app.engine;

import app.schedule.SpriteManager;
import platforms.Android.Graphics;
import platforms.Android.SpriteView;
import platforms.text.Poolable;

/**
 * Pooled sprite body: screen-space size and position are cached here and kept in step with the
 * fixed-point base position held by PathAnimator.
 */
public final class Actor
  extends PathAnimator
  implements Poolable
{
  public SpriteView view;
  private int width;
  private int height;
  private LevelRenderer renderer;
  private int rotation;
  private boolean suppressOffsetUpdate = false;
  private int screenX = 0;
  private int screenY = 0;
  private boolean active = true;
  private int frameStamp = 0;
  
  /**
   * Tests against the cached screen-pixel rectangle, not base units; an inactive actor never
   * overlaps.
   */
  private boolean overlaps(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    return (isActive()) && (getY() + getHeight() > paramInt2) && (getY() < paramInt2 + paramInt4) && (getX() + getWidth() > paramInt1) && (getX() < paramInt1 + paramInt3);
  }
  
  /**
   * Compares base-unit rectangles; edges that only touch do not count, since every test is strict.
   */
  private boolean overlapsActor(Actor paramActor)
  {
    boolean bool = false;
    if ((active) && (paramActor.active))
    {
      int i = paramActor.getAbsX();
      int j = paramActor.getAbsY();
      int k = paramActor.getBaseWidth();
      int m = paramActor.getBaseHeight();
      int n = getAbsX();
      int i1 = getAbsY();
      int i2 = getBaseWidth();
      int i3 = getBaseHeight();
      if ((i3 + i1 > j) && (i1 < j + m) && (i2 + n > i) && (n < i + k)) {
        bool = true;
      }
    }
    return bool;
  }
  
  /**
   * Passing true to the scalers rounds up, so a nonzero base size never scales to a zero-pixel
   * box.
   */
  private void updateSize()
  {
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
  protected final void setDepth(int paramInt)
  {
    // Skips the superclass call when the rotation is unchanged.
    if (paramInt != getDepth()) {
      super.setDepth(paramInt);
    }
  }
  
  @Override
  public final void moveBy(int paramInt1, int paramInt2)
  {
    // Moves in base units, then recomputes the screen position from the local coordinates, so the
    // view and the cache always agree.
    setBaseX(getAbsX() + paramInt1);
    setBaseY(getAbsY() + paramInt2);
    paramInt1 = ScaleUtils.scaleWidth(getLocalX(), false);
    paramInt2 = ScaleUtils.scaleHeight(getLocalY(), false);
    screenX = paramInt1;
    screenY = paramInt2;
    if (hasView()) {
      view.setPosition(paramInt1, paramInt2);
    }
    // Records the SpriteManager change counter that was current when this actor last moved.
    frameStamp = SpriteManager.changeCount;
  }
  
  public final void setupWithRenderer(int paramInt1, int paramInt2, LevelRenderer paramLevelRenderer, boolean paramBoolean)
  {
    reset(paramBoolean);
    renderer = paramLevelRenderer;
    setSize(paramInt1, paramInt2);
    updateSize();
  }
  
  /**
   * Draws only when the actor's screen box meets the clip rectangle.
   */
  public final void paint(Graphics g)
  {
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
        int i = getAbsX();
        int j = getAbsY();
        setPosition(snapOffsetX + i, snapOffsetY + j);
        if (view != null) {
          view.paint();
        }
        if (renderer != null) {
          renderer.render(g);
        }
        // Restores the exact base position, so drawing never moves the actor for good.
        setPosition(i, j);
        suppressOffsetUpdate = false;
      }
    }
  }
  
  public final void setupWithView(SpriteView paramSpriteView, int paramInt1, int paramInt2, LevelRenderer paramLevelRenderer, boolean paramBoolean)
  {
    reset(paramBoolean);
    view = paramSpriteView;
    renderer = paramLevelRenderer;
    setSize(paramInt1, paramInt2);
    updateSize();
  }
  
  public final void setActive(boolean paramBoolean)
  {
    active = paramBoolean;
  }
  
  /**
   * With the flag set, a pixel test on both views runs after the box test passes; an actor without
   * a view then never collides.
   */
  public final boolean collidesWith(Actor paramActor, boolean paramBoolean)
  {
    boolean bool = false;
    if (!paramBoolean) {
      bool = overlapsActor(paramActor);
    } else if ((active) && (paramActor.active) && (view != null) && (paramActor.view != null))
    {
      if (overlapsActor(paramActor)) {
        bool = view.collidesWith(paramActor.view);
      }
    }
    return bool;
  }
  
  public final int getX()
  {
    return screenX;
  }
  
  public final void rotateTo(int paramInt)
  {
    if (hasView()) {
      view.setRotation(paramInt);
    }
    if (hasRenderer()) {
      renderer.applyRotation(paramInt);
    }
    // The stored size is swapped only when the rotation flag actually changes, so rotating twice
    // does not undo a needed swap.
    if (LevelRenderer.isRotated(paramInt) != LevelRenderer.isRotated(rotation))
    {
      setSize(getBaseHeight(), getBaseWidth());
      updateSize();
    }
    // Updated last, because the check above must compare against the old rotation.
    rotation = paramInt;
  }
  
  @Override
  public final void setPosition(int paramInt1, int paramInt2)
  {
    // Notes whether the base position is unchanged, so the rounding offsets are recomputed only on
    // a real move.
    int i = (paramInt1 == getAbsX()) && (paramInt2 == getAbsY()) ? 1 : 0;
    setBaseX(paramInt1);
    setBaseY(paramInt2);
    paramInt1 = ScaleUtils.scaleWidth(getLocalX(), false);
    paramInt2 = ScaleUtils.scaleHeight(getLocalY(), false);
    if (hasView()) {
      view.setPosition(paramInt1, paramInt2);
    }
    screenX = paramInt1;
    screenY = paramInt2;
    frameStamp = SpriteManager.changeCount;
    if ((!suppressOffsetUpdate) && (i == 0)) {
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
