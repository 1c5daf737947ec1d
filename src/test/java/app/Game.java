package app;

import app.schedule.MainCanvas;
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
     * Boots once per test JVM; a later call makes the same first request as the boot (the title), so
     * each test starts from the game's own routing.
     */
    public static MainCanvas boot(File saveFolder) throws Exception {
        System.setProperty("program.data", saveFolder.getPath());
        if (canvas == null) {
            SolonGame.boot();
            canvas = MainCanvas.instance;
        } else {
            canvas.requestState(5);
        }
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
        for (int i = 0; i < maxFrames && canvas.currentRoom != room; i++) {
            frames(1);
        }
        return canvas.currentRoom == room;
    }

    public static void click(int x, int y) throws InterruptedException {
        canvas.queueInput(x, y, 1);
        frames(1);
        canvas.queueInput(x, y, 4);
        frames(1);
    }

    public static void escape() throws InterruptedException {
        canvas.queueInput(0, 0, 0);
        frames(1);
    }

    public static BufferedImage image() {
        return Display.current.image;
    }

    /**
     * The centres of the text lines of the white menu box in the middle of the screen, top to bottom,
     * read off the rendered frame: runs of rows with dark pixels near the centre line, thin frame lines
     * left out. The box is the run of rows around the middle that hold a light pixel.
     */
    public static int[] menuRows() {
        BufferedImage img = image();
        int x = img.getWidth() / 2;
        int top = img.getHeight() / 2;
        while (top > 0 && hasLight(img, x, top - 1)) {
            top--;
        }
        int bottom = img.getHeight() / 2;
        while (bottom < img.getHeight() - 1 && hasLight(img, x, bottom + 1)) {
            bottom++;
        }
        Vector rows = new Vector();
        int start = -1;
        for (int y = top; y <= bottom + 1; y++) {
            boolean ink = false;
            for (int dx = -15; dx <= 15 && y <= bottom; dx++) {
                ink |= !isLight(img.getRGB(x + dx, y));
            }
            if (ink && start < 0) {
                start = y;
            } else if (!ink && start >= 0) {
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

    private static boolean hasLight(BufferedImage img, int x, int y) {
        for (int dx = -38; dx <= 38; dx++) {
            if (isLight(img.getRGB(x + dx, y))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLight(int rgb) {
        return (rgb & 0xff) > 128 && ((rgb >> 8) & 0xff) > 128 && ((rgb >> 16) & 0xff) > 128;
    }
}
