package app.engine;

/**
 * The soft-key command: a label shown by a Menu. The command kind its callers pass (2 back,
 * 7 exit, 8 item) is not kept: the CommandListener tells commands apart by identity.
 */
public final class Command {

    public final String label;

    /**
     * type is not stored, so commands with equal labels remain distinct objects.
     */
    public Command(String label, int type) {
        this.label = label;
    }
}
