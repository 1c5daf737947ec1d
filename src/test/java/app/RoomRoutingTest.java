package app;

import app.schedule.MainCanvas;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Vector;

import static org.junit.Assert.*;

/**
 * The room routing of ScriptApi.setLevel and MainCanvas.enterRoom: rooms 2 and up are entered
 * through the loader room 0, rooms below 2 directly, and an unknown room falls back to room 2.
 */
public class RoomRoutingTest {

    @Rule
    public TemporaryFolder saves = new TemporaryFolder();

    private MainCanvas canvas;

    @Before
    public void bootToTheTitle() throws Exception {
        canvas = Game.boot(saves.getRoot());
    }

    /** The rooms the canvas passes through after the request, in order, until it stays in one. */
    private Vector roomsAfter(int request) throws Exception {
        Vector rooms = new Vector();
        canvas.requestState(request);
        // Always 100 frames, and only changes are kept, so the last element is where the canvas
        // settled.
        for (int i = 0; i < 100; i++) {
            Game.frames(1);
            Integer room = new Integer(canvas.currentRoom);
            if (rooms.isEmpty() || !rooms.lastElement().equals(room)) {
                rooms.addElement(room);
            }
        }
        return rooms;
    }

    @Test
    public void aLevelIsEnteredThroughTheLoaderRoom() throws Exception {
        Vector rooms = roomsAfter(3);
        // Room 3 is reached only after the loader room 0.
        assertEquals("[0, 3]", rooms.toString());
        assertEquals(3, canvas.selectedLevel);
    }

    @Test
    public void roomOneIsEnteredDirectly() throws Exception {
        // Room 1 is below 2, so no loader room comes first.
        assertEquals("[1]", roomsAfter(1).toString());
    }

    @Test
    public void anUnknownRoomFallsBackToRoomTwo() throws Exception {
        Vector rooms = roomsAfter(7);
        // Only the final room is checked, whatever rooms came before it.
        assertEquals(new Integer(2), rooms.lastElement());
    }
}
