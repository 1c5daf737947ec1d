/*
 * Checks SpriteManager's slot handling on a freshly booted world. Sprites are added with addLayer,
 * which returns their slot index. Removal only takes effect once flush runs after queueRemoval.
 * Reflection reaches TickScheduler's private computeState and its singleton so that contact states
 * can be read around a tick.
 */
package app.schedule;

import app.Game;
import app.engine.CityFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

/**
 * The world's slots as the tickers use them: removal, slot reuse, the dirty marks that FlagTracker
 * flushes, and the contact states that TickScheduler hands its phases within one tick.
 */
public class WorldTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    /**
     * The world from a fresh Game.boot, replaced before each test.
     */
    private SpriteManager world;

    @Before
    public void bootToTheTitle() throws Exception {
        world = Game.boot(saves.getRoot()).world;
    }

    /** A 10 x 10 box at (x, 0) in no group, added to the world; its slot index. */
    private int box(int x) {
        return world.addLayer(CityFactory.createSized(new short[0], 10, 10, x, 0, 0, null, false));
    }

    /**
     * queueRemoval only queues the index; the slot empties once flush runs.
     */
    private void remove(int index) {
        world.queueRemoval(index);
        world.flush();
    }

    @Test
    public void aFreedSlotLookedUpBeforeItIsReusedFindsTheNewSprite() {
        int index = box(0);
        remove(index);
        assertNull(world.getSprite(index));
        CityFactory next = CityFactory.createSized(new short[0], 10, 10, 0, 0, 0, null, false);
        // The freed slot is handed out again to the next sprite added.
        assertEquals(index, world.addLayer(next));
        assertSame(next, world.getSprite(index));
    }

    @Test
    public void aClearAllQueuedAfterOtherRemovalsStillClearsTheWorld() {
        world.queueRemoval(box(0));
        // Integer.MAX_VALUE is queued after an ordinary index; the test expects the flush to empty
        // sprites regardless of that order.
        world.queueRemoval(Integer.MAX_VALUE);
        world.flush();
        assertEquals(0, world.sprites.size());
    }

    @Test
    public void aChunkRemovedAfterItWasMarkedDirtyIsPassedOverByTheFlush() {
        int index = box(0);
        // There is no assertion; the test passes if flushDirty doesn't throw on a dirty index
        // whose sprite is already removed.
        FlagTracker.getInstance().markDirty(index);
        remove(index);
        FlagTracker.getInstance().flushDirty();
    }

    @Test
    public void aPairThatLosesAnObjectAfterItWasComputedEndsItsContactInTheSameTick() throws Exception {
        // computeState is static and private, so it is invoked with a null receiver after
        // setAccessible.
        Method computeState = TickScheduler.class.getDeclaredMethod("computeState", SpriteManager.class, int.class, int.class);
        computeState.setAccessible(true);
        Field instance = TickScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        int first = box(0);
        int second = box(2880);
        assertEquals("contact starts", 2, ((Integer) computeState.invoke(null, world, first, second)).intValue());
        ((TickScheduler) instance.get(null)).onTick(0L);
        assertEquals("contact lasts", 4, ((Integer) computeState.invoke(null, world, first, second)).intValue());
        // Disabling one sprite, with no tick in between, should end the contact.
        world.getSprite(second).disabled = true;
        assertEquals("contact ends", 3, ((Integer) computeState.invoke(null, world, first, second)).intValue());
    }
}
