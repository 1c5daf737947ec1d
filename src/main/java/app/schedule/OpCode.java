package app.schedule;

/**
 * The OpCode table: only the one member a line of SlotScheduler writes
 * (updateLevelState stores OP_nop before it raises the level). Nothing reads it.
 */
public final class OpCode {

    /**
     * Written only and never read, so its value has no effect.
     */
    public static int OP_nop;
}
