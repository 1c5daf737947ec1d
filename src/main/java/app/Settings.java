package app;

import app.engine.TimeListener;
import app.schedule.TouchContext;
import platforms.Android.Display;
import platforms.Android.Graphics;
import platforms.Android.Launcher;
import platforms.Android.Screen;
import platforms.text.TextLayout;

import java.util.Vector;

/**
 * The canvas: the screen's size, the stack of screens over the world, the input queue and the
 * frame loop that updates, ticks and paints the game.
 */
public abstract class Settings implements Runnable {
    /**
     * Device size in pixels and density.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int dpi;

    /**
     * Text is drawn only down to maxY, moved by originX, originY.
     */
    public static int maxY;
    public static int originX = 0;
    public static int originY = 0;

    /**
     * Game state kept with the saved progress: flags holds 0 or 2880.
     */
    public static int flags = 0;
    public static int screenMode = 0;

    /**
     * 33 ms per frame gives about 30 frames a second.
     */
    private static final long FRAME_MILLIS = 33L;

    protected Launcher launcher;
    public Vector components = new Vector();
    protected final Object lock = new Object();
    protected boolean running = true;
    protected boolean paused = false;
    public int tickCount = 0;
    protected long frameStartMillis = System.currentTimeMillis();
    protected int frameCount = 0;

    /**
     * The game screen, created on the first room entry.
     */
    protected Screen currentScreen;

    /**
     * Receives the touches that no screen takes.
     */
    public TouchContext touch;

    /**
     * Bottom screen first. frame paints from index 0 upward, so the last element is drawn on top
     * and gets input first.
     */
    private final Vector screens = new Vector();
    /**
     * stop() may be called from another thread. volatile makes the run loop see the change at its
     * next check.
     */
    private volatile boolean stopped = false;

    /**
     * Pointer events queued by the window, three ints each: x, y, state (1 down, 2 drag, 4 up;
     * 0 is the back key).
     */
    private final Vector input = new Vector();

    protected Settings(Launcher launcher) {
        this.launcher = launcher;
        createControls();
    }

    public final void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public static void setScreenMode(int mode) {
        screenMode = mode;
    }

    /**
     * Paints the world.
     */
    public abstract void paintWorld(Graphics g);

    protected abstract void updateFrame();

    protected abstract void createControls();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void resetGame();

    protected boolean canContinue() {
        return this.running;
    }

    /**
     * Pushes a screen. A screen already on the stack is moved to the top, so it is never there
     * twice.
     */
    public final void setScreen(app.ui.Screen screen) {
        // Removing an absent screen does nothing, so the same call both pushes and raises.
        this.screens.removeElement(screen);
        this.screens.addElement(screen);
    }

    public final void popScreen() {
        if (this.screens.size() > 0) {
            this.screens.removeElementAt(this.screens.size() - 1);
        }
    }

    /**
     * The top screen, or null.
     */
    public final app.ui.Screen currentScreen() {
        return this.screens.size() == 0 ? null : (app.ui.Screen)this.screens.lastElement();
    }

    /**
     * Restarts the frame clock, so time spent in a blocking load or a pause is not ticked.
     */
    public final void restartFrameClock() {
        this.frameStartMillis = System.currentTimeMillis();
    }

    /**
     * Sets paused from running and wakes the loop waiting on lock; called inside lock.
     */
    protected final void refreshState() {
        // notifyAll needs the lock held, or Java throws IllegalMonitorStateException. That is why
        // callers must be inside lock.
        this.paused = !this.running;
        this.lock.notifyAll();
    }

    /**
     * Called at each room entry, once the old room is released: empties the text caches and the
     * stack of screens, which the new room builds again.
     */
    protected final void clearCache() {
        TextLayout.clearAllCaches();
        this.screens.removeAllElements();
    }

    /**
     * Ends the game thread after the frame it is in.
     */
    public final void stop() {
        this.stopped = true;
    }

    /**
     * Queues a pointer event or the back key (state 0) from any thread; the game thread handles it
     * at the start of the next frame.
     */
    public final void queueInput(int x, int y, int state) {
        synchronized (this.input) {
            this.input.addElement(new int[] {x, y, state});
        }
    }

    /**
     * Each event goes first to the top screen, then, if the screen does not take it, to the
     * world's touch handlers.
     */
    private void handleInput() {
        while (true) {
            int[] event;

            // The lock is held only while one event is taken, so the window thread can queue while
            // handlers run. Events are handled oldest first.
            synchronized (this.input) {
                if (this.input.size() == 0) {
                    return;
                }

                event = (int[])this.input.elementAt(0);
                this.input.removeElementAt(0);
            }

            // The back key never reaches the screens or the touch handlers.
            if (event[2] == 0) {
                this.launcher.back();
            } else {
                app.ui.Screen screen = this.currentScreen();

                // touch must be set before the first pointer event that no screen takes.
                if (screen == null || !screen.handlePointer(event[0], event[1], event[2])) {
                    this.touch.onTouch(event[0], event[1], event[2]);
                }
            }
        }
    }

    /**
     * One frame: input, update, a tick of every component with the milliseconds since the last
     * frame, then the world and the screens from the bottom up, shown in the window.
     */
    public final void frame() {
        this.handleInput();
        this.updateFrame();

        long now = System.currentTimeMillis();
        // This includes the sleep and any wait while paused. Without restartFrameClock, a 2000 ms
        // load would reach the components as one 2000 ms tick.
        long millis = now - this.frameStartMillis;
        this.frameStartMillis = now;

        for (int i = 0; i < this.components.size(); i++) {
            ((TimeListener)this.components.elementAt(i)).onTick(millis);
        }

        this.tickCount++;

        // Everything is painted into the shared buffer; flush and Display.refresh then show it.
        Graphics g = Screen.buffer;
        this.paintWorld(g);

        for (int i = 0; i < this.screens.size(); i++) {
            // The clip is reset before each screen so a clip left by the world or a lower screen
            // does not cut the next one.
            g.setClip(0, 0, screenWidth, screenHeight);
            ((app.ui.Screen)this.screens.elementAt(i)).paint(g);
        }

        g.flush();
        Display.refresh();
    }

    /**
     * The game thread: a frame about every FRAME_MILLIS, waiting on lock while paused.
     */
    public final void run() {
        // stopped is checked once per pass, so the frame in progress always completes.
        while (!this.stopped) {
            long start = System.currentTimeMillis();

            // frame runs inside lock, so a pause set under lock takes effect only between frames.
            synchronized (this.lock) {
                while (this.paused) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }

                this.frame();
            }

            // If a frame took 10 ms, the loop sleeps 23. If it took 40 ms, rest is -7 and the loop
            // still sleeps 1 ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);

            try {
                Thread.sleep(rest > 1L ? rest : 1L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
