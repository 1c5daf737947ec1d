package app.timer;

/**
 * A pending timer of one object: type selects the action, stamp is the object's serial when the
 * timer was set, time the milliseconds left.
 */
public final class TimerEvent
{
  public int type;
  public int objectId;
  public int stamp;
  public long time;
  public boolean flagged;
  
  public TimerEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    type = paramInt1;
    objectId = paramInt2;
    stamp = paramInt3;
    time = paramInt4;
    flagged = paramBoolean;
  }
}
