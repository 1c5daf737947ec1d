package app.engine;

/**
 * The command listener: a Menu hands it the soft-key command that was chosen.
 */
public interface CommandListener {

    /**
     * The command passed is the instance the Menu holds, so compare by identity.
     */
    void onGameEvent(Command command);
}
