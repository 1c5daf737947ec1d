package app.timer;

import app.Game;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The timer queue's order: the earliest event is next, a re-scheduled timer moves rather than
 * doubles, and a tick takes its length off every remaining time.
 */
public class TimerQueueTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private TimerQueue queue;

    @Before
    public void boot() throws Exception {
        Game.boot(saves.getRoot());
        queue = TimerQueue.getInstance();
        // Each test starts from an empty queue, so the expected times come only from the events
        // added here.
        queue.clear();
    }

    @Test
    public void theEarliestEventIsNext() {
        queue.addEvent(new TimerEvent(3, -1, 0, 300, false));
        // Only this event is flagged, so 100 is both the earliest time and the earliest flagged
        // time.
        queue.addEvent(new TimerEvent(4, -1, 0, 100, true));
        queue.addEvent(new TimerEvent(5, -1, 0, 200, false));
        assertEquals(100L, queue.nextEventTime());
        assertEquals(100L, queue.peekFlaggedTime());
    }

    @Test
    public void reschedulingATimerMovesIt() {
        queue.addEvent(new TimerEvent(3, -1, 7, 100, false));
        // This event repeats the first and third arguments of the one before and replaces it. The
        // 100 entry is gone, so 500 is next.
        queue.addEvent(new TimerEvent(3, -1, 7, 500, false));
        assertEquals(500L, queue.nextEventTime());
    }

    /** The events name no live object (ids past the world's end), so firing one only drops it. */
    @Test
    public void aTickFiresWhatIsDueAndShortensTheRest() {
        queue.addEvent(new TimerEvent(3, 1000, 0, 50, false));
        queue.addEvent(new TimerEvent(3, 1001, 0, 300, false));
        // A tick of 100 fires the event at 50 and leaves 300 - 100 = 200 on the other.
        queue.onTick(100L);
        assertEquals(200L, queue.nextEventTime());
    }

    @Test
    public void anEmptyQueueReportsNoTime() {
        // Long.MAX_VALUE means no pending event for either query.
        assertEquals(Long.MAX_VALUE, queue.nextEventTime());
        assertEquals(Long.MAX_VALUE, queue.peekFlaggedTime());
    }
}
