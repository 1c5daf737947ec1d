package app;

import app.engine.ScriptCallback;

/**
 * Stand-in for the host's script runner, which this desktop back end does not have: a request runs
 * nothing and the callback is never called, so the caller keeps its default answer.
 */
public final class Stage
{
  /**
   * No argument is read and the callback is never called.
   */
  public static void execute(int paramInt, Object[] paramArrayOfObject, ScriptCallback paramScriptCallback, boolean paramBoolean) {}
}
