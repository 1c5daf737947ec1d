package app;

import app.engine.AudioSettings;
import app.schedule.MainCanvas;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The in-game menu as a user meets it: Escape opens and closes it, and a click on each entry does
 * what MainCanvas.onButtonPressed says.
 */
public class MenuTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private MainCanvas canvas;

    @Before
    public void boot() throws Exception {
        canvas = Game.boot(saves.getRoot());
        Game.frames(5);
    }

    /** Entries, top to bottom: continue, sound, music, retry, new game, back. */
    private int[] openMenu() throws Exception {
        Game.escape();
        assertTrue(canvas.isMainMenuShown());
        int[] rows = Game.menuRows();
        assertEquals(6, rows.length);
        return rows;
    }

    @Test
    public void escapeOpensTheMenuAndClosesIt() throws Exception {
        openMenu();
        Game.escape();
        assertFalse(canvas.isMainMenuShown());
    }

    @Test
    public void continueClosesTheMenu() throws Exception {
        int[] rows = openMenu();
        Game.click(400, rows[0]);
        assertFalse(canvas.isMainMenuShown());
    }

    @Test
    public void slidersStepTheVolumesAndSaveThem() throws Exception {
        int[] rows = openMenu();
        int sound = AudioSettings.getSoundVolume();
        int music = AudioSettings.getMusicVolume();
        Game.click(400, rows[1]);
        Game.click(400, rows[2]);
        assertNotEquals(sound, AudioSettings.getSoundVolume());
        assertNotEquals(music, AudioSettings.getMusicVolume());

        int savedSound = AudioSettings.getSoundVolume();
        AudioSettings.setSoundVolume(sound);
        AudioSettings.load();
        assertEquals(savedSound, AudioSettings.getSoundVolume());
    }

    @Test
    public void retryAndNewGameReloadARoom() throws Exception {
        int[] rows = openMenu();
        Game.click(400, rows[3]);
        Game.frames(3);
        assertFalse(canvas.isMainMenuShown());

        rows = openMenu();
        Game.click(400, rows[4]);
        Game.frames(3);
        assertFalse(canvas.isMainMenuShown());
    }

    @Test
    public void backAsksFirstThenCancelClosesAndConfirmLeaves() throws Exception {
        int[] rows = openMenu();
        Game.click(400, rows[5]);
        // The dialog lies over the menu: its question, confirm and cancel stand between the menu's
        // first and last entries.
        int[] dialog = Game.menuRows();
        assertEquals(5, dialog.length);
        Game.click(400, dialog[3]);
        assertTrue(canvas.isMainMenuShown());

        Game.click(400, rows[5]);
        dialog = Game.menuRows();
        Game.click(400, dialog[2]);
        Thread loop = new Thread(canvas);
        loop.start();
        loop.join(2000L);
        assertFalse("the game loop ends when the player confirms leaving", loop.isAlive());
    }
}
