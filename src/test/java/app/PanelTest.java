package app;

import app.engine.CityFactory;
import app.schedule.MainCanvas;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Room 2's panel, by clicks: its second box opens the type-71 panel, whose close box (type 72) and
 * entries (types 73-75, 77) are group-70 buttons.
 */
public class PanelTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private MainCanvas canvas;

    @Before
    public void bootToRoomTwo() throws Exception {
        canvas = Game.boot(saves.getRoot());
        // Up to 200 frames, since room 2 is entered through loader room 0.
        canvas.requestState(2);
        assertTrue(Game.waitForRoom(2, 200));
        Game.frames(5);
    }

    /** Clicks the middle of the first live sprite of the type, in screen pixels. */
    private void clickOn(int type) throws Exception {
        CityFactory sprite = Game.firstOf(type);
        // The sprite's centre, scaled down to the screen pixels that click takes.
        Game.click((sprite.actor.getAbsX() + sprite.actor.getBaseWidth() / 2) / 2880,
                (sprite.actor.getAbsY() + sprite.actor.getBaseHeight() / 2) / 2880);
        Game.frames(2);
    }

    @Test
    public void theSecondBoxOpensThePanelAndItsCloseBoxClosesIt() throws Exception {
        assertNull(Game.firstOf(71));
        // 300,200 is where the second box lies on the screen.
        Game.click(300, 200);
        Game.frames(2);
        assertNotNull("the box opens the panel", Game.firstOf(71));
        clickOn(72);
        assertNull("the close box closes the panel", Game.firstOf(71));
        assertNull(Game.firstOf(73));
    }

    @Test
    public void anEntryOfThePanelPlaysItsSound() throws Exception {
        Game.click(300, 200);
        Game.frames(2);
        // Cleared so that only this click's sound can match.
        platforms.text.Engine.lastSound = null;
        clickOn(74);
        assertEquals(platforms.text.Engine.texts[157], platforms.text.Engine.lastSound);
        assertNotNull("an entry leaves the panel open", Game.firstOf(71));
    }
}
