/*
 * Each test boots headless to the title with its own temporary save folder, presses Escape to open
 * the in-game menu, and reads the entries' screen rows off the drawn frame with Game.menuRows. It
 * then clicks at x 400 on the wanted row. openMenu has to run before any click, because the row
 * centres only exist once the menu is drawn. Confirm dialogs are read the same way after the click
 * that opens them.
 */
package app;

import app.engine.AudioSettings;
import app.engine.SaveData;
import app.schedule.MainCanvas;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import platforms.Android.RecordStorage;

import static org.junit.Assert.*;

/**
 * The in-game menu as a user meets it: Escape opens and closes it, and a click on each entry does
 * what MainCanvas.onButtonPressed says.
 */
public class MenuTest {

    /**
     * Game.boot sets this folder as the program.data property, so each test gets a folder of its
     * own.
     */
    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private MainCanvas canvas;

    @Before
    public void boot() throws Exception {
        canvas = Game.boot(saves.getRoot());
    }

    /** Entries, top to bottom: continue, sound, music, new game, retry, restart, back. */
    private int[] openMenu() throws Exception {
        Game.escape();
        assertTrue(canvas.isMainMenuShown());
        int[] rows = Game.menuRows();
        // Seven rows tie the indices used below (0 continue to 6 back) to the drawn layout; if an
        // entry is added or removed, every index shifts.
        assertEquals(7, rows.length);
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
        // Game.menuRows centres the menu horizontally, so x 400 falls inside each entry.
        Game.click(400, rows[0]);
        assertFalse(canvas.isMainMenuShown());
    }

    @Test
    public void slidersStepTheVolumesAndSaveThem() throws Exception {
        int[] rows = openMenu();
        int sound = AudioSettings.getSoundVolume();
        int music = AudioSettings.getMusicVolume();
        // Only a change is checked, not its direction, so the test holds whichever way a click
        // steps a slider.
        Game.click(400, rows[1]);
        Game.click(400, rows[2]);
        assertNotEquals(sound, AudioSettings.getSoundVolume());
        assertNotEquals(music, AudioSettings.getMusicVolume());

        int savedSound = AudioSettings.getSoundVolume();
        // This puts the old volume back in memory, so only the stored value can bring savedSound
        // back through load.
        AudioSettings.setSoundVolume(sound);
        AudioSettings.load();
        assertEquals(savedSound, AudioSettings.getSoundVolume());
    }

    @Test
    public void retryAndRestartReloadARoom() throws Exception {
        int[] rows = openMenu();
        Game.click(400, rows[4]);
        Game.frames(3);
        assertFalse(canvas.isMainMenuShown());

        // The reload closed the menu, so it is opened again and its rows are read afresh.
        rows = openMenu();
        Game.click(400, rows[5]);
        Game.frames(3);
        assertFalse(canvas.isMainMenuShown());
    }

    @Test
    public void newGameAsksFirstThenConfirmClearsTheProgress() throws Exception {
        // This writes the record first, so that after cancel its presence shows nothing was
        // cleared.
        SaveData.saveProgress();
        int[] rows = openMenu();
        Game.click(400, rows[3]);
        int[] dialog = Game.menuRows();
        Game.click(400, dialog[2]);
        assertTrue("cancel goes back to the menu", canvas.isMainMenuShown());
        assertNotNull(RecordStorage.readRecord("PersistentVariablesRecord"));

        // Cancel returns to the same menu, so the rows read before are still valid.
        Game.click(400, rows[3]);
        dialog = Game.menuRows();
        Game.click(400, dialog[1]);
        assertNull("confirm clears the saved progress", RecordStorage.readRecord("PersistentVariablesRecord"));
        assertTrue("and restarts", Game.waitForRoom(2, 100));
    }

    @Test
    public void backAsksFirstThenCancelClosesAndConfirmLeaves() throws Exception {
        int[] rows = openMenu();
        Game.click(400, rows[6]);
        // The dialog: its question, confirm and cancel.
        int[] dialog = Game.menuRows();
        assertEquals(3, dialog.length);
        Game.click(400, dialog[2]);
        assertTrue(canvas.isMainMenuShown());

        Game.click(400, rows[6]);
        dialog = Game.menuRows();
        Game.click(400, dialog[1]);
        // Confirming leave should make the canvas's loop return; join waits at most 2000 ms, so
        // isAlive decides the outcome.
        Thread loop = new Thread(canvas);
        loop.start();
        loop.join(2000L);
        assertFalse("the game loop ends when the player confirms leaving", loop.isAlive());
    }
}
