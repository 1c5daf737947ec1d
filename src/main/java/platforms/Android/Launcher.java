package platforms.Android;

/**
 * The host the canvas runs in.
 */
public interface Launcher
{
    /**
     * The back key, called on the game thread.
     */
    void back();

    /**
     * Leaves the program.
     */
    void quit();
}
