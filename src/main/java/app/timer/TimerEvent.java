package app.timer;

/**
 * A pending timer of one object: type selects the action, stamp is the object's serial when the
 * timer was set, time the milliseconds left.
 */
public final class TimerEvent
{
  public int type;
  public int objectId;
  /**
   * A stamp that no longer matches the object's serial means another object now holds that slot.
   */
  public int stamp;
  public long time;
  public boolean flagged;
  
  public TimerEvent(int type, int objectId, int stamp, int time, boolean flagged)
  {
    this.type = type;
    this.objectId = objectId;
    this.stamp = stamp;
    this.time = time;
    this.flagged = flagged;
  }
}
