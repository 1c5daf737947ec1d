package platforms.Android;

import app.Settings;
import app.engine.AudioSettings;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.schedule.MainCanvas;
import app.schedule.TouchContext;
import platforms.text.Engine;
import platforms.text.TextLayout;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Stand-in for the phone's host, over java.awt: it boots the game, shows the frame in a desktop
 * window of the phone's size, turns the mouse into the finger and Escape into the back key, and runs
 * the game thread.
 */
public final class SolonGame implements Launcher
{
    public static SolonGame instance;

    private Frame frame = null;

    private SolonGame ()
    {
    }

    public static void main(String[] args) throws IOException
    {
        // boot must come first: openWindow reads Settings.screenWidth and Display.current, and the
        // queued input needs MainCanvas.instance.
        boot();
        instance.openWindow();
        Thread game = new Thread(MainCanvas.instance, "game");
        // Closing the window ends the program; the game thread does not hold it open.
        game.setDaemon(true);
        game.start();
    }

    /**
     * Boots the game without a window, in the order of the start-up: screen, string table,
     * levels, scale, fonts, audio settings, canvas, touch, first room. The loop is not started.
     */
    public static void boot() throws IOException
    {
        instance = new SolonGame();
        // The window and the frame are fixed at 800 x 480 pixels, at 160 dpi.
        Settings.screenWidth = 800;
        Settings.screenHeight = 480;
        Settings.dpi = 160;
        Settings.maxY = Settings.screenHeight;
        // The Display installs itself as Display.current and sets Screen.buffer, so it must exist
        // before anything draws.
        new Display(Settings.screenWidth, Settings.screenHeight);

        Engine.loadTexts();
        SaveData.loadLevels();
        ScaleUtils.initScale();
        Engine.loadFonts();
        TextLayout.createInstances();

        AudioSettings.load();
        // Channel 0 takes the music volume and channel 1 the sound volume.
        Engine.setVolume(0, AudioSettings.getMusicVolume());
        Engine.setVolume(1, AudioSettings.getSoundVolume());

        MainCanvas.launch(instance);
        MainCanvas canvas = MainCanvas.instance;
        // The touch context needs canvas.world, so it can only be made after launch.
        canvas.touch = new TouchContext(canvas, canvas.world);
        canvas.components.addElement(canvas.touch);

        // The title (5): as ScriptApi.setLevel routes it, it goes through the loader room 0,
        // which loads its resources and then moves on to it.
        canvas.requestState(5);
    }

    private void openWindow()
    {
        Canvas view = new Canvas()
        {
            // This takes the same lock as Display.refresh, so the window never paints a frame that
            // is still being copied.
            public void paint(java.awt.Graphics g)
            {
                synchronized (Display.current.shown)
                {
                    g.drawImage(Display.current.shown, 0, 0, null);
                }
            }

            // AWT's default update clears the component before painting. Skipping that clear
            // avoids a blank flash on each repaint.
            public void update(java.awt.Graphics g)
            {
                paint(g);
            }
        };
        view.setPreferredSize(new Dimension(Settings.screenWidth, Settings.screenHeight));

        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Mouse events are queued on the AWT thread and handled by the game thread. Their
                // states 1, 2 and 4 are the down, drag and up of Screen.handlePointer.
                MainCanvas.instance.queueInput(e.getX(), e.getY(), 1);
            }

            public void mouseDragged(MouseEvent e)
            {
                MainCanvas.instance.queueInput(e.getX(), e.getY(), 2);
            }

            public void mouseReleased(MouseEvent e)
            {
                MainCanvas.instance.queueInput(e.getX(), e.getY(), 4);
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);

        view.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    // The back key is queued as state 0 at 0,0, kept apart from the pointer states
                    // 1, 2 and 4.
                    MainCanvas.instance.queueInput(0, 0, 0);
                }
            }
        });

        this.frame = new Frame();
        // The frame is a fixed-size image drawn at 0,0, so resizing would only add empty area.
        this.frame.setResizable(false);
        this.frame.add(view);
        this.frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                quit();
            }

            public void windowIconified(WindowEvent e)
            {
                MainCanvas.instance.onPause();
            }

            public void windowDeiconified(WindowEvent e)
            {
                MainCanvas.instance.onResume();
            }
        });
        // pack sizes the window to the view's preferred size, the phone's screen.
        this.frame.pack();
        // This is set before the game thread starts, so refresh begins copying frames from the
        // first one.
        Display.current.window = view;
        this.frame.setVisible(true);
        // Without the focus, key events and so Escape do not reach the view.
        view.requestFocus();
    }

    /**
     * Escape, on the game thread: it closes the main menu when it is shown and opens it otherwise.
     */
    public final void back()
    {
        if (MainCanvas.instance.isMainMenuShown())
        {
            MainCanvas.instance.requestSave();
        }
        else
        {
            MainCanvas.instance.openMainMenu();
        }
    }

    /**
     * Ends the game thread and closes the window; with the window gone the program ends.
     */
    public final void quit()
    {
        // The game thread is told to stop before the window goes away.
        MainCanvas.instance.stop();

        // frame is null when the game was booted without a window.
        if (this.frame != null)
        {
            this.frame.dispose();
        }
    }

    /**
     * Reads a resource from the class path.
     */
    public static byte[] loadResource(String path) throws IOException
    {
        // As with Class.getResourceAsStream, a path without a leading slash is resolved against
        // this class's package.
        InputStream in = SolonGame.class.getResourceAsStream(path);

        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;

            // With a non-empty buffer, read returns at least one byte or -1, so the loop ends only
            // at the end of the stream.
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }

            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The phone's host kept its own copy of the persistent variables; here the record store
     * already keeps them, so there is nothing to push.
     */
    public final void storeVariables(Hashtable variables, boolean cleared)
    {
    }

    public final void log(String message)
    {
        System.out.println(message);
    }

    public final void logError(String message)
    {
        System.err.println(message);
    }
}
