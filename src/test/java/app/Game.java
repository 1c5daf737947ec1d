package app;

import app.engine.CityFactory;
import app.schedule.MainCanvas;
import app.ui.Menu;
import platforms.Android.Display;
import platforms.Android.SolonGame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

/**
 * Boots the game headless, as SolonGame.main does but without the window, and drives it the way a
 * user does: frames of the game loop, mouse clicks in screen pixels, the Escape key.
 */
public final class Game {

    public static MainCanvas canvas;

    private Game() {
    }

    /**
     * Boots once per test JVM, then runs frames until the title (room 5) is shown; a later call makes
     * the same first request as the boot, so each test starts from the game's own routing.
     */
    public static MainCanvas boot(File saveFolder) throws Exception {
        // Set before the boot reads it, so each test's records land in its own temporary folder.
        System.setProperty("program.data", saveFolder.getPath());
        // The canvas is static, so later tests in the JVM share one running game and its state.
        if (canvas == null) {
            SolonGame.boot();
            canvas = MainCanvas.instance;
        } else {
            // The request needs a frame before the game acts on it.
            canvas.requestState(5);
            frames(1);
        }
        if (!waitForRoom(5, 100)) {
            throw new AssertionError("the loader moves on to the title");
        }
        frames(10);
        return canvas;
    }

    /** Runs n frames of about 33 ms, as the game thread does. */
    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            canvas.frame();
            Thread.sleep(33L);
        }
    }

    /** Runs frames until the canvas is in the room, at most the given count; true when it got there. */
    public static boolean waitForRoom(int room, int maxFrames) throws InterruptedException {
        // The room is checked before each frame, so a canvas already in the room runs none.
        for (int i = 0; i < maxFrames && canvas.currentRoom != room; i++) {
            frames(1);
        }
        return canvas.currentRoom == room;
    }

    /** The first live sprite of a type in the world, or null. */
    public static CityFactory firstOf(int type) {
        for (int i = 0; i < canvas.world.sprites.size(); i++) {
            CityFactory sprite = (CityFactory) canvas.world.sprites.elementAt(i);
            // The sprite list can hold null slots.
            if (sprite != null && sprite.hasType((short) type)) {
                return sprite;
            }
        }
        return null;
    }

    public static void click(int x, int y) throws InterruptedException {
        // Codes 1 then 4, a frame apart, so press and release fall in separate frames.
        canvas.queueInput(x, y, 1);
        frames(1);
        canvas.queueInput(x, y, 4);
        frames(1);
    }

    public static void escape() throws InterruptedException {
        // Code 0 at 0,0 is the Escape key.
        canvas.queueInput(0, 0, 0);
        frames(1);
    }

    public static BufferedImage image() {
        return Display.current.image;
    }

    /**
     * The centres of the entries of the menu on top, top to bottom, read off the rendered frame as a
     * user sees them: the menu is a white box in the middle of the screen, and each entry is a run of
     * rows with dark pixels inside it (thin frame lines and the title bar left out).
     */
    public static int[] menuRows() {
        Menu menu = (Menu) canvas.currentScreen();
        BufferedImage img = image();
        // The menu is centred on the screen.
        int left = (img.getWidth() - menu.getWidth()) / 2;
        int top = (img.getHeight() - menu.getHeight()) / 2;
        Vector rows = new Vector();
        int start = -1;
        for (int y = top + 1; y < top + menu.getHeight(); y++) {
            boolean ink = false;
            // The scan runs only while the pixel at left + 2 is light, so a row with a dark left
            // edge, such as a frame line or the title bar, shows no ink.
            for (int x = left + 2; x < left + menu.getWidth() - 2 && isLight(img.getRGB(left + 2, y)); x++) {
                ink |= !isLight(img.getRGB(x, y));
            }
            if (ink && start < 0) {
                start = y;
            } else if (!ink && start >= 0) {
                // Runs of 3 rows or fewer are left out; rows 100 to 109 end at y = 110 and give
                // centre 105.
                if (y - start > 3) {
                    rows.addElement(new Integer((start + y) / 2));
                }
                start = -1;
            }
        }
        int[] centres = new int[rows.size()];
        for (int i = 0; i < centres.length; i++) {
            centres[i] = ((Integer) rows.elementAt(i)).intValue();
        }
        return centres;
    }

    private static boolean isLight(int rgb) {
        // Blue, green and red must each be above 128; alpha is ignored.
        return (rgb & 0xff) > 128 && ((rgb >> 8) & 0xff) > 128 && ((rgb >> 16) & 0xff) > 128;
    }
}
