/*
 * Each test boots to the title with a fresh save folder and enters room 3 through the play button
 * in play(). It then runs frames and queues input, and finds sprites by type with Game.firstOf: 20
 * the player, 46 an obstacle, 50 the retry button. Saved data is read through SaveData.saveValues,
 * where index 0 is the best score and index 3 the play count, and SaveData.counters[8] holds the
 * current game's score.
 */
package app;

import app.engine.AudioSettings;
import app.engine.CityFactory;
import app.engine.SaveData;
import app.schedule.MainCanvas;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;

import static org.junit.Assert.*;

/**
 * A game as a user plays it, by clicks on the 800 x 480 screen: the title, the level, a jump, the
 * level's moving objects, the crash that ends it, and the retry.
 */
public class PlayTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private MainCanvas canvas;

    @Before
    public void bootToTheTitle() throws Exception {
        canvas = Game.boot(saves.getRoot());
    }

    private void play() throws Exception {
        // Click (400, 226) hits the title's play button; theTitleIsDrawn checks that this pixel
        // differs from the background.
        Game.click(400, 226);
        assertTrue("the title's play button starts the level", Game.waitForRoom(3, 100));
    }

    /** Runs the level with no input until the crash brings up the score panel's retry button. */
    private void playUntilTheCrash() throws Exception {
        // The loop stops when the retry button appears; at most 1500 frames of about 33 ms each
        // bound the wait.
        for (int i = 0; i < 1500 && Game.firstOf(50) == null; i++) {
            Game.frames(1);
        }
        assertNotNull("the score panel offers a retry", Game.firstOf(50));
    }

    private int y(CityFactory sprite) {
        // Positions are absolute actor coordinates, where a smaller y is higher on screen.
        return sprite.actor.getAbsY();
    }

    private int x(CityFactory sprite) {
        return sprite.actor.getAbsX();
    }

    @Test
    public void theTitleIsDrawn() throws Exception {
        Game.frames(2);
        BufferedImage frame = Game.image();
        assertNotEquals("the play button stands out of the background",
                frame.getRGB(20, 100), frame.getRGB(400, 226));
    }

    @Test
    public void theTitleLeadsIntoTheLevelAndCountsThePlay() throws Exception {
        int plays = SaveData.saveValues[3];
        play();
        // A single play adds 2880 to saveValues[3].
        assertEquals(plays + 2880, SaveData.saveValues[3]);
    }

    @Test
    public void aPressOnTheLeftControlMakesThePlayerJump() throws Exception {
        play();
        Game.frames(5);
        CityFactory player = Game.firstOf(20);
        int before = y(player);
        // Kind 1 presses the lower-left control and kind 4 releases it, the same pair Game.click
        // uses; the release stops the hold from carrying into later frames.
        canvas.queueInput(87, 432, 1);
        Game.frames(6);
        assertTrue("the player rises", y(player) < before);
        canvas.queueInput(87, 432, 4);
        Game.frames(1);
    }

    @Test
    public void theLevelsTimersBringObstaclesThatScroll() throws Exception {
        play();
        CityFactory crate = null;
        // The loop runs until a level timer has spawned a type-46 sprite, giving up after 200
        // frames.
        for (int i = 0; i < 200 && crate == null; i++) {
            Game.frames(1);
            crate = Game.firstOf(46);
        }
        assertNotNull("a timer brought an obstacle", crate);
        int before = x(crate);
        Game.frames(3);
        assertTrue("the obstacle scrolls left", x(crate) < before);
    }

    @Test
    public void aCrashEndsTheLevelAndRetryPlaysItAgain() throws Exception {
        play();
        playUntilTheCrash();
        // After the crash, Settings.flags holds exactly 2880.
        assertEquals("the crash ends the game", 2880, Settings.flags);
        assertTrue("the best score is at least this game's", SaveData.saveValues[0] >= SaveData.counters[8]);

        int plays = SaveData.saveValues[3];
        // Click (547, 342) hits the retry button; as a level room, room 3 is reached through
        // loader room 0.
        Game.click(547, 342);
        assertTrue(Game.waitForRoom(0, 50));
        assertTrue(Game.waitForRoom(3, 200));
        assertEquals(plays + 2880, SaveData.saveValues[3]);
    }

    @Test
    public void theBestScorePlaysAndVolumesAreFoundAgainAtTheNextStart() throws Exception {
        play();
        playUntilTheCrash();
        int best = SaveData.saveValues[0];
        assertTrue(best > 0);
        Game.click(547, 342);
        assertTrue("retry passes the loader room, which writes the record", Game.waitForRoom(0, 50));
        // The play count is taken in the loader room, after the record is written and before room
        // 3 starts.
        int plays = SaveData.saveValues[3];
        assertTrue(Game.waitForRoom(3, 200));
        Game.escape();
        // Clicking rows[1] steps the sound slider, which also saves it, before the volume is read.
        Game.click(400, Game.menuRows()[1]);
        int sound = AudioSettings.getSoundVolume();

        // What the next start reads back (SolonGame.boot: SaveData.loadLevels, AudioSettings.load).
        SaveData.saveValues[0] = 0;
        // Each value is cleared or changed in memory, so the checks below pass only if loadLevels
        // and load restore them from storage.
        SaveData.saveValues[3] = 0;
        AudioSettings.setSoundVolume(100 - sound);
        SaveData.loadLevels();
        AudioSettings.load();
        assertEquals(best, SaveData.saveValues[0]);
        assertEquals(plays, SaveData.saveValues[3]);
        assertEquals(sound, AudioSettings.getSoundVolume());
    }
}
