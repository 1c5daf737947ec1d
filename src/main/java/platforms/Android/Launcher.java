package platforms.Android;

/**
 * Stand-in for the phone's host as the canvas calls it.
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
