package app.engine;

/**
 * The soft-key command: a label shown by a Menu and a command kind (2 back,
 * 7 exit, 8 item). The GameEventListener tells commands apart by identity.
 */
public final class LayoutListener {

    public final String label;
    public final int type;

    public LayoutListener(String label, int type) {
        this.label = label;
        this.type = type;
    }
}
