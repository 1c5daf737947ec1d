package app.engine;

import app.schedule.MainCanvas;
import app.schedule.SpriteManager;
import app.Stage;
import app.timer.TimerEvent;
import platforms.Android.SolonGame;
import platforms.text.Engine;

/**
 * Static bridge between scripts and the engine. The shared args array and result field mean calls
 * must not overlap.
 */
public final class ScriptApi
{
  static Object result;
  static int mode;
  private static final Object lock = new Object();
  private static final Object[] args = new Object[2];
  
  private ScriptApi() {}
  
  /**
   * mode 1 on the script runner; a result of 1 means true.
   */
  public static final boolean checkScript(String paramString)
  {
    args[0] = paramString;
    runScript(1, true);
    // runScript sets result to 0, so a run that never calls back reads as false instead of failing
    // the cast.
    return ((Integer)result).intValue() == 1;
  }
  
  public static void resetRoom()
  {
    MainCanvas.setScreenMode(0);
  }
  
  public static final void loadValue(int paramInt)
  {
    // Looks up the key with an "@1" suffix.
    args[0] = (SaveData.saveKeys[paramInt] + "@1");
    runScript(8, true);
    // Stores the value only when the callback set mode 1; otherwise the old value is kept. Floats
    // are scaled by 2880.
    if (mode == 1) {
      SaveData.saveValues[paramInt] = (int)((Float)result * 2880.0F);
    }
  }
  
  public static final void print(String paramString)
  {
    SolonGame.instance.log(paramString);
  }
  
  public static void stopEngine()
  {
    Engine.postCommand(5, 0, false);
  }
  
  /**
   * Plays a sound by its name from the string table.
   */
  public static void playSound(String paramString)
  {
    Engine.playSound(paramString);
  }
  
  public static final void printError(String paramString)
  {
    SolonGame.instance.logError(paramString);
  }
  
  public static void setSceneSize(int width, int height)
  {
    // Converts whole units to the fixed-point scale of 2880.
    MainCanvas.instance.sceneWidth = (width * 2880);
    MainCanvas.instance.sceneHeight = (height * 2880);
  }
  
  public static void setClearColor(int paramInt)
  {
    MainCanvas.instance.clearColor = paramInt;
  }
  
  public static void sendCommand(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    // The low 16 bits hold the first argument and the high bits hold the second.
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
    // mode 2 and result 0 are the defaults that stay if the callback does not respond.
    mode = 2;
    result = 0;
    Stage.execute(paramInt, args, new ScriptCallback(), paramBoolean);
  }
  
  public static void setActorAccelY(CityFactory paramSprite, int paramInt)
  {
    paramSprite.actor.setAccelY(paramInt);
  }
  
  public static void setActorAccel(CityFactory paramSprite, int paramInt1, int paramInt2)
  {
    paramSprite.actor.setAccel(paramInt1, paramInt2);
  }
  
  public static void setActorActive(CityFactory paramSprite, boolean paramBoolean)
  {
    paramSprite.actor.setActive(paramBoolean);
  }
  
  public static void setActorPath(CityFactory paramSprite, int[] paramArrayOfInt, int paramInt)
  {
    paramSprite.actor.setPath(paramArrayOfInt, paramInt);
  }
  
  public static void resetSpriteViewX(SpriteManager paramSpriteManager)
  {
    paramSpriteManager.resetViewX();
  }
  
  public static void removeSprite(SpriteManager paramSpriteManager, int paramInt)
  {
    paramSpriteManager.queueRemoval(paramInt);
    paramSpriteManager.markDirty(paramInt);
  }
  
  public static void stopAnimation(SpriteManager paramSpriteManager, CityFactory paramSprite, int paramInt)
  {
    paramSpriteManager.setAnimating(paramSprite, paramInt, false, false);
  }
  
  /**
   * Leaving the main room returns to the stored level. Levels 0 and 1 are entered directly; any
   * other level goes through the main room first.
   */
  public static void setLevel(int paramInt)
  {
    if (MainCanvas.instance.currentRoom == MainCanvas.mainRoom)
    {
      MainCanvas.instance.currentRoom = MainCanvas.instance.selectedLevel;
    }
    else
    {
      MainCanvas.instance.selectedLevel = paramInt;
      MainCanvas.instance.lastLevel = MainCanvas.instance.currentRoom;
      if (paramInt < 2) {
        MainCanvas.instance.currentRoom = paramInt;
      } else {
        MainCanvas.instance.currentRoom = MainCanvas.mainRoom;
      }
    }
    MainCanvas.instance.enterRoom(MainCanvas.instance.currentRoom);
  }
  
  public static void addTimerEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    MainCanvas.instance.pendingEvents.addElement(new TimerEvent(paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean));
  }
  
  public static void setSpriteDepth(SpriteManager paramSpriteManager, CityFactory paramSprite, int paramInt, boolean paramBoolean)
  {
    // Changes the order in front only when the depth actually changes.
    if (paramSprite.actor.getDepth() != paramInt)
    {
      paramSprite.actor.setDepth(paramInt);
      paramSpriteManager.setSpriteFront(paramSprite, paramBoolean);
    }
  }
  
  public static void setActorVelocityX(CityFactory paramSprite, int paramInt)
  {
    paramSprite.actor.setVelocityX(paramInt);
  }
  
  public static void setActorVelocityY(CityFactory paramSprite, int paramInt)
  {
    paramSprite.actor.setVelocityY(paramInt);
  }
  
  public static void setActorVelocity(CityFactory paramSprite, int paramInt1, int paramInt2)
  {
    paramSprite.actor.setVelocity(paramInt1, paramInt2);
  }
  
  public static void setActorY(CityFactory paramSprite, int paramInt)
  {
    // Clears the path first, or the next path step would overwrite this position.
    paramSprite.actor.clearPath();
    paramSprite.actor.setPosition(paramSprite.actor.getAbsX(), paramInt);
  }
  
  public static void rotateActor(CityFactory paramSprite, int paramInt)
  {
    paramSprite.actor.rotateTo(paramInt);
  }
  
  public static void resetSpriteViewY(SpriteManager paramSpriteManager)
  {
    paramSpriteManager.resetViewY();
  }
  
  public static void setActorX(CityFactory paramSprite, int paramInt)
  {
    paramSprite.actor.clearPath();
    paramSprite.actor.setPosition(paramInt, paramSprite.actor.getAbsY());
  }
  
  public static void setActorPosition(CityFactory paramSprite, int paramInt1, int paramInt2)
  {
    paramSprite.actor.clearPath();
    paramSprite.actor.setPosition(paramInt1, paramInt2);
  }
  
  public static void playAnimation(SpriteManager paramSpriteManager, CityFactory paramSprite, int paramInt, boolean paramBoolean)
  {
    paramSpriteManager.setAnimating(paramSprite, paramInt, true, paramBoolean);
  }
}
