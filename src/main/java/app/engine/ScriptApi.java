/*
 * Static entry points for scripts: some run a request through Stage.execute, the rest forward to
 * an Actor, a SpriteManager, MainCanvas or Engine. The script requests share the static args array
 * and the static result and mode, so every request overwrites the previous one and result must be
 * read before the next. The actor wrappers reach the Actor through the sprite's actor field and
 * convert nothing, so their values are in the actor's own fixed-point units.
 */
package app.engine;

import app.schedule.MainCanvas;
import app.schedule.SpriteManager;
import app.Stage;
import app.timer.TimerEvent;
import platforms.Android.SolonGame;
import platforms.text.Engine;

public final class ScriptApi
{
  /**
   * runScript resets it to Integer 0, and the boolean queries read it as an Integer, so a request
   * that leaves it unchanged reads as false.
   */
  static Object result;
  static int mode;
  private static final Object lock = new Object();
  private static final Object[] args = new Object[2];
  
  private ScriptApi() {}
  
  public static final boolean checkScript(String paramString)
  {
    args[0] = paramString;
    // The first int passed on to Stage.execute selects the request: 0 for a named script, 1 and 2
    // for yes/no queries, and 8 to load a value.
    runScript(1, true);
    return ((Integer)result).intValue() == 1;
  }
  
  public static void resetRoom()
  {
    MainCanvas.setScreenMode(0);
  }
  
  public static final void loadValue(int paramInt)
  {
    args[0] = (SaveData.saveKeys[paramInt] + "@1");
    runScript(8, true);
    // The result is read as a Float only when mode ends up 1, since runScript leaves it at 2; it
    // is stored times 2880, so 1.5 becomes 4320.
    if (mode == 1) {
      SaveData.saveValues[paramInt] = (int)((Float)result * 2880.0F);
    }
  }
  
  public static final void print(String message)
  {
    SolonGame.instance.log(message);
  }
  
  public static void stopEngine()
  {
    Engine.postCommand(5, 0, false);
  }
  
  /**
   * Plays a sound by its name from the string table.
   */
  public static void playSound(String name)
  {
    Engine.playSound(name);
  }
  
  public static final void printError(String message)
  {
    SolonGame.instance.logError(message);
  }
  
  public static void setSceneSize(int width, int height)
  {
    MainCanvas.instance.sceneWidth = (width * 2880);
    MainCanvas.instance.sceneHeight = (height * 2880);
  }
  
  public static void setClearColor(int color)
  {
    MainCanvas.instance.clearColor = color;
  }
  
  public static void sendCommand(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    // Packs paramInt2 into the high 16 bits: 3 and 2 give 3 | 131072 = 131075, so paramInt1 must
    // fit in 16 bits to keep the two apart.
    Engine.postEvent(paramInt1 | paramInt2 << 16, paramInt3, paramBoolean, 0);
  }
  
  public static final void runNamedScript(String paramString)
  {
    args[0] = paramString;
    runScript(0, false);
  }
  
  public static final boolean queryScriptFlag(String paramString)
  {
    args[0] = paramString;
    runScript(2, true);
    return ((Integer)result).intValue() == 1;
  }
  
  private static void runScript(int paramInt, boolean paramBoolean)
  {
    // Set before execute, so a request that changes neither leaves mode 2 and result 0.
    mode = 2;
    result = 0;
    Stage.execute(paramInt, args, new ScriptCallback(), paramBoolean);
  }
  
  public static void setActorAccelY(CityFactory sprite, int accel)
  {
    sprite.actor.setAccelY(accel);
  }
  
  public static void setActorAccel(CityFactory sprite, int ax, int ay)
  {
    sprite.actor.setAccel(ax, ay);
  }
  
  public static void setActorActive(CityFactory sprite, boolean active)
  {
    sprite.actor.setActive(active);
  }
  
  public static void setActorPath(CityFactory sprite, int[] path, int speed)
  {
    sprite.actor.setPath(path, speed);
  }
  
  public static void resetSpriteViewX(SpriteManager manager)
  {
    manager.resetViewX();
  }
  
  public static void removeSprite(SpriteManager manager, int id)
  {
    manager.queueRemoval(id);
    manager.markDirty(id);
  }
  
  public static void stopAnimation(SpriteManager manager, CityFactory sprite, int animation)
  {
    manager.setAnimating(sprite, animation, false, false);
  }
  
  public static void setLevel(int level)
  {
    // From the main room the level argument is ignored and the stored selection is entered;
    // elsewhere the level is stored, and levels below 2 are entered directly while higher ones go
    // through the main room. For example setLevel(5) from room 1 enters the main room with
    // selectedLevel 5, and the next call from there enters 5.
    if (MainCanvas.instance.currentRoom == MainCanvas.mainRoom)
    {
      MainCanvas.instance.currentRoom = MainCanvas.instance.selectedLevel;
    }
    else
    {
      MainCanvas.instance.selectedLevel = level;
      MainCanvas.instance.lastLevel = MainCanvas.instance.currentRoom;
      if (level < 2) {
        MainCanvas.instance.currentRoom = level;
      } else {
        MainCanvas.instance.currentRoom = MainCanvas.mainRoom;
      }
    }
    MainCanvas.instance.enterRoom(MainCanvas.instance.currentRoom);
  }
  
  public static void addTimerEvent(int type, int objectId, int stamp, int time, boolean flagged)
  {
    MainCanvas.instance.pendingEvents.addElement(new TimerEvent(type, objectId, stamp, time, flagged));
  }
  
  public static void setSpriteDepth(SpriteManager manager, CityFactory sprite, int depth, boolean toFront)
  {
    // Changes the order in front only when the depth actually changes.
    if (sprite.actor.getDepth() != depth)
    {
      sprite.actor.setDepth(depth);
      manager.setSpriteFront(sprite, toFront);
    }
  }
  
  public static void setActorVelocityX(CityFactory sprite, int velocity)
  {
    sprite.actor.setVelocityX(velocity);
  }
  
  public static void setActorVelocityY(CityFactory sprite, int velocity)
  {
    sprite.actor.setVelocityY(velocity);
  }
  
  public static void setActorVelocity(CityFactory sprite, int vx, int vy)
  {
    sprite.actor.setVelocity(vx, vy);
  }
  
  public static void setActorY(CityFactory sprite, int y)
  {
    // The path is cleared first; otherwise the next update would put the actor back at its segment
    // start.
    sprite.actor.clearPath();
    sprite.actor.setPosition(sprite.actor.getAbsX(), y);
  }
  
  public static void rotateActor(CityFactory sprite, int code)
  {
    sprite.actor.rotateTo(code);
  }
  
  public static void resetSpriteViewY(SpriteManager manager)
  {
    manager.resetViewY();
  }
  
  public static void setActorX(CityFactory sprite, int x)
  {
    sprite.actor.clearPath();
    sprite.actor.setPosition(x, sprite.actor.getAbsY());
  }
  
  public static void setActorPosition(CityFactory sprite, int x, int y)
  {
    sprite.actor.clearPath();
    sprite.actor.setPosition(x, y);
  }
  
  public static void playAnimation(SpriteManager manager, CityFactory sprite, int animation, boolean force)
  {
    // Same call as stopAnimation but with true as the third argument; force passes through
    // unchanged.
    manager.setAnimating(sprite, animation, true, force);
  }
}
