package app.engine;

/**
 * The callback handed to Stage.execute. The stand-in Stage never calls back, so ScriptApi keeps its
 * defaults for mode and result.
 */
public final class ScriptCallback {}
