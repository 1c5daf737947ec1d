package app.engine;

import app.Game;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A sprite's actor as the scenes drive it: paths that lead nowhere, and the rotation of its vector
 * items.
 */
public class ActorTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    @Before
    public void bootToTheTitle() throws Exception {
        Game.boot(saves.getRoot());
    }

    /** A 20 x 10 sprite at (2880, 0) with the given vector items, or none. */
    private static Actor actor(int[] items) {
        return CityFactory.createSized(new short[0], 20, 10, 2880, 0, 0, items, false).actor;
    }

    @Test
    public void aPathAtSpeedZeroIsDroppedAndTheActorStays() {
        Actor actor = actor(null);
        // The path has more than one point, so only its speed of 0 can make setPath drop it; the
        // actor then keeps its starting x of 2880.
        actor.setPath(new int[] {0, 0, 1000000, 0, -1, 28800, 0, 1000000, 0, -1}, 0);
        actor.update(33L);
        assertEquals(2880, actor.getAbsX());
    }

    @Test
    public void aPathOfOnePointIsDroppedAndTheActorStays() {
        Actor actor = actor(null);
        // A nonzero speed with only one point gives nothing to move toward, so the path is dropped
        // and x stays 2880.
        actor.setPath(new int[] {0, 0, 0, 0, -1}, 86400);
        actor.update(33L);
        assertEquals(2880, actor.getAbsX());
    }

    @Test
    public void anActorWithALinkItemTurns() {
        Actor actor = actor(new int[] {3});
        actor.rotateTo(5);
        // Expects the base width to be the sprite's height of 10 times 2880, not its width of 20.
        assertEquals(10 * 2880, actor.getBaseWidth());
    }
}
