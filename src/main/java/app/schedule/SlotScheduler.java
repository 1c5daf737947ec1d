/*
 * Places, removes and re-states scene objects for one slot at a time, using static handlers that
 * pass context through shared cursor fields in SaveData rather than through parameters. Each
 * static handler stores the caller's currentSlot, otherSlot and currentGroup, points currentSlot
 * at its argument, and writes those three back before a normal return. Nested spawn blocks also
 * swap parentSlot, so the spawner becomes the parent of each new object while that object is
 * current. Handlers read and write per-slot integer maps such as bossStates, puzzleStates and
 * trackStates, and they walk SpriteManager.entryLists while raising and lowering the matching
 * groupUseCounts entry. Layout pickers call TimeUtils.rollTicks, then read TimeUtils.rolledTicks
 * to choose a placement routine, so each roll must come directly before its read; positions and
 * state values are mostly multiples of 2880.
 */
package app.schedule;

import app.Settings;
import app.engine.CityFactory;
import app.engine.Clamp;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;
import platforms.text.Engine;

/**
 * Only one SlotScheduler may be constructed per loaded class. instance is set once and never
 * cleared in this class, and a second construction throws after assigning its own fields. The
 * handlers are static and work on MainCanvas.instance.world, not on the world stored by the
 * constructor.
 */
public final class SlotScheduler {

    private static SlotScheduler instance = null;
    private SpriteManager world;
    private MainCanvas canvas;

    // =========================================================================
    //  CONSTRUCTOR
    // =========================================================================
    public SlotScheduler(MainCanvas canvas, SpriteManager world) {
        this.world = world;
        this.canvas = canvas;
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        } else {
            instance = this;
        }
    }

    // =========================================================================
    //  REMOVAL AND PLACEMENT HANDLERS
    //  Each handler makes its argument the current object while it runs and
    //  restores SaveData.currentSlot, SaveData.otherSlot and SaveData.currentGroup
    //  before it returns.
    // =========================================================================

    // -------------------------------------------------------------------------
    //  Queues the removal of the given object and every object in entry list 70.
    // -------------------------------------------------------------------------
    public static final void removeWithGroup70(int slot) {
        // world is read from MainCanvas.instance once per call and reused for the slot and for
        // every list entry below. A reassignment of MainCanvas.instance.world during a removal
        // does not affect the rest of this walk.
        SpriteManager world = MainCanvas.instance.world;
        // The caller's three cursor values are held in locals and written back at the end. A
        // caller that is itself walking a list therefore sees its own otherSlot again after this
        // call returns.
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        // removeSprite receives the slot through currentSlot, so the object named by the argument
        // is handled before any member of entry list 70.
        SaveData.currentSlot = slot;
        ScriptApi.removeSprite(world, SaveData.currentSlot);
        IntList portList = SpriteManager.entryLists[70];
        // The count is raised only while the list is walked and lowered afterwards, and the clamp
        // keeps it from dropping below zero. There is no finally block, so if a removal throws,
        // the count stays raised and the saved SaveData fields are not restored.
        SpriteManager.groupUseCounts[70]++;

        for (int i = 0; i < portList.size; i++) {
            // Slots holding -1 are skipped. size is reread on every pass, so entries added to
            // this list object during the walk are also visited.
            if (portList.items[i] != -1) {
                // The target id is also left in otherSlot during the call. The original value is
                // put back at the end.
                SaveData.otherSlot = portList.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        // This decrement and the clamp below pair with the increment before the loop. Keep all
        // three together whenever the walk is edited.
        SpriteManager.groupUseCounts[70]--;
        if (SpriteManager.groupUseCounts[70] < 0) {
            SpriteManager.groupUseCounts[70] = 0;
        }

        // Only currentSlot and otherSlot were written directly by this method, and both go back to
        // the values captured on entry.
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        // currentGroup is never assigned here. Restoring it undoes any change made by the calls
        // above.
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Sets counter 13 and save value 1 to 2880.
    // -------------------------------------------------------------------------
    public static final void updateFixedBodies(int slot) {
        // No world lookup is needed. Only two fixed indices are written and neither depends on the
        // slot, so every slot argument gives the same result.
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // Counter 13 and saveValues[1] receive the same 2880. updateFixedBaseline writes 2880 to
        // counter 14 and saveValues[2] in the same way.
        SaveData.counters[13] = 2880;
        SaveData.saveValues[1] = 2880;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Queues the removal of the given object, the active entries of its camera and item
    //  tables and the objects in entry lists 80 and 83, then processes entry
    //  lists 20, 51 and 19.
    // -------------------------------------------------------------------------
    public static final void refreshPlanetaryBodies(int slot) {
        // One world reference serves all seven walks below, including the getSprite lookups made
        // for lists 20 and 19.
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // The slot is passed to removeSprite first. Its cameraStates and itemStates tables are
        // still read under the same id after that call.
        ScriptApi.removeSprite(world, SaveData.currentSlot);

        IntList list;
        int i;
        // otherBefore is captured after the first removeSprite call. Each table walk leaves
        // otherSlot on its last active id until it is reset from this copy.
        int otherBefore = SaveData.otherSlot;
        // The table is looked up under the slot argument and must be a non-null IdTable, or the
        // cast or lock() throws.
        IdTable table = (IdTable)SaveData.cameraStates.get(SaveData.currentSlot);
        // lock and unlock bracket the walk. unlock is not in a finally block, so a removal that
        // throws leaves the table locked.
        table.lock();

        // size() is called on every pass and indices whose isActive is false are skipped, so
        // getSlotId is read only for live entries.
        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.otherSlot = table.getSlotId(i);
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        table.unlock();
        // otherSlot goes back to its pre-table value so that each table starts from the same state.
        SaveData.otherSlot = otherBefore;
        // itemStates is looked up under the same slot and cast to IdTable, so it must also hold a
        // non-null table.
        table = (IdTable)SaveData.itemStates.get(SaveData.currentSlot);
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.otherSlot = table.getSlotId(i);
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        table.unlock();
        SaveData.otherSlot = otherBefore;
        // Lists 80 and 83 follow the same pattern: bump the use count, skip -1 slots, pass each
        // live id to removeSprite, then lower and clamp the count.
        list = SpriteManager.entryLists[80];
        SpriteManager.groupUseCounts[80]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[80]--;
        if (SpriteManager.groupUseCounts[80] < 0) {
            SpriteManager.groupUseCounts[80] = 0;
        }

        list = SpriteManager.entryLists[83];
        SpriteManager.groupUseCounts[83]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[83]--;
        if (SpriteManager.groupUseCounts[83] < 0) {
            SpriteManager.groupUseCounts[83] = 0;
        }

        // These three lists run after all removals, in the order 20, 51, 19.
        list = SpriteManager.entryLists[20];
        SpriteManager.groupUseCounts[20]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                // currentSprite is not restored. After this method it holds the last object looked
                // up here, or it is unchanged if lists 20 and 19 have no live entries.
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                // Every live list-20 object gets stopAnimation with 4, using the same world that
                // served the removals.
                ScriptApi.stopAnimation(world, SaveData.currentSprite, 4);
            }
        }

        SpriteManager.groupUseCounts[20]--;
        if (SpriteManager.groupUseCounts[20] < 0) {
            SpriteManager.groupUseCounts[20] = 0;
        }

        list = SpriteManager.entryLists[51];
        SpriteManager.groupUseCounts[51]++;

        // List 51 is walked between the animation pass and the timer pass. slideSlotLeft has
        // therefore set its velocities before any list-19 timer is added.
        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                // slideSlotLeft makes the entry current, sets its x velocity to -288000 and
                // restores the cursors. otherSlot still holds this entry when the loop continues.
                slideSlotLeft(SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[51]--;
        if (SpriteManager.groupUseCounts[51] < 0) {
            SpriteManager.groupUseCounts[51] = 0;
        }

        list = SpriteManager.entryLists[19];
        SpriteManager.groupUseCounts[19]++;

        // For each live list-19 object, a timer event with id 5 is added. It is keyed by the entry
        // id and the sprite's serial, with 2000 and false as the last two arguments.
        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                // If getSprite yields null, reading serial throws.
                ScriptApi.addTimerEvent(5, SaveData.otherSlot, SaveData.currentSprite.serial, 2000, false);
            }
        }

        SpriteManager.groupUseCounts[19]--;
        if (SpriteManager.groupUseCounts[19] < 0) {
            SpriteManager.groupUseCounts[19] = 0;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Sets counter 14 and save value 2 to 2880.
    // -------------------------------------------------------------------------
    public static final void updateFixedBaseline(int slot) {
        // This has the same shape as updateFixedBodies, using counter 14 and saveValues[2]. The
        // slot argument again has no effect on what is written.
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        SaveData.counters[14] = 2880;
        SaveData.saveValues[2] = 2880;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Queues the removal of the given object, the active entries of its puzzle and event
    //  tables and the objects in entry list 88, then processes entry lists
    //  20, 51 and 19.
    // -------------------------------------------------------------------------
    public static final void refreshOuterPlanets(int slot) {
        // Mirrors refreshPlanetaryBodies. puzzleStates and eventStates replace the camera and item
        // tables, and list 88 replaces lists 80 and 83. The closing passes over lists 20, 51 and
        // 19 are identical.
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        ScriptApi.removeSprite(world, SaveData.currentSlot);

        IntList portList;
        int i;
        int otherBefore = SaveData.otherSlot;
        // puzzleStates must map this slot to a non-null IdTable, or the cast or lock() throws
        // before any table entry is removed.
        IdTable table = (IdTable)SaveData.puzzleStates.get(SaveData.currentSlot);
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.otherSlot = table.getSlotId(i);
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        table.unlock();
        SaveData.otherSlot = otherBefore;
        // eventTable is a separate local, but it follows the same lock, walk, unlock and otherSlot
        // reset as the puzzle table above it.
        IdTable eventTable = (IdTable)SaveData.eventStates.get(SaveData.currentSlot);
        eventTable.lock();

        for (i = 0; i < eventTable.size(); i++) {
            if (eventTable.isActive(i)) {
                SaveData.otherSlot = eventTable.getSlotId(i);
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        eventTable.unlock();
        SaveData.otherSlot = otherBefore;
        // Besides the two tables and the slot itself, list 88 is the only entry list whose members
        // are removed in this handler.
        portList = SpriteManager.entryLists[88];
        SpriteManager.groupUseCounts[88]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[88]--;
        if (SpriteManager.groupUseCounts[88] < 0) {
            SpriteManager.groupUseCounts[88] = 0;
        }

        // From here the three trailing walks match refreshPlanetaryBodies: animation 4 on list 20,
        // slideSlotLeft on list 51, and timer event 5 on list 19.
        portList = SpriteManager.entryLists[20];
        SpriteManager.groupUseCounts[20]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                ScriptApi.stopAnimation(world, SaveData.currentSprite, 4);
            }
        }

        SpriteManager.groupUseCounts[20]--;
        if (SpriteManager.groupUseCounts[20] < 0) {
            SpriteManager.groupUseCounts[20] = 0;
        }

        portList = SpriteManager.entryLists[51];
        SpriteManager.groupUseCounts[51]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                slideSlotLeft(SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[51]--;
        if (SpriteManager.groupUseCounts[51] < 0) {
            SpriteManager.groupUseCounts[51] = 0;
        }

        portList = SpriteManager.entryLists[19];
        SpriteManager.groupUseCounts[19]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                ScriptApi.addTimerEvent(5, SaveData.otherSlot, SaveData.currentSprite.serial, 2000, false);
            }
        }

        SpriteManager.groupUseCounts[19]--;
        if (SpriteManager.groupUseCounts[19] < 0) {
            SpriteManager.groupUseCounts[19] = 0;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Queues the removal of every object in entry lists 9 and 4.
    // -------------------------------------------------------------------------
    public static final void removeGroups9And4(int slot) {
        // Unlike the other removal handlers, this one never passes the slot argument itself to
        // removeSprite. Only the entries of lists 9 and 4 are passed.
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        IntList portList = SpriteManager.entryLists[9];
        SpriteManager.groupUseCounts[9]++;

        int i;
        // i is declared once and shared by both loops. Each for header resets it to 0.
        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[9]--;
        if (SpriteManager.groupUseCounts[9] < 0) {
            SpriteManager.groupUseCounts[9] = 0;
        }

        // List 4 is walked only after list 9 has been fully processed and its use count lowered.
        portList = SpriteManager.entryLists[4];
        SpriteManager.groupUseCounts[4]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.otherSlot = portList.items[i];
                ScriptApi.removeSprite(world, SaveData.otherSlot);
            }
        }

        SpriteManager.groupUseCounts[4]--;
        if (SpriteManager.groupUseCounts[4] < 0) {
            SpriteManager.groupUseCounts[4] = 0;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Creates objects 95 and 94 centred horizontally; their heights depend
    //  on whether Settings.flags is set.
    // -------------------------------------------------------------------------
    public static final void placeTypes95And94(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        int created;
        int prevCurrent;
        int prevLast;
        // Settings.flags selects one of two height pairs. A non-zero value places objects 95 and
        // 94 at y 1036800 and 1267200, and zero places them at 576000 and 950400. x uses the same
        // formula in both branches.
        if (Settings.flags != 0L) {
            // Every spawnSprite is followed by the same bracket. parentSlot takes the current object and
            // currentSlot takes the new one, and both are put back after placement. Meanwhile
            // setActorPosition, the size getters and any scheduler called inside see the new object as
            // current and its creator in parentSlot.
            created = SceneManager.spawnSprite(95, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
            // prevCurrent and prevLast capture the pair before it is swapped. The restore after
            // placement returns currentSlot to the slot argument and parentSlot to the caller's
            // value.
            prevCurrent = SaveData.currentSlot;
            prevLast = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = created;
            // x is 1152000 minus half the sprite width, which centres the object on 1152000. Width
            // 400000 gives 1152000 - 400000 * 2880 / 5760 = 952000. The width is read after
            // currentSlot points at the new object.
            ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 1036800);
            SaveData.currentSlot = prevCurrent;
            SaveData.parentSlot = prevLast;
            created = SceneManager.spawnSprite(94, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
            prevCurrent = SaveData.currentSlot;
            prevLast = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = created;
            // Object 94 uses the same centred x as object 95. Only y differs.
            ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 1267200);
            // spawnBurst runs while object 94 is current, before currentSlot is restored.
            spawnBurst(SaveData.currentSlot);
            SaveData.currentSlot = prevCurrent;
            SaveData.parentSlot = prevLast;
        } else {
            created = SceneManager.spawnSprite(95, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
            prevCurrent = SaveData.currentSlot;
            prevLast = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = created;
            // In the flags == 0 branch, object 95 sits at y 576000 with the same centred x.
            ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 576000);
            SaveData.currentSlot = prevCurrent;
            SaveData.parentSlot = prevLast;
            created = SceneManager.spawnSprite(94, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
            prevCurrent = SaveData.currentSlot;
            prevLast = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = created;
            ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), 950400);
            // spawnBurst is called in this branch too while object 94 is current, so in both
            // branches the burst is built around object 94.
            spawnBurst(SaveData.currentSlot);
            SaveData.currentSlot = prevCurrent;
            SaveData.parentSlot = prevLast;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  Makes the given object current and creates and places the objects of
    //  tables 100 to 106 and 110. The last three are placed relative to the
    //  object created just before them, which stays current until the end.
    // -------------------------------------------------------------------------
    public static final void refreshTwilight(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // placeType97Row runs with the slot argument before any object is created.
        placeType97Row(slot, 2880L);
        // The first object 103 goes to the fixed point 230400, 288000 and is mirrored while
        // current. The second is positioned from its own width.
        int created = SceneManager.spawnSprite(103, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int prevCurrent = SaveData.currentSlot;
        int prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 230400, 288000);
        // mirrorType103 mirrors the first object 103 while it is current.
        mirrorType103(SaveData.currentSlot);
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(103, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // x is 2304000 minus the sprite width minus 518400, which puts the right edge at 1785600.
        // Width 100000 gives 1685600.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(2304000L - TimeUtils.spriteWidth(world, SaveData.currentSlot) - 518400L), 86400);
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        // Unlike the SceneManager objects, an object built by CityFactory also becomes otherSlot
        // while it is placed. otherSlot is put back afterwards.
        created = world.addLayer(CityFactory.create(SaveData.tileSets[15], 104, 2, 301, 135, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        int prevOther = SaveData.otherSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        SaveData.otherSlot = created;
        // The first CityFactory object is placed at the fixed point 28800, 28800. Its size does
        // not enter the position.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 28800, 28800);
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        SaveData.otherSlot = prevOther;
        created = SceneManager.spawnSprite(102, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // Each of the four objects 102 has y = 987840 minus its own height, so each bottom edge
        // rests on 987840. A height of 100000 gives 887840.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 0, (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(102, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // x here is the width minus 2880, and the next two objects use twice and three times that
        // amount. With width 100000 the four objects 102 land at 0, 97120, 194240 and 291360, each
        // overlapping the previous by 2880.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(102, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // (width - 2880) * 5760 / 2880 is formed in long and is exactly twice width - 2880,
        // because the product is divisible by 2880 before the divide.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L) * 5760L / 2880L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(102, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L) * 8640L / 2880L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(101, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // The three objects 101 share y = 921600 minus their height, which is 66240 less than the
        // bottom line used for the objects 102.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 0, (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 921600L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(101, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // width * 4320 / 2880 is one and a half widths, truncated. Width 100001 gives 150001, so x
        // = 2153999.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(2304000L - TimeUtils.spriteWidth(world, SaveData.currentSlot) * 4320L / 2880L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 921600L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(101, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // x is 2304000 minus half the width plus 57600. Width 100000 gives 2304000 - 50000 + 57600
        // = 2311600.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(2304000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L + 57600L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 921600L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        // A second CityFactory object (tile set 18, type 98) gets the same extra otherSlot save
        // and restore as the first.
        created = world.addLayer(CityFactory.create(SaveData.tileSets[18], 98, 2, 195, 252, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        prevOther = SaveData.otherSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        SaveData.otherSlot = created;
        // x centres the object on 1152000 and shifts it 28800 left, and y puts its bottom edge on
        // 987840. Width 200000 and height 300000 give 1023200 and 687840.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L - 28800L), (int)(987840L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        SaveData.otherSlot = prevOther;
        created = SceneManager.spawnSprite(100, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // Both objects 100 rest their bottom edges on 987840. The first sits at x 86400, and the
        // second has its right edge 86400 in from 2304000.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 86400, (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        // mirrorType100 mirrors the first object 100 while it is current.
        mirrorType100(SaveData.currentSlot);
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        created = SceneManager.spawnSprite(100, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(2304000L - TimeUtils.spriteWidth(world, SaveData.currentSlot) - 86400L), (int)(0L - TimeUtils.spriteHeight(world, SaveData.currentSlot) + 987840L));
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        // This runs after currentSlot has been restored, so it receives the slot argument rather than
        // a created object.
        placeTypes99And114(SaveData.currentSlot);
        created = SceneManager.spawnSprite(105, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        prevCurrent = SaveData.currentSlot;
        prevParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // From here currentSlot stays on object 105. No restore follows until the end of the method.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(2304000L - TimeUtils.spriteWidth(world, SaveData.currentSlot) - 28800L), 518400);
        int stateSlot = SaveData.currentSlot;
        // The cast and intValue() need an existing Integer entry for object 105. A missing one
        // throws NullPointerException before the put runs.
        int previousState = ((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue();
        SaveData.bossStates.put(SaveData.currentSlot, new Integer(5760));
        // Event 2 goes out for object 105 only when its old state was not already 5760. The put to
        // 5760 happens either way.
        if (previousState != 5760) {
            MainCanvas.instance.dispatchRoomEvent(2, stateSlot);
        }

        // The objects of tables 106 and 110 are placed relative to the object
        // that was current before each of them was created.
        created = SceneManager.spawnSprite(106, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int outerCurrent = SaveData.currentSlot;
        int outerParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // parentSlot is object 105 here, so object 106 keeps 105's x and ends 23040 above 105's
        // top. Parent y 518400 and own height 40000 give 518400 - 40000 - 23040 = 455360.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), TimeUtils.spriteAbsX(world, SaveData.parentSlot), (int)((long)TimeUtils.spriteAbsY(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot) - 23040L));
        // spawnSimpleSprite takes one argument fewer than spawnSprite (no 2 before the final
        // true). Object 110 is created while object 106 is still current, so 106 becomes its
        // parent.
        created = SceneManager.spawnSimpleSprite(110, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
        int innerCurrent = SaveData.currentSlot;
        int innerParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = created;
        // Example: object 106 at x 100000, y 500000, width 60000, height 40000, and object 110 of
        // height 20000. Then x = 100000 + 60000 + 11520 = 171520 and y = 500000 - 20000 + 10000 +
        // 8640 = 498640. Here parentSlot is object 106 and currentSlot is object 110.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) + 11520L), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) - 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L + 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L + 8640L));
        // Only the last write to each field survives. currentSlot ends at savedCurrent, and parentSlot
        // ends at prevParent, which traces back through each restored bracket to its value on entry.
        SaveData.currentSlot = innerCurrent;
        SaveData.parentSlot = innerParent;
        SaveData.currentSlot = outerCurrent;
        SaveData.parentSlot = outerParent;
        SaveData.currentSlot = prevCurrent;
        SaveData.parentSlot = prevParent;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Every method here uses SaveData.currentSlot as the current object id and, inside nested blocks,
     * SaveData.parentSlot as its parent. Each method saves currentSlot, otherSlot and currentGroup,
     * points currentSlot at slotId, and restores all three on return. Each nested block saves currentSlot
     * and parentSlot, makes the old currentSlot the parent and the new sprite the current object, then
     * restores both. Restores must stay in reverse order of the saves.
     */
    public static final void scheduleDaily(int slotId) {
        int sceneId;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        // placeType97Row gets 5760 here, so after laying its row it also calls stopAnimation with
        // 31 on every live list-97 entry. refreshTwilight passes 2880 and skips that step.
        placeType97Row(slotId, 5760);
        sceneId = world.addLayer(CityFactory.create(SaveData.tileSets[5], 111, 2, 258, 260, TimeUtils.viewX(), TimeUtils.viewY(),
                Integer.MAX_VALUE, null, false));
        // current3, parent3 and other3 keep the caller's view. The CityFactory object can then be
        // made current, parent-linked and otherSlot at the same time.
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        int other3 = SaveData.otherSlot;
        // Unlike the spawnSprite blocks further down, these addLayer blocks also point otherSlot at
        // the new layer. So otherSlot is saved and restored here as well.
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        SaveData.otherSlot = sceneId;
        // The first CityFactory object (tile set 5, type 111) is centred 172800 left of 1152000 at
        // y 115200. Width 300000 gives 1152000 - 150000 - 172800 = 829200.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (1152000L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L - 172800L), 115200);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        SaveData.otherSlot = other3;
        sceneId = world.addLayer(CityFactory.create(SaveData.tileSets[6], 112, 2, 248, 131, TimeUtils.viewX(), TimeUtils.viewY(),
                Integer.MAX_VALUE, null, false));
        int current5 = SaveData.currentSlot;
        int parent5 = SaveData.parentSlot;
        int other5 = SaveData.otherSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        SaveData.otherSlot = sceneId;
        // The second CityFactory object (tile set 6, type 112) goes to a fixed point. Its size is
        // not read.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 1468800, 221760);
        SaveData.currentSlot = current5;
        SaveData.parentSlot = parent5;
        SaveData.otherSlot = other5;
        // Object 105 is placed at a fixed point and its boss state is set to 2880. refreshTwilight
        // sets 5760 for the same kind of object.
        sceneId = SceneManager.spawnSprite(105, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int current7 = SaveData.currentSlot;
        int parent7 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 1497600, 662400);
        // Swaps in 2880 and keeps the old value, so dispatchRoomEvent fires only when the state actually
        // changes. The unboxing needs an existing entry for this sprite; a missing one throws
        // NullPointerException.
        sceneId = (Integer) SaveData.bossStates.get(SaveData.currentSlot);
        SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
        if (sceneId != 2880) {
            MainCanvas.instance.dispatchRoomEvent(2, SaveData.currentSlot);
        }
        SaveData.currentSlot = current7;
        SaveData.parentSlot = parent7;
        // Object 106 stays current while object 117 is spawned, so 117 is positioned from 106
        // rather than from slotId.
        sceneId = SceneManager.spawnSprite(106, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int current9 = SaveData.currentSlot;
        int parent9 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 43200, 806400);
        sceneId = SceneManager.spawnSimpleSprite(117, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
        int current11 = SaveData.currentSlot;
        int parent11 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        // The 106 sprite's block is still open here, so parentSlot is that sprite and this one is
        // placed beside it. x = parent x + parent width + 11520. y shifts by half the height
        // difference plus 23040. With parent y 806400, parent height 57600 and own height 28800:
        // 806400 - 28800 + 14400 + 23040 = 815040.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) + 11520L),
                (int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) - 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L + 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L + 23040L));
        // The inner pair is restored before the outer pair, undoing the 117 block first and then
        // the 106 block.
        SaveData.currentSlot = current11;
        SaveData.parentSlot = parent11;
        SaveData.currentSlot = current9;
        SaveData.parentSlot = parent9;
        // The three objects 115 each get a fixed point and no follow-up call.
        sceneId = SceneManager.spawnSprite(115, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int current13 = SaveData.currentSlot;
        int parent13 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 40320, 305280);
        SaveData.currentSlot = current13;
        SaveData.parentSlot = parent13;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int current15 = SaveData.currentSlot;
        int parent15 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 432000, 57600);
        SaveData.currentSlot = current15;
        SaveData.parentSlot = parent15;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
        int current17 = SaveData.currentSlot;
        int parent17 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneId;
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 1497600, 34560);
        SaveData.currentSlot = current17;
        SaveData.parentSlot = parent17;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Two independent checks on the slot's bossStates value. A value of 2880 or 5760 runs one
     * named script and plays one entry of Engine.texts; any other value does nothing.
     */
    public static final void selectLoadingPromo(int slotId) {
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        // Comparing the cast Integer with an int literal unboxes it, so a slot with no bossStates
        // entry throws NullPointerException.
        if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)) == 2880) {
            ScriptApi.runNamedScript("/custom/LoadingScreenPromotion/Selected/Ninja_Chicken");
            ScriptApi.playSound(Engine.texts[151]);
        }
        // The map is read again rather than reusing the first result. A state changed by the first
        // branch's calls is seen here.
        if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)) == 5760) {
            ScriptApi.runNamedScript("/custom/LoadingScreenPromotion/Selected/Bubble_Monkey_Valentines");
            ScriptApi.playSound(Engine.texts[152]);
        }
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void attachTypes123And121(int slotId) {
        IdTable hint;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        // The type-123 sprite is created while slotId is current, so slotId becomes its parent.
        // The aiStates, shopStates, menuStates, trackStates and levelStates accesses below are
        // keyed through that parent.
        int sceneA = SceneManager.spawnSimpleSprite(123, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
        int currentA = SaveData.currentSlot;
        int parentA = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // playAnimation is given 5760 and true for the new sprite before it is positioned.
        ScriptApi.playAnimation(world, SaveData.currentSprite, 5760, true);
        // aiStates must map the parent to an IdTable, because the new sprite is added to that
        // table below.
        hint = (IdTable) SaveData.aiStates.get(SaveData.parentSlot);
        // A table with lockDepth above zero is being walked by a caller, as raiseItemTrackStates does
        // between lock and unlock. So the map entry is swapped for a clone and the add goes to the
        // clone. The locked table keeps its size and indices for the loop that holds it.
        // Re-reading from the map picks up the clone rather than the old reference.
        if (hint.lockDepth > 0) {
            SaveData.aiStates.put(SaveData.parentSlot, hint.clone());
            hint = (IdTable) SaveData.aiStates.get(SaveData.parentSlot);
        }
        hint.addWithScene(SaveData.currentSlot);
        // Centres the sprite in a span of 2304000 from viewX. With width 576000: offset
        // (2304000 - 576000) / 2 = 864000.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.viewX() + 2880L * (2304000L - TimeUtils.spriteWidth(world, SaveData.currentSlot)) / 5760L), (int) (TimeUtils.viewY() + 72000L));
        // The parent's shopStates and menuStates record where the type-123 sprite landed. The
        // type-121 block below reads them back to place its sprite at the same point.
        SaveData.shopStates.put(SaveData.parentSlot, new Integer(TimeUtils.spriteAbsX(world, SaveData.currentSlot)));
        SaveData.menuStates.put(SaveData.parentSlot, new Integer(TimeUtils.spriteAbsY(world, SaveData.currentSlot)));
        // This moves the parent, not the new sprite. x is the child's x plus 72000, and y centres
        // the parent on the child's vertical middle: child y 100000, child height 60000 and parent
        // height 20000 give 100000 + 30000 - 10000 = 120000. currentSprite now refers to the
        // parent.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.parentSlot), (int) (TimeUtils.spriteAbsX(world, SaveData.currentSlot) + 72000L), (int) (TimeUtils.spriteAbsY(world, SaveData.currentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L - 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L));
        // currentSprite is fetched again for the new sprite before it is deactivated, because the
        // previous line left it on the parent.
        ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), false);
        // Copies the parent's trackStates value onto the new sprite, where showAndRemoveMatching121 reads it
        // back. The parent must already have a trackStates entry.
        SaveData.levelStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.trackStates.get(SaveData.parentSlot)).intValue()));
        SaveData.currentSlot = currentA;
        SaveData.parentSlot = parentA;
        // The type-121 sprite is created after the first block is restored, so slotId is its
        // parent as well.
        int sceneB = SceneManager.spawnSimpleSprite(121, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
        int currentB = SaveData.currentSlot;
        int parentB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneB;
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, ((Integer) SaveData.shopStates.get(SaveData.parentSlot)).intValue(), ((Integer) SaveData.menuStates.get(SaveData.parentSlot)).intValue());
        // tutorialStates follows the same clone-on-lock rule as aiStates above before the add.
        hint = (IdTable) SaveData.tutorialStates.get(SaveData.parentSlot);
        if (hint.lockDepth > 0) {
            SaveData.tutorialStates.put(SaveData.parentSlot, hint.clone());
            hint = (IdTable) SaveData.tutorialStates.get(SaveData.parentSlot);
        }
        hint.addWithScene(SaveData.currentSlot);
        // The type-121 sprite gets animation 17280 and is deactivated. applyToMatchingList later
        // sets the active entries of this same tutorialStates table active again.
        ScriptApi.playAnimation(world, SaveData.currentSprite, 17280, true);
        ScriptApi.setActorActive(SaveData.currentSprite, false);
        // Both created sprites receive the parent's trackStates value as their levelStates.
        SaveData.levelStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.trackStates.get(SaveData.parentSlot)).intValue()));
        SaveData.currentSlot = currentB;
        SaveData.parentSlot = parentB;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void raiseItemTrackStates(int slotId) {
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        int savedSlot = SaveData.otherSlot;
        IdTable entryTable = (IdTable) SaveData.itemStates.get(SaveData.currentSlot);
        // Locking makes any add to this slot's table during the loop go to a clone (see
        // attachTypes123And121), so size() and the indices stay stable while raiseTrackState runs. Every
        // lock() needs its unlock() below, or later adds keep cloning.
        entryTable.lock();
        for (int i = 0; i < entryTable.size(); i++) {
            if (!entryTable.isActive(i)) continue;
            SaveData.otherSlot = entryTable.getSlotId(i);
            // trackStates is read for the owning slot on every iteration. raiseTrackState restores
            // currentSlot, so each entry is compared with the same owner value: owner 8640 and
            // entry 2880 raise the entry to 8640, while an entry of 11520 is left alone.
            raiseTrackState(SaveData.otherSlot, ((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue());
        }
        entryTable.unlock();
        // otherSlot is set again from savedOther below, so that value is what callers see.
        SaveData.otherSlot = savedSlot;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void showAndRemoveMatching121(int slotId) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        // The slot's sprite is made active and given animation 31 before the list walk, the same
        // two calls showAndPlay31 makes.
        ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), true);
        ScriptApi.playAnimation(world, SaveData.currentSprite, 31, true);
        IntList group = SpriteManager.entryLists[121];
        SpriteManager.groupUseCounts[121] = SpriteManager.groupUseCounts[121] + 1;
        for (int i = 0; i < group.size; ++i) {
            if (group.items[i] == -1) continue;
            // Each live entry of list 121 goes to removeIfLevelMatches, which passes it to
            // removeSprite only when its own levelStates equals this slot's value.
            SaveData.otherSlot = group.items[i];
            // Needs a levelStates entry for slotId, as written by attachTypes123And121.
            removeIfLevelMatches(SaveData.otherSlot, ((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue());
        }
        SpriteManager.groupUseCounts[121] = SpriteManager.groupUseCounts[121] - 1;
        if (SpriteManager.groupUseCounts[121] < 0) {
            SpriteManager.groupUseCounts[121] = 0;
        }
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * The slot's sprite becomes active and gets timer event 21 with 50 and false.
     * processSlotsMatching calls this for each active entry of a shopStates table.
     */
    public static final void showAndQueueTimer21(int slotId) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), true);
        ScriptApi.addTimerEvent(21, SaveData.currentSlot, SaveData.currentSprite.serial, 50, false);
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Activates the slot's sprite and plays animation 31 with true.
     */
    public static final void showAndPlay31(int slotId) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), true);
        ScriptApi.playAnimation(world, SaveData.currentSprite, 31, true);
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * A single type-46 row, with its bottom edge on 1221120, gets both the 61/45 pair and the
     * type-57 piece.
     */
    private static void layoutRowsBasic(int slotId) {
        int sceneA;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // The row sits at x 2304000 with its bottom edge on 1221120. Height 115200 gives y
        // 1105920.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        // Both attach helpers run while the row is current, so each treats the row as the parent
        // of the pieces it creates.
        attachTypes61And45(SaveData.currentSlot);
        attachType57(SaveData.currentSlot);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Builds two rows stacked on 1221120. layoutTwoSlots performs the same two blocks with the
     * same positions and attach calls.
     */
    private static void layoutRowsWide(int slotId) {
        int sceneA;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // 5760 / 2880 puts this row two heights above 1221120. Only this top row also gets
        // attachType57.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - 5760L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 2880L));
        attachTypes61And45(SaveData.currentSlot);
        attachType57(SaveData.currentSlot);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current5 = SaveData.currentSlot;
        int parent5 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // The lower row sits directly on 1221120 and gets only the 61/45 pair.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current5;
        SaveData.parentSlot = parent5;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void layoutRowsExtra(int slotId) {
        int sceneA;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // Three rows at one, two and three heights above 1221120. With height 115200 they are at
        // 1105920, 990720 and 875520. Only the top one gets attachType57.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - 8640L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 2880L));
        attachTypes61And45(SaveData.currentSlot);
        attachType57(SaveData.currentSlot);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current5 = SaveData.currentSlot;
        int parent5 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // The middle row, two heights up, gets only the 61/45 pair, and so does the bottom row
        // after it.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - 5760L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 2880L));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current5;
        SaveData.parentSlot = parent5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current7 = SaveData.currentSlot;
        int parent7 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current7;
        SaveData.parentSlot = parent7;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Places one type-58 object with its bottom on 1382400, then a type-60 piece centred on it
     * whose bottom is also on 1382400.
     */
    private static void placeType58With60(int slotId) {
        int sceneA;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        sceneA = SceneManager.spawnSprite(58, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // 1382400 is 161280 more than the 1221120 line used by the type-46 rows.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1382400L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType60(SaveData.currentSlot);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Builds eight cells. x steps through 0, 1, 1, 1, 2, 3, 4 and 4 sprite widths from 2304000,
     * and y is lifted by 0, 0, 1, 2, 2, 2, 2 and 3 times counters[5] from the 1221120 line before
     * the height is taken off.
     */
    private static void layoutGridB(int slotId) {
        int sceneA;
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slotId;
        sceneA = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current3 = SaveData.currentSlot;
        int parent3 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // 0L * counters[5] is always zero, so the first cell's y is 1221120 minus its height.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), 2304000, (int) (1221120L - 0L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        // Only the first and the last cell use sprite 42 with a type-47 piece. The cells
        // between use sprite 46 with type-61 and type-45 pieces.
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = current3;
        SaveData.parentSlot = parent3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current5 = SaveData.currentSlot;
        int parent5 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int) (1221120L - 0L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current5;
        SaveData.parentSlot = parent5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current7 = SaveData.currentSlot;
        int parent7 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // From here, y subtracts counters[5] at least once. counters[5] = 2880 and height 115200
        // give 1221120 - 2880 - 115200 = 1103040.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int) (1221120L - 2880L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current7;
        SaveData.parentSlot = parent7;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current9 = SaveData.currentSlot;
        int parent9 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int) (1221120L - 5760L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current9;
        SaveData.parentSlot = parent9;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current11 = SaveData.currentSlot;
        int parent11 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // 5760 / 2880 doubles the width, so width 100000 puts this cell at x 2504000.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + 5760L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 2880L), (int) (1221120L - 5760L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current11;
        SaveData.parentSlot = parent11;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current13 = SaveData.currentSlot;
        int parent13 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + 8640L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 2880L), (int) (1221120L - 5760L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current13;
        SaveData.parentSlot = parent13;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current15 = SaveData.currentSlot;
        int parent15 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + 11520L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 2880L), (int) (1221120L - 5760L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = current15;
        SaveData.parentSlot = parent15;
        sceneA = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int current17 = SaveData.currentSlot;
        int parent17 = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = sceneA;
        SceneManager.updateObject(SaveData.currentSlot);
        // The closing type-42 cell repeats the previous x (four widths) and takes three
        // counters[5] off y.
        ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int) (2304000L + 11520L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 2880L), (int) (1221120L - 8640L * SaveData.counters[5] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = current17;
        SaveData.parentSlot = parent17;
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

// Each offset applier saves the shared save state, places a series of entries at fixed
// offsets (each with its own nested save of currentSlot and parentSlot), and then restores the
// saved state.
    /**
     * Places nine entries for the outer index, all in the same world. The first and last are
     * type-42 sprites with a type-47 piece, and the seven between are type 46 with type-61 and
     * type-45 pieces. x steps through multiples of the entry's sprite width, and y is 1221120 minus
     * counters[5] scaled per entry, minus the sprite height.
     */
    private static void applyPrimaryOffsets(int index) {
        // Read once, so every entry below uses this object even if MainCanvas.instance.world is
        // reassigned during a nested scheduling call.
        SpriteManager world = MainCanvas.instance.world;

        // These three values are restored only at the very end. otherSlot and currentGroup are
        // never written in this method, so saving them only undoes whatever the nested calls leave
        // behind.
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        // Every spawn below must run with currentSlot equal to index. Each entry restores it before
        // the next spawn starts.
        SaveData.currentSlot = index;

        // The spawn runs before the inner snapshot is taken, so it sees currentSlot == index rather
        // than a previous entry's id.
        int spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        // This must come before currentSlot is set to spawned. If the two lines were swapped,
        // parentSlot would get spawned instead of the outer index.
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        // currentSprite is never saved or restored. After the method returns it holds the scene of
        // the last entry placed.
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // The multiply runs before the divide in long arithmetic, so the ratio 8640/2880 gives
        // exactly three times the width. With a width of 100, x = 2304000 + 300 - 28800 =
        // 2275500. With counters[5] = 10, y = 1221120 - 20 - height. The (int) cast wraps any long
        // result outside int range.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 8640L / 2880L) - 28800L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        // The follow-up block is scheduled while currentSlot still holds spawned, so it works on
        // this entry.
        attachType47(SaveData.currentSlot);
        // Restoring here returns currentSlot to index for the next spawn. It also discards any change
        // the scheduling call made to currentSlot or parentSlot.
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // Because counters[5] is multiplied by 0, that term is always zero and y reduces to
        // 1221120 minus the sprite height.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // Same x as the entry before, with one counters[5] taken off y. The two entries differ
        // only in that y term.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // x uses one times the width here. The following entries use 2, 3, 4 and 5 times, via
        // 5760 through 14400 over 2880.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // Two widths right of 2304000, with one counters[5] off y. Width 100 and counters[5] 10
        // give x 2304200 and y 1221110 minus the height.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 14400L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // 17280/2880 gives six times the width, so a width of 100 gives x = 2304600. The y
        // value carries no counters term.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // Restores the outer state saved on entry, so callers see currentSlot, otherSlot and
        // currentGroup unchanged.
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }


    /**
     * Places eight entries for the outer index. The first three fix x at 2304000 while the
     * counters[5] factor on y varies (3, 1, 2). The rest step x through 1, 2, 3, 1 and 6 times the
     * sprite width.
     */
    private static void applySecondaryOffsets(int index) {
        SpriteManager world = MainCanvas.instance.world;

        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = index;

        // Unlike applyPrimaryOffsets, the opening type-42 entry keeps x at 2304000, with no width
        // term and no -28800 shift.
        int spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // Here y subtracts three times counters[5]; for example, counters[5] = 10 gives 1221120 -
        // 30 - height.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // The second entry lifts y by one counters[5] and the third by two, both at x 2304000.
        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // From this entry on, x moves right in whole widths while y stays two counters[5] up. The
        // seventh entry then goes back to one width and three counters[5].
        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // The eighth entry jumps to six widths and has a zero counters term, so it sits on the
        // 1221120 line.
        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        // This closing entry is type 46 with type-61 and type-45 pieces, while the closing entries
        // of the other methods are type 42 with a type-47 piece.
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }


    /**
     * Places ten entries for the outer index. These include one type-43 entry that schedules no
     * follow-up block, and a closing type-42 entry whose y has no counters term.
     */
    private static void applyTertiaryOffsets(int index) {
        SpriteManager world = MainCanvas.instance.world;

        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = index;

        // The opening type-42 entry sits on the line at x 2304000 with a zero counters term.
        int spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // A zero counters factor leaves y equal to 1221120 minus the sprite height, while x adds
        // the width once.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // This entry and the next keep one width of x and lift y by one and then two counters[5].
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // The type-43 entry is never passed to an attach helper, so only the spawn, update and
        // placement run for it.
        spawned = SceneManager.spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // x is four times the width plus a fixed 51840. With a width of 100, x = 2304000 + 400
        // + 51840 = 2356240.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 11520L / 2880L + 51840L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // This type-46 entry shares the type-43 entry's y terms and also subtracts counters[6].
        // counters[5] 10, counters[6] 20 and height 100 give 1221120 - 30 - 100 - 20 = 1220970.
        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(world, SaveData.currentSlot) - SaveData.counters[6]));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // y has no counters term here, so only the sprite height moves it.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) * 17280L / 2880L), (int)( 1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }


    /**
     * Places five entries for the outer index, mixing fixed x values with fractional multiples
     * of the sprite width and raw, unscaled counters terms.
     */
    private static void applyQuaternaryOffsets(int index) {
        SpriteManager world = MainCanvas.instance.world;

        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = index;

        int spawned = SceneManager.spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // 2355840 equals 2304000 + 51840, the same extra shift the type-43 entry in
        // applyTertiaryOffsets adds.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2355840, (int)( 1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // Here counters[6] is taken off y unscaled, rather than multiplied by a ratio over 2880.
        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[6]) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        // The type-42 entry subtracts both counters[6] and counters[5], each unscaled. Values 20
        // and 10 with height 100 give 1221120 - 20 - 10 - 100 = 1220990.
        spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int)( (1221120L - SaveData.counters[6] - SaveData.counters[5]) - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // 41472000 / 5760 is 7200, and 7200 / 2880 is 2.5, so x grows by 2.5 times the width,
        // truncated toward zero. A width of 3 gives 21600 / 2880 = 7, and -3 gives -7. The
        // product is formed in long before the divides.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + 41472000L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L / 2880L), (int)( 1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        spawned = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.currentSlot;
        savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawned;
        SceneManager.updateObject(spawned);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // The width is added once more after the truncated 2.5x term. A width of 3 gives 7 + 3
        // = 10, so x = 2304010.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int)( 2304000L + 41472000L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L / 2880L + TimeUtils.spriteWidth(world, SaveData.currentSlot)), (int)( 1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = savedInner;
        SaveData.parentSlot = savedParent;

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

/**
 * Each method here points the shared SaveData cursor (currentSlot) at one slot and restores currentSlot,
 * otherSlot and currentGroup on exit, so callers see those globals unchanged. currentSprite is
 * never restored and is left on the last instance touched. Coordinates and most stored values are
 * multiples of 2880.
 */

	private static void placeTwoCratesAndTwo43s(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// Each block below makes one new instance. It saves currentSlot and parentSlot, then sets
		// parentSlot to this slot and currentSlot to the new index. Inside the block, parentSlot is the
		// owner and currentSlot is the child, and helpers called there see the child as currentSlot. The
		// pair is restored before the next block.
		final int firstSlot = SceneManager.spawnSprite(43,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent2 = SaveData.currentSlot;
		final int savedParent = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		SceneManager.updateObject(firstSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The first type-43 entry is placed on the line at 2355840 and, like the other type-43
		// entries, gets no attach call.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				2355840, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		final int secondSlot = SceneManager.spawnSprite(46,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent3 = SaveData.currentSlot;
		final int savedParent2 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondSlot;
		SceneManager.updateObject(secondSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// Both type-46 entries in this method lift y by counters[6], unscaled.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				2304000, (int) (1221120L - SaveData.counters[6] - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent3;
		SaveData.parentSlot = savedParent2;

		final int thirdSlot = SceneManager.spawnSprite(46,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent4 = SaveData.currentSlot;
		final int savedParent3 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = thirdSlot;
		SceneManager.updateObject(thirdSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// x adds counters[5] as it is, so counters[5] 2880 gives 2306880.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6] - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent4;
		SaveData.parentSlot = savedParent3;

		final int fourthSlot = SceneManager.spawnSprite(43,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent5 = SaveData.currentSlot;
		final int savedParent4 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fourthSlot;
		SceneManager.updateObject(fourthSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The last type-43 entry is shifted right of 2355840 by counters[5], the same amount that
		// separates the two type-46 entries.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = savedCurrent5;
		SaveData.parentSlot = savedParent4;

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void placeTwoCratesAndTwo42s(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		final int firstSlot = SceneManager.spawnSprite(46,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent2 = SaveData.currentSlot;
		final int savedParent = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		SceneManager.updateObject(firstSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The first type-46 entry sits on the line at 2304000. The second is counters[5] to the
		// right of it.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		final int secondSlot = SceneManager.spawnSprite(46,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent3 = SaveData.currentSlot;
		final int savedParent2 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondSlot;
		SceneManager.updateObject(secondSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent3;
		SaveData.parentSlot = savedParent2;

		final int thirdSlot = SceneManager.spawnSprite(42,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent4 = SaveData.currentSlot;
		final int savedParent3 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = thirdSlot;
		SceneManager.updateObject(thirdSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// Transform 3 is applied before spriteHeight is read for y, so the height used is the one
		// reported after the transform.
		ScriptApi.rotateActor(SaveData.currentSprite, 3);
		// y starts from 1215360, which is 5760 less than 1221120, and takes four counters[5] off.
		// counters[5] 720 and height 57600 give 1215360 - 2880 - 57600 = 1154880.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				2304000,
				(int) (1215360L - SaveData.counters[5] * 11520L / 2880L
						- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachType47(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent4;
		SaveData.parentSlot = savedParent3;

		final int fourthSlot = SceneManager.spawnSprite(42,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedCurrent5 = SaveData.currentSlot;
		final int savedParent4 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fourthSlot;
		SceneManager.updateObject(fourthSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.rotateActor(SaveData.currentSprite, 3);
		// The sprite and x are captured before rollTicks, so neither depends on the roll. Only the
		// y multiplier does.
		final CityFactory followScene = SaveData.currentSprite;
		final int followX = (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot));
		// rollTicks must come before rolledTicks for the range to take effect on this draw.
		TimeUtils.rollTicks(2880L);
		// The multiplier is 11520 minus the rolled value. A roll of 2880 gives counters[5] * 8640
		// / 2880, which is three counters[5].
		ScriptApi.setActorPosition(followScene,
				followX,
				(int) (1215360L - SaveData.counters[5]
						* (11520L - TimeUtils.rolledTicks()) / 2880L
						- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachType47(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent5;
		SaveData.parentSlot = savedParent4;

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void initSchedule(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// The random start value stored in bossStates decides the branch handleControl22 takes.
		// Only an exact 0 applies action 15 there.
		TimeUtils.rollTicks(11520L);
		SaveData.bossStates.put(
				SaveData.currentSlot,
				new Integer(TimeUtils.rolledTicks()));
		// currentSprite is fetched after the roll, and its serial keys all five timers below.
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// Five timers with ids 0 to 4 are added for the slot, with 50, 500, 250, 5000 and 20000
		// and with true as the last argument each time.
		ScriptApi.addTimerEvent(0, SaveData.currentSlot, SaveData.currentSprite.serial,
				50, true);
		ScriptApi.addTimerEvent(1, SaveData.currentSlot, SaveData.currentSprite.serial,
				500, true);
		ScriptApi.addTimerEvent(2, SaveData.currentSlot, SaveData.currentSprite.serial,
				250, true);
		ScriptApi.addTimerEvent(3, SaveData.currentSlot, SaveData.currentSprite.serial,
				5000, true);
		ScriptApi.addTimerEvent(4, SaveData.currentSlot, SaveData.currentSprite.serial,
				20000, true);
		// counters[7] is set to 2880 before resetRoom runs.
		SaveData.counters[7] = 2880;
		ScriptApi.resetRoom();

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void handleControl22(final int slot, final long condition) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// Nothing happens unless the slot's itemStates is 2880 and its shopStates is 0. Both
		// values are unboxed, so each entry must exist, and the ints are widened to long for the
		// comparisons.
		if (((Integer) SaveData.itemStates.get(SaveData.currentSlot)).intValue() == 2880L
				&& ((Integer) SaveData.shopStates.get(SaveData.currentSlot)).intValue() == 0L) {
			// condition 2880 splits on bossStates. A state of 0 plays animation 15 and calls
			// applyFlagZeroState; any other state stamps aiStates with the stage ticks and clears
			// enemyStates.
			if (condition == 2880L) {
				if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0L) {
					SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
					ScriptApi.stopAnimation(world,
							SaveData.currentSprite, 15);
					// applyFlagZeroState re-tests itemStates, which is known to be 2880 here. It
					// therefore writes shopStates 0 again and calls stopAnimation with 4 on the
					// same sprite right after the 15.
					applyFlagZeroState(SaveData.currentSlot);
				} else {
					SaveData.aiStates.put(SaveData.currentSlot, new Integer(TimeUtils.stageTicks(MainCanvas.instance)));
					SaveData.enemyStates.put(SaveData.currentSlot,
							new Integer(0));
				}
			} else {
				// Any other condition value plays animation 4, swaps list 36 for list 52 around
				// this slot and clears aiStates.
				SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
				ScriptApi.stopAnimation(world,
						SaveData.currentSprite, 4);
				swapGroup36For52(SaveData.currentSlot);
				SaveData.aiStates.put(SaveData.currentSlot, new Integer(0));
			}
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void stackCratesForRound(final int slot, final long stackHeight, final long baseOffset) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// counters[3] is shared state and is reset here. The loop runs ceil(stackHeight / 2880)
		// times, for example 3 times for stackHeight 7000, and not at all when stackHeight is 0 or
		// negative.
		SaveData.counters[3] = 0;
		while (SaveData.counters[3] < stackHeight) {
			SaveData.counters[3] += 2880;
			final int rowSlot = SceneManager.spawnSprite(46,
					TimeUtils.viewX(), TimeUtils.viewY(),
					Integer.MAX_VALUE, false, 5, true);
			final int savedCurrent2 = SaveData.currentSlot;
			final int savedParent = SaveData.parentSlot;
			SaveData.parentSlot = SaveData.currentSlot;
			SaveData.currentSlot = rowSlot;
			SceneManager.updateObject(rowSlot);
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			// y rises by one sprite height per 2880 step. Height 57600, baseOffset 0 and
			// counters[3] 8640 give 1221120 - 57600 * 8640 / 2880 = 1048320; stackCrates has the
			// same loop body.
			ScriptApi.setActorPosition(SaveData.currentSprite, 2304000,
					(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)
							* (SaveData.counters[3] + baseOffset) / 2880L));
			attachTypes61And45(SaveData.currentSlot);
			SaveData.currentSlot = savedCurrent2;
			SaveData.parentSlot = savedParent;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void showCenteredIfTrackMatches(final int slot, final long trackValue, final long centerX, final long centerY) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// Runs only when the slot's trackStates entry equals trackValue exactly. A missing entry
		// throws on unboxing.
		if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == trackValue) {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			// 2880 * w / 5760 is w / 2, so (centerX, centerY) becomes the centre of the
			// instance. For example, width 11520 gives 5760.
			final int left = (int) (centerX
					- 2880L * TimeUtils.spriteWidth(world,
							SaveData.currentSlot) / 5760L);
			final int top = (int) (centerY
					- 2880L * TimeUtils.spriteHeight(world,
							SaveData.currentSlot) / 5760L);
			ScriptApi.setActorPosition(SaveData.currentSprite,
					left, top);
			ScriptApi.setActorActive(SaveData.currentSprite, true);
			// Timer event 20 is added with 1600 and false after the sprite is centred and made
			// active.
			ScriptApi.addTimerEvent(20, SaveData.currentSlot,
					SaveData.currentSprite.serial, 1600, false);
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void startRound(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// counters[0] becomes 1036800. attachType47 and attachTypes61And45 give the pieces they
		// create an x velocity of -counters[0].
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		// Visit every live entry of list 51, tracking the nesting depth while iterating
		final IntList clearList = SpriteManager.entryLists[51];
		// The depth counter is raised around the walk and clamped at 0 after it drops. Entries of
		// -1 are empty and skipped, and size is reread on every pass.
		SpriteManager.groupUseCounts[51]++;
		for (int entry = 0; entry < clearList.size; entry++) {
			if (clearList.items[entry] != -1) {
				// otherSlot is set to each entry before the call, so slideSlotLeft sees it as the
				// current item.
				slideSlotLeft(SaveData.otherSlot = clearList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[51]--;
		if (SpriteManager.groupUseCounts[51] < 0) {
			SpriteManager.groupUseCounts[51] = 0;
		}
		// Every live list-20 entry has its itemStates set to 2880 before the list is walked a
		// second time below.
		final IntList itemList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < itemList.size; entry++) {
			if (itemList.items[entry] != -1) {
				SaveData.otherSlot = itemList.items[entry];
				SaveData.itemStates.put(SaveData.otherSlot, new Integer(2880));
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}
		// scratch 14400 is the only value that differs from startLongRound, which stores 17280.
		// bonusStates is 8640 in both.
		SaveData.scratch.put(SaveData.currentSlot, new Integer(14400));
		SaveData.bonusStates.put(SaveData.currentSlot, new Integer(8640));
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// Timer 14, with 1000 and true, is added for the slot's own sprite between the two list-20
		// passes.
		ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);
		final IntList activateList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < activateList.size; entry++) {
			if (activateList.items[entry] != -1) {
				// applyFlagZeroState tests itemStates, which the earlier pass set to 2880 for each
				// entry it reached. Those entries therefore get shopStates 0 and animation 4.
				applyFlagZeroState(SaveData.otherSlot = activateList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	/**
	 * Identical to startRound except that scratch is set to 17280.
	 */
	private static void startLongRound(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		final IntList clearList = SpriteManager.entryLists[51];
		SpriteManager.groupUseCounts[51]++;
		for (int entry = 0; entry < clearList.size; entry++) {
			if (clearList.items[entry] != -1) {
				slideSlotLeft(SaveData.otherSlot = clearList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[51]--;
		if (SpriteManager.groupUseCounts[51] < 0) {
			SpriteManager.groupUseCounts[51] = 0;
		}
		final IntList itemList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < itemList.size; entry++) {
			if (itemList.items[entry] != -1) {
				SaveData.otherSlot = itemList.items[entry];
				SaveData.itemStates.put(SaveData.otherSlot, new Integer(2880));
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}
		SaveData.scratch.put(SaveData.currentSlot, new Integer(17280));
		SaveData.bonusStates.put(SaveData.currentSlot, new Integer(8640));
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);
		final IntList activateList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < activateList.size; entry++) {
			if (activateList.items[entry] != -1) {
				applyFlagZeroState(SaveData.otherSlot = activateList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	/**
	 * Unboxing the levelStates value throws NullPointerException when the slot has none.
	 * updateSlot calls this once per live list-62 entry, so counters[1] ends with the last entry's
	 * value.
	 */
	private static void loadLevelCounter(final int slot) {
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		SaveData.counters[1] = (Integer) SaveData.levelStates.get(SaveData.currentSlot);

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void spawnBurst(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// The burst is built around the slot argument: two type-92 sprites at its left and right
		// ends, then eight type-93 pieces from tile set 22 laid out from the left sprite's end.
		final int leftIndex = SceneManager.spawnSprite(92,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedCurrent2 = SaveData.currentSlot;
		final int savedParent = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = leftIndex;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The left sprite keeps the parent's x and is centred on the parent's vertical middle.
		// Parent y 100000, parent height 60000 and own height 20000 give 100000 + 30000 - 10000 =
		// 120000.
		ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(world, SaveData.parentSlot),
				(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L
						- 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
		// The parent's bossStates becomes the left sprite's width minus 2880. The piece loop adds
		// this to the parent's x, so the first piece overlaps the left sprite by 2880.
		SaveData.bossStates.put(SaveData.parentSlot,
				new Integer((int) (TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L)));
		// The left sprite's own state is 28800, and the right sprite's is 288000.
		SaveData.bossStates.put(SaveData.currentSlot, new Integer(28800));
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		final int rightIndex = SceneManager.spawnSprite(92,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedCurrent3 = SaveData.currentSlot;
		final int savedParent2 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = rightIndex;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The right sprite ends at the parent's right edge. Parent x 100000, parent width 500000
		// and own width 30000 give 570000.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)
						- TimeUtils.spriteWidth(world, SaveData.currentSlot)),
				(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L
						- 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
		// Only the right sprite gets stopAnimation, with 38.
		ScriptApi.stopAnimation(world, SaveData.currentSprite, 38);
		SaveData.bossStates.put(SaveData.currentSlot, new Integer(288000));
		SaveData.currentSlot = savedCurrent3;
		SaveData.parentSlot = savedParent2;

		// scratch of the burst slot counts pieces in steps of 2880. It is reset here and
		// bumped after each piece, so piece k reads k * 2880.
		SaveData.scratch.put(SaveData.currentSlot, new Integer(0));
		for (int piece = 0; piece < 8; piece++) {
			// Inside the loop, parentSlot is the burst slot, not the previous piece. otherSlot is
			// also saved because it is pointed at the new piece.
			final int pieceIndex = world.addLayer(CityFactory.create(SaveData.tileSets[22], 93, 2, 41, 18,
					TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
			final int savedCurrent4 = SaveData.currentSlot;
			final int savedParent3 = SaveData.parentSlot;
			final int savedOther2 = SaveData.otherSlot;
			SaveData.parentSlot = SaveData.currentSlot;
			SaveData.currentSlot = pieceIndex;
			SaveData.otherSlot = pieceIndex;
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			// x is the parent's x, plus the parent's bossStates, plus the piece width times
			// scratch / 2880, so piece k sits k widths further right. Parent x 100000, stored
			// offset 27120 and piece width 20000 give 127120, then 147120, and so on.
			ScriptApi.setActorPosition(SaveData.currentSprite,
					(int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot)
							+ ((Integer) SaveData.bossStates.get(SaveData.parentSlot)).intValue()
							+ (long) TimeUtils.spriteWidth(world, SaveData.currentSlot)
									* ((Integer) SaveData.scratch.get(SaveData.parentSlot)).intValue() / 2880L),
					(int) (TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L
							- 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
			// Each piece's state is (scratch + 5760) * 10. That gives 57600 for the first piece
			// and 86400 for the second, rising by 28800 per piece up to 259200 for the eighth.
			SaveData.bossStates.put(SaveData.currentSlot,
					new Integer((int) ((((Integer) SaveData.scratch.get(SaveData.parentSlot)).intValue() + 5760L)
							* 28800L / 2880L)));
			SaveData.currentSlot = savedCurrent4;
			SaveData.parentSlot = savedParent3;
			SaveData.otherSlot = savedOther2;
			// This runs after currentSlot is restored, so it bumps the burst slot's counter, not the
			// piece's.
			SaveData.scratch.put(SaveData.currentSlot,
					new Integer(((Integer) SaveData.scratch.get(SaveData.currentSlot)).intValue() + 2880));
		}
		// After the pieces, every live list-89 entry is deactivated. processTimedExpiry can
		// activate them again through showIfAtMost.
		final IntList hideList = SpriteManager.entryLists[89];
		SpriteManager.groupUseCounts[89]++;
		for (int entry = 0; entry < hideList.size; entry++) {
			if (hideList.items[entry] != -1) {
				SaveData.otherSlot = hideList.items[entry];
				// currentSprite is left on the last hidden entry of list 89.
				ScriptApi.setActorActive(SaveData.currentSprite = world.getSprite(SaveData.otherSlot), false);
			}
		}
		SpriteManager.groupUseCounts[89]--;
		if (SpriteManager.groupUseCounts[89] < 0) {
			SpriteManager.groupUseCounts[89] = 0;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void placeTypes99And114(final int referenceSlot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = referenceSlot;
		// Places eight sprites at fixed points, each a whole multiple of 2880 on both axes: three
		// of type 99 and five of type 114.
		final int firstIndex = SceneManager.spawnSprite(99,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent2 = SaveData.currentSlot;
		final int savedParent = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstIndex;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// 50 * 2880 and 5 * 2880 are int products, 144000 and 14400.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				50 * 2880, 5 * 2880);
		mirrorType99(SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;
		final int secondIndex = SceneManager.spawnSprite(99,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent3 = SaveData.currentSlot;
		final int savedParent2 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondIndex;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The second type-99 sprite is placed without a mirror call.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				120 * 2880, 200 * 2880);
		SaveData.currentSlot = savedCurrent3;
		SaveData.parentSlot = savedParent2;
		final int thirdIndex = SceneManager.spawnSprite(99,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent4 = SaveData.currentSlot;
		final int savedParent3 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = thirdIndex;
		// Unlike the first block, the mirror is set before currentSprite is fetched.
		// mirrorType99 restores currentSlot, so the getSprite below still reads thirdIndex.
		mirrorType99(thirdIndex);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				600 * 2880, 20 * 2880);
		SaveData.currentSlot = savedCurrent4;
		SaveData.parentSlot = savedParent3;
		final int fourthIndex = SceneManager.spawnSprite(114,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent5 = SaveData.currentSlot;
		final int savedParent4 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fourthIndex;
		// mirrorType114 runs before setActorPosition with currentSlot set to the new index. The
		// second and fifth instances are not mirrored.
		mirrorType114(fourthIndex);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				200 * 2880, 160 * 2880);
		SaveData.currentSlot = savedCurrent5;
		SaveData.parentSlot = savedParent4;
		final int fifthIndex = SceneManager.spawnSprite(114,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent6 = SaveData.currentSlot;
		final int savedParent5 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fifthIndex;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The fifth sprite, the second of type 114, is the other one placed without a mirror call.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				720 * 2880, 100 * 2880);
		SaveData.currentSlot = savedCurrent6;
		SaveData.parentSlot = savedParent5;
		final int sixthIndex = SceneManager.spawnSprite(114,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent7 = SaveData.currentSlot;
		final int savedParent6 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = sixthIndex;
		mirrorType114(sixthIndex);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				500 * 2880, 280 * 2880);
		SaveData.currentSlot = savedCurrent7;
		SaveData.parentSlot = savedParent6;
		final int seventhIndex = SceneManager.spawnSprite(114,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent8 = SaveData.currentSlot;
		final int savedParent7 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = seventhIndex;
		mirrorType114(seventhIndex);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				250 * 2880, 290 * 2880);
		SaveData.currentSlot = savedCurrent8;
		SaveData.parentSlot = savedParent7;
		final int eighthIndex = SceneManager.spawnSprite(114,
				TimeUtils.viewX(), TimeUtils.viewY(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedCurrent9 = SaveData.currentSlot;
		final int savedParent8 = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = eighthIndex;
		mirrorType114(eighthIndex);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				410 * 2880, 20 * 2880);
		SaveData.currentSlot = savedCurrent9;
		SaveData.parentSlot = savedParent8;

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	/**
	 * Mirrors the slot's instance (transform 2). It leaves currentSprite on that instance.
	 */
	private static void mirrorType99(final int slot) {
		final SpriteManager world = MainCanvas.instance.world;
		final int savedCurrent = SaveData.currentSlot;
		final int savedOther = SaveData.otherSlot;
		final IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.rotateActor(SaveData.currentSprite,
				2);
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

/**
 * Every routine takes an id, makes it the currentSlot, and puts back currentSlot, otherSlot and
 * currentGroup before returning. currentSprite is not put back, so it still holds the last scene
 * set here.
 */
    // Each routine runs with the given id as the current one and restores the caller's context afterwards.
    private static void mirrorType100(int slot) {
        // All three routines do the same work: the scene of the given id is mirrored (transform
        // 2).
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 2);

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void mirrorType103(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 2);

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void mirrorType114(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 2);

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Spawns six rows in a fixed order. Three are reserved with 46 and given attachTypes61And45
     * at x = 2304000 plus 0, counters[5] and 2 * counters[5]. Three are reserved with 42, rotated
     * 180 degrees (transform 3) and passed to attachType47.
     */
    private static void placeThreeCratesAndThree42s(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // spawnSprite returns the new row's id. The caller's currentSlot and parentSlot are kept in innerA
        // and innerB and put back once the row is placed, so the next spawnSprite runs with the caller
        // current again.
        int rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.currentSlot;
        // parentSlot must take currentSlot before currentSlot is overwritten with rowIdx; swapping these two
        // lines would set parentSlot to the row's own id.
        int innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // x adds counters[5] once here and twice in the next row.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.spriteHeight(
                        world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        // The 42 rows start 5760 lower in y than the 46 rows (1215360 vs 1221120) and subtract 4 *
        // counters[5]. For example, counters[5] = 720 gives 1215360 - 2880 = 1212480 before spriteHeight
        // is taken off.
        rowIdx = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 3);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1215360L - SaveData.counters[5] * 11520L
                / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 3);
        // scene holds the rotated sprite, so the position call below does not read currentSprite
        // after rollTicks.
        CityFactory scene = SaveData.currentSprite;
        // posX is taken before rollTicks, and rolledTicks is read only after it, so the y
        // term uses the result of the rollTicks(2880) call just below.
        int posX = (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot));
        TimeUtils.rollTicks(2880L);
        ScriptApi.setActorPosition(scene, posX,
                (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.rolledTicks()) / 2880L -
                TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        // The third type-42 row sits two widths right of 2304000 and gets its own roll for the y
        // multiplier.
        rowIdx = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.rotateActor(SaveData.currentSprite, 3);
        scene = SaveData.currentSprite;
        posX = (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) *
                5760L / 2880L);
        TimeUtils.rollTicks(2880L);
        ScriptApi.setActorPosition(scene, posX, (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.rolledTicks()) /
                2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachType47(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Spawns nine rows. The first three 46 rows match placeThreeCratesAndThree42s. Two 43 rows follow at
     * x = 2355840, 51840 right of the others, with no layout call and counters[5] taken off y.
     * Three more 46 rows then have counters[5] + counters[6] taken off y.
     */
    private static void placeSixCratesAndTwo43s(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        int rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.currentSlot;
        int innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.spriteHeight(
                        world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // The type-43 row takes counters[5] off y after its height and is not passed to an attach
        // helper.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2355840, (int) (1221120L - TimeUtils.spriteHeight(world,
                        SaveData.currentSlot) - SaveData.counters[5]));
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // counters[5] * 5760 / 2880 is twice counters[5], so 1440 gives 2355840 + 2880 = 2358720.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2355840L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot) - SaveData.counters[5]));
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // This and the next two type-46 rows subtract both counters[5] and counters[6] as well as
        // their height.
        ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1221120L - TimeUtils.spriteHeight(
                        world, SaveData.currentSlot) - SaveData.counters[5] - SaveData.counters[6]));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // Java evaluates the x argument before the y argument, so spriteWidth is called before
        // spriteHeight for this row.
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot) *
                5760L / 2880L), (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot) - SaveData.counters[5] -
                SaveData.counters[6]));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.currentSlot;
        innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + TimeUtils.spriteWidth(world, SaveData.currentSlot)),
                (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot) - SaveData.counters[5] -
                SaveData.counters[6]));
        attachTypes61And45(SaveData.currentSlot);
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void pickTier0Layout(int slot) {
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // rollTicks is given 2880 and 8640, and the result is stored in counters[2]. The branches
        // below compare it with exact values, so a value matching none of them places nothing.
        TimeUtils.rollTicks(2880L, 8640L);
        SaveData.counters[2] = TimeUtils.rolledTicks();
        if (SaveData.counters[2] == 2880L) {
            // With 0, stackCratesWith43 builds no crates in its stackCrates call, because the loop
            // condition 0 < 0 fails at once. Only its type-43 and type-46 entries are placed.
            stackCratesWith43(SaveData.currentSlot, 0L);
        } else if (SaveData.counters[2] == 5760L) {
            // The slot is copied before a second roll, between 2880 and 11520, sets the stack
            // height. With baseOffset 2880 the first sprite's multiplier is (2880 + 2880) / 2880 =
            // 2, so it sits two heights above 1221120.
            int savedCurrent = SaveData.currentSlot;
            TimeUtils.rollTicks(2880L, 11520L);
            stackCrates(savedCurrent, TimeUtils.rolledTicks(), 2880L);
        } else if (SaveData.counters[2] == 8640L) {
            placeTwoCratesAndTwo43s(SaveData.currentSlot);
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void pickTier1Layout(int slot) {
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // Unboxing throws NullPointerException if trackStates yields null for this id. A track
        // state of 2880 narrows the bound passed to rollTicks from 28800 to 11520.
        if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == 2880L) {
            TimeUtils.rollTicks(2880L, 11520L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        } else {
            TimeUtils.rollTicks(2880L, 28800L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        }
        // counters[2] picks one of eight layouts. Any value other than 2880 to 20160 in steps of
        // 2880 falls to placeType58With60.
        if (SaveData.counters[2] == 2880L) {
            // With 0, stackCratesWith42 places only its type-42 base and type-47 piece, because
            // the stack height it passes to stackCrates is 0.
            stackCratesWith42(SaveData.currentSlot, 0L);
        } else if (SaveData.counters[2] == 5760L) {
            stackCratesWith43(SaveData.currentSlot, 2880L);
        } else if (SaveData.counters[2] == 8640L) {
            stackCratesWithGap(SaveData.currentSlot, 2880L);
        } else if (SaveData.counters[2] == 11520L) {
            // A stack height of 2880 with base 0 gives a single crate: counters[3] reaches 2880
            // after the first spawn and the loop stops.
            stackCrates(SaveData.currentSlot, 2880L, 0L);
        } else if (SaveData.counters[2] == 14400L) {
            placeTwoCratesAndTwo42s(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 17280L) {
            placeThreeCratesAndThree42s(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 20160L) {
            placeSixCratesAndTwo43s(SaveData.currentSlot);
        } else {
            placeType58With60(SaveData.currentSlot);
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void pickTier2Layout(int slot) {
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // A trackStates of 2880 passes the bounds 2880 and 11520 instead of 2880 and 23040.
        if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == 2880L) {
            TimeUtils.rollTicks(2880L, 11520L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        } else {
            TimeUtils.rollTicks(2880L, 23040L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        }
        // There is no fallback here, unlike pickTier1Layout: a selector outside the listed
        // values does nothing. The offsets passed are 2880 higher than in pickTier1Layout.
        if (SaveData.counters[2] == 2880L) {
            stackCratesWith42(SaveData.currentSlot, 2880L);
        } else if (SaveData.counters[2] == 5760L) {
            stackCratesWith43(SaveData.currentSlot, 5760L);
        } else if (SaveData.counters[2] == 8640L) {
            stackCratesWithGap(SaveData.currentSlot, 5760L);
        } else if (SaveData.counters[2] == 11520L) {
            // Height 5760 gives two crates, at one and two heights above 1221120.
            stackCrates(SaveData.currentSlot, 5760L, 0L);
        } else if (SaveData.counters[2] == 14400L) {
            placeThreeCratesAndThree42s(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 17280L) {
            layoutRowsWide(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 20160L) {
            layoutRowsExtra(SaveData.currentSlot);
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * The five values map, in order, to layoutGridB, applyTertiaryOffsets, applySecondaryOffsets,
     * applyPrimaryOffsets and applyQuaternaryOffsets. Any other value places nothing.
     */
    private static void pickTier4Layout(int slot) {
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        TimeUtils.rollTicks(2880L, 14400L);
        SaveData.counters[2] = TimeUtils.rolledTicks();
        if (SaveData.counters[2] == 2880L) {
            layoutGridB(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 5760L) {
            applyTertiaryOffsets(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 8640L) {
            applySecondaryOffsets(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 11520L) {
            applyPrimaryOffsets(SaveData.currentSlot);
        } else if (SaveData.counters[2] == 14400L) {
            applyQuaternaryOffsets(SaveData.currentSlot);
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void grantNinjaFeet(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // When the script is missing or its flag is already set, the three cursors are restored
        // here, because the return skips the restore at the end.
        if (!ScriptApi.checkScript("NinjaFeet") || ScriptApi.queryScriptFlag("NinjaFeet")) {
            SaveData.currentSlot = prevCurrent;
            SaveData.otherSlot = prevOther;
            SaveData.currentGroup = savedGroup;
            return;
        }

        // The named script runs before the type-120 sprite is spawned.
        ScriptApi.runNamedScript("NinjaFeet");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.currentSlot;
        int innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // stopAnimation gets 9 for this grant. GreenBelt uses 11, CantStopMe 12, YellowBelt 10,
        // BlueBelt 13 and WhiteBelt 30.
        ScriptApi.stopAnimation(world, SaveData.currentSprite, 9);

        // nid keeps the row id for event 1. It fires only when the boss state actually changes,
        // so a state that already holds the new value stays silent. Unboxing throws
        // NullPointerException if bossStates yields null here.
        int nid = SaveData.currentSlot;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.currentSlot);
        // put autoboxes the int literal 0. The entry is written whether or not the event fires.
        SaveData.bossStates.put(SaveData.currentSlot, 0);
        if (oldState != 0)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        // puzzleStates 2880 and cameraStates 0 are written for the new sprite, not for the slot
        // argument.
        SaveData.puzzleStates.put(SaveData.currentSlot, 2880);
        SaveData.cameraStates.put(SaveData.currentSlot, 0);

        // Both restores are needed: the first gives back the caller's parentSlot, and the second
        // leaves currentSlot at the caller's value.
        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;
        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void grantGreenBelt(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // Same guard and early restore as grantNinjaFeet.
        if (!ScriptApi.checkScript("GreenBelt") || ScriptApi.queryScriptFlag("GreenBelt")) {
            SaveData.currentSlot = prevCurrent;
            SaveData.otherSlot = prevOther;
            SaveData.currentGroup = savedGroup;
            return;
        }

        ScriptApi.runNamedScript("GreenBelt");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.currentSlot;
        int innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.stopAnimation(world, SaveData.currentSprite, 11);

        int nid = SaveData.currentSlot;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.currentSlot);
        // The new sprite's state becomes 5760, and event 1 fires only if it held something else
        // before.
        SaveData.bossStates.put(SaveData.currentSlot, 5760);
        if (oldState != 5760)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        // puzzleStates is 5760 here, where grantNinjaFeet writes 2880.
        SaveData.puzzleStates.put(SaveData.currentSlot, 5760);
        SaveData.cameraStates.put(SaveData.currentSlot, 0);

        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;
        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void grantCantStopMe(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        if (!ScriptApi.checkScript("CantStopMe") || ScriptApi.queryScriptFlag("CantStopMe")) {
            SaveData.currentSlot = prevCurrent;
            SaveData.otherSlot = prevOther;
            SaveData.currentGroup = savedGroup;
            return;
        }

        ScriptApi.runNamedScript("CantStopMe");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.currentSlot;
        int innerB = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.stopAnimation(world, SaveData.currentSprite, 12);

        int nid = SaveData.currentSlot;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.currentSlot);
        // The boss state and the puzzle value are both 8640 for this grant.
        SaveData.bossStates.put(SaveData.currentSlot, 8640);
        if (oldState != 8640)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        SaveData.puzzleStates.put(SaveData.currentSlot, 8640);
        SaveData.cameraStates.put(SaveData.currentSlot, 0);

        SaveData.currentSlot = innerA;
        SaveData.parentSlot = innerB;
        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Does nothing unless the slot's itemStates is 2880; then shopStates is cleared and animation
     * 4 plays. handleControl22, startRound, startLongRound and the 5760, 8640 and 11520 round
     * starters call it.
     */
    private static void applyFlagZeroState(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        if (((Integer) SaveData.itemStates.get(SaveData.currentSlot)).intValue() == 2880L) {
            SaveData.shopStates.put(SaveData.currentSlot, 0);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(world, SaveData.currentSprite, 4);
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

    private static void swapGroup36For67(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int prevCurrent = SaveData.currentSlot;
        int prevOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        IntList list = SpriteManager.entryLists[36];
        // groupUseCounts is raised while a list is walked, lowered after, and clamped so it never
        // goes below 0. size is re-read on each pass, so entries added during the walk are
        // visited.
        SpriteManager.groupUseCounts[36]++;
        int i = 0;
        while (i < list.size) {
            if (list.items[i] != -1) {
                // otherSlot is borrowed to hold the entry id and is put back on exit.
                SaveData.otherSlot = list.items[i];
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                ScriptApi.setActorActive(SaveData.currentSprite, false);
            }
            i++;
        }
        SpriteManager.groupUseCounts[36]--;
        if (SpriteManager.groupUseCounts[36] < 0) {
            SpriteManager.groupUseCounts[36] = 0;
        }

        // List 67 is shown only after every list-36 entry has been deactivated.
        list = SpriteManager.entryLists[67];
        SpriteManager.groupUseCounts[67]++;
        i = 0;
        while (i < list.size) {
            if (list.items[i] != -1) {
                SaveData.otherSlot = list.items[i];
                SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                ScriptApi.setActorActive(SaveData.currentSprite, true);
                // The position comes from SaveData.currentSlot, not from the entry, so every shown
                // scene lands at the same point.
                ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(world, SaveData.currentSlot), (int) (TimeUtils.spriteAbsY(world, SaveData.currentSlot) + 115200L));
            }
            i++;
        }
        SpriteManager.groupUseCounts[67]--;
        if (SpriteManager.groupUseCounts[67] < 0) {
            SpriteManager.groupUseCounts[67] = 0;
        }

        SaveData.currentSlot = prevCurrent;
        SaveData.otherSlot = prevOther;
        SaveData.currentGroup = savedGroup;
    }

   /**
    * Places four child scenes from list 53 under id, then runs shiftIfUnmarked over every live
    * entry of that list. Callers get currentSlot, otherSlot and currentGroup back. Each block restores
    * parentSlot itself. currentSprite is left at the last scene set.
    */
   private static void placeType53sFor39(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // Each block sets currentSlot and parentSlot back before the next spawnSprite, so all four are placed
      // against the same parent.
      int slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      // The parent moves into parentSlot and the new slot into currentSlot. From here, the TimeUtils
      // calls on parentSlot read the parent, and getSprite(currentSlot) reads the child.
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // The first two blocks sit at the parent's x minus 86400 and at the parent's y. The
      // subtraction is done in long and narrowed back to int.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      // setActorPath uses objectSets[4] with 86400. Each of the four blocks uses its own object
      // set, 4 to 7.
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[4], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // The second block repeats the first block's position, with objectSets[5].
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[5], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // The last two blocks sit at the parent's x plus the parent width, and at the parent's y
      // plus a third of the parent height (2880/8640). The product is formed in long before
      // dividing, and the division truncates: a height of 8641 adds 2880.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[6], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // Same position as the third block, with the product written as height * 2880 instead of
      // 2880 * height; the result is identical. This block's path uses 57600 instead of 86400.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) * 2880L / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[7], 57600);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      IntList entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      // entries.size is re-read on every pass, so entries appended during the walk are visited
      // too. Values of -1 are skipped and never reach shiftIfUnmarked.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.otherSlot = entries.items[index];
            // shiftIfUnmarked changes only entries whose bossStates is 0 and then marks them 2880,
            // so a second pass leaves them alone.
            shiftIfUnmarked(SaveData.otherSlot);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   /**
    * Places the same four blocks as placeType53sFor39. First, every live entry of list 53 is
    * shifted by -counters[0], before the first new slot is placed. Entries still in state 0 then
    * get setActorVelocityX called a second time from shiftIfUnmarked.
    */
   private static void placeType53sFor40(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      int slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // This walk runs while the first new slot is current and before it is positioned. Each live
      // entry's x velocity is lowered by counters[0].
      IntList entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.otherSlot = entries.items[index];
            // currentSprite is set for each entry in turn. The setActorPosition below fetches it
            // again for the new slot.
            ScriptApi.setActorVelocityX(SaveData.currentSprite = world.getSprite(SaveData.otherSlot), TimeUtils.spriteVelocityX(world, SaveData.otherSlot) - SaveData.counters[0]);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[4], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[5], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[6], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) * 2880L / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[7], 57600);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      // entries is fetched again from entryLists[53] before the final pass.
      entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.otherSlot = entries.items[index];
            shiftIfUnmarked(SaveData.otherSlot);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   /**
    * The body is the same as placeType53sFor40, including the double shift for entries in
    * state 0.
    */
   private static void placeType53sFor41(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      int slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      IntList entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.otherSlot = entries.items[index];
            ScriptApi.setActorVelocityX(SaveData.currentSprite = world.getSprite(SaveData.otherSlot), TimeUtils.spriteVelocityX(world, SaveData.otherSlot) - SaveData.counters[0]);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[4], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) - 86400L), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[5], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[6], 86400);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      slot = SceneManager.spawnSprite(53, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 2, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot)), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) * 2880L / 8640L));
      ScriptApi.setActorPath(SaveData.currentSprite, SaveData.objectSets[7], 57600);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.otherSlot = entries.items[index];
            shiftIfUnmarked(SaveData.otherSlot);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void attachType47(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      int slot = SceneManager.spawnSimpleSprite(47, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // The type-47 piece adds 40320 to both the parent's x and its y.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 40320L), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 40320L));
      // Its x velocity is counters[0] negated, so 1036800 gives -1036800.
      ScriptApi.setActorVelocityX(SaveData.currentSprite, -SaveData.counters[0]);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   /**
    * Adds count sprites under id. Each is placed at the parent's x, and at the parent's y plus a
    * random offset up to the parent height minus its own height, then given a velocity from fixed
    * windows and accel Y 864000. currentSlot, parentSlot and otherSlot are restored every
    * iteration, so each sprite uses id as parent.
    */
   private static void throwType69Pieces(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      TimeUtils.rollTicks(23040L, 34560L);
      // The sprite count is fixed here from the 23040..34560 window. The rollTicks calls inside
      // the loop do not change how many sprites are made.
      int count = ScaleUtils.roundTicks(TimeUtils.rolledTicks());

      for(int index = 0; index < count; ++index) {
         // Each piece is a CityFactory object from tile set 40 with type 69, so otherSlot is
         // pointed at it along with currentSlot.
         int slot = world.addLayer(CityFactory.create(SaveData.tileSets[40], 69, 2, 32, 33, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
         int prevCurrent = SaveData.currentSlot;
         int prevParent = SaveData.parentSlot;
         int prevOther = SaveData.otherSlot;
         SaveData.parentSlot = SaveData.currentSlot;
         SaveData.currentSlot = slot;
         SaveData.otherSlot = slot;
         SceneManager.updateObject(slot);
         CityFactory scene = SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
         // parentX is read before any roll in this iteration, while parentSlot still holds id.
         int parentX = TimeUtils.spriteAbsX(world, SaveData.parentSlot);
         // The offset is the parent height minus the new sprite's height, taken in long.
         // Heights 9000 and 3000 give 6000. It is set before the rolledTicks read that forms
         // y. Keep each rollTicks call directly ahead of the rolledTicks read
         // that follows it.
         TimeUtils.rollTicks((long)TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot));
         ScriptApi.setActorPosition(scene, parentX, TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.rolledTicks());
         CityFactory current = SaveData.currentSprite;
         // offsetX is the roll minus counters[0]. A roll at -201600 gives -201600 - counters[0],
         // and a roll at 201600 + counters[0] gives 201600.
         TimeUtils.rollTicks(-201600L, 201600L + SaveData.counters[0]);
         int offsetX = TimeUtils.rolledTicks() - SaveData.counters[0];
         // The y velocity comes from a separate roll with the bounds -144000 and 43200.
         TimeUtils.rollTicks(-144000L, 43200L);
         ScriptApi.setActorVelocity(current, offsetX, TimeUtils.rolledTicks());
         // Every piece gets y acceleration 864000, whichever velocity it was given.
         ScriptApi.setActorAccelY(SaveData.currentSprite, 864000);
         // A new sprite that starts too early gets a second velocity.
         if(TimeUtils.spriteAbsX(world, SaveData.currentSlot) < (long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot)) {
            CityFactory next = SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            TimeUtils.rollTicks(-201600L, -86400L);
            int nextX = TimeUtils.rolledTicks();
            TimeUtils.rollTicks(-144000L, -57600L);
            ScriptApi.setActorVelocity(next, nextX, TimeUtils.rolledTicks());
         }

         SaveData.currentSlot = prevCurrent;
         SaveData.parentSlot = prevParent;
         SaveData.otherSlot = prevOther;
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void attachTypes61And45(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // The type-61 piece is made with spawnSimpleSprite, and the type-45 piece with spawnSprite
      // and 7.
      int slot = SceneManager.spawnSimpleSprite(61, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // Parent y 10000, parent height 50000 and child height 20000 give y = 16960.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), TimeUtils.spriteAbsX(world, SaveData.parentSlot), (int)((long)TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot) - 23040L));
      // Both pieces get x velocity -counters[0], the same value attachType47 uses.
      ScriptApi.setActorVelocityX(SaveData.currentSprite, -SaveData.counters[0]);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      // The second block sits exactly at the parent's x and y before its shift.
      slot = SceneManager.spawnSprite(45, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 7, true);
      prevCurrent = SaveData.currentSlot;
      prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), TimeUtils.spriteAbsX(world, SaveData.parentSlot), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
      ScriptApi.setActorVelocityX(SaveData.currentSprite, -SaveData.counters[0]);
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void attachType57(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // The type-57 piece comes from tile set 35 through CityFactory, so otherSlot is swapped as
      // well.
      int slot = world.addLayer(CityFactory.create(SaveData.tileSets[35], 57, 5, 12, 21, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      int prevOther = SaveData.otherSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SaveData.otherSlot = slot;
      SceneManager.updateObject(slot);
      // x is the parent x minus the child width plus 2880. y is the parent y plus half the parent
      // height minus half the child height, with each half truncated separately. Parent y 100
      // with heights 6000 and 2000 gives 2100; heights 5761 and 1 give 2980.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)((long)TimeUtils.spriteAbsX(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot) + 2880L), (int)(TimeUtils.spriteAbsY(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(world, SaveData.parentSlot) / 5760L - 2880L * TimeUtils.spriteHeight(world, SaveData.currentSlot) / 5760L));
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      SaveData.otherSlot = prevOther;
      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void shiftIfUnmarked(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // Only entries still in state 0 are shifted and then marked with 2880.
      if(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0L) {
         // The new velocity is the current one less counters[0]. A velocity of -288000 with
         // counters[0] 1036800 gives -1324800.
         ScriptApi.setActorVelocityX(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), TimeUtils.spriteVelocityX(world, SaveData.currentSlot) - SaveData.counters[0]);
         SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void attachType60(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      int slot = SceneManager.spawnSimpleSprite(60, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
      int prevCurrent = SaveData.currentSlot;
      int prevParent = SaveData.parentSlot;
      SaveData.parentSlot = SaveData.currentSlot;
      SaveData.currentSlot = slot;
      SceneManager.updateObject(slot);
      // x is the parent x plus half the parent width minus half the child width: x 0 with widths
      // 100 and 40 gives 30. y is 1382400 minus the child's height and does not depend on the
      // parent.
      ScriptApi.setActorPosition(SaveData.currentSprite = world.getSprite(SaveData.currentSlot), (int)(TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 2880L * TimeUtils.spriteWidth(world, SaveData.parentSlot) / 5760L - 2880L * TimeUtils.spriteWidth(world, SaveData.currentSlot) / 5760L), (int)(1382400L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
      SaveData.currentSlot = prevCurrent;
      SaveData.parentSlot = prevParent;
      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   /**
    * Writes 11520 before resetTransform runs. Unlike grantWhiteBeltReward, no event is posted here
    * even when the state changes.
    */
   private static void markAndResetTransform(int id) {
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // stepStage calls this for each live list-31 entry before it reads bossStates itself.
      SaveData.bossStates.put(SaveData.currentSlot, new Integer(11520));
      // resetTransform applies transform 0 to the slot's sprite.
      resetTransform(SaveData.currentSlot);
      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

   private static void grantWhiteBeltReward(int id) {
      SpriteManager world = MainCanvas.instance.world;
      int savedCurrent = SaveData.currentSlot;
      int savedOther = SaveData.otherSlot;
      IntList savedGroup = SaveData.currentGroup;
      SaveData.currentSlot = id;
      // runNamedScript runs first in the branch, so the flag stays set even if a later step throws.
      if(ScriptApi.checkScript("WhiteBelt") && !ScriptApi.queryScriptFlag("WhiteBelt")) {
         ScriptApi.runNamedScript("WhiteBelt");
         // spawnSprite receives 9 here, as in the other grants, and the new sprite becomes
         // current.
         int slot = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
         int prevCurrent = SaveData.currentSlot;
         int prevParent = SaveData.parentSlot;
         SaveData.parentSlot = SaveData.currentSlot;
         SaveData.currentSlot = slot;
         SceneManager.updateObject(slot);
         SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
         ScriptApi.stopAnimation(world, SaveData.currentSprite, 30);
         int changedId = SaveData.currentSlot;
         // The new sprite's old state is read before the put. Event 1 goes out only if that state
         // was not already 11520.
         int previousState = ((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue();
         SaveData.bossStates.put(SaveData.currentSlot, new Integer(11520));
         if(previousState != 11520) {
            MainCanvas.instance.dispatchRoomEvent(1, changedId);
         }

         SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
         SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0));
         SaveData.currentSlot = prevCurrent;
         SaveData.parentSlot = prevParent;
      }

      SaveData.currentSlot = savedCurrent;
      SaveData.otherSlot = savedOther;
      SaveData.currentGroup = savedGroup;
   }

// Scripted slot rules. Every entry point saves the shared SaveData context it touches and restores it before returning.
    /**
     * Variant for puzzle state 2880: sets the slot's puzzle state to 2880 and, unlike the other
     * three variants, runs the effect-4 pass over list 20 before counters[7] is set and skips the
     * applyFlagZeroState pass.
     */
    private static void startRound2880(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // 0xFD200 is 1036800, which is 2985984000 / 2880, so in spawnLayoutAndRequeue the first duration
        // term reduces to puzzle plus camera state while this divisor is in place.
        SaveData.counters[0] = 0xFD200;

        // The active count marks the entry list as in use while it is walked.
        { IntList list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; slideSlotLeft(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.currentSprite = world.getSprite(SaveData.otherSlot); ScriptApi.stopAnimation(world, SaveData.currentSprite, 4); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.counters[7] = 0xB40;
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.itemStates.put(SaveData.otherSlot, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        // The slot's puzzleStates is 2880, the lowest of the four starters' values. cameraStates
        // is 8640 in all four.
        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0xB40));
        SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0x21C0));
        // currentSprite is re-read for the slot because the list-20 effect pass above left it on
        // the last list entry.
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Same steps as startRound2880 with a puzzle state of 5760, then applyFlagZeroState for
     * every list-20 entry after the event is queued.
     */
    private static void startRound5760(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // counters[0] is 1036800 in all four starters and in resetCounters.
        SaveData.counters[0] = 0xFD200;

        // Here counters[7] is set before the list walks, unlike in startRound2880, and list 20
        // gets no animation-4 pass.
        SaveData.counters[7] = 0xB40;
        { IntList list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; slideSlotLeft(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.itemStates.put(SaveData.otherSlot, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        // A puzzle state of 5760 is the value that distinguishes this starter.
        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0x1680));
        SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0x21C0));
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; applyFlagZeroState(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Same as startRound5760 with a puzzle state of 8640.
     */
    private static void startRound8640(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { IntList list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; slideSlotLeft(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.itemStates.put(SaveData.otherSlot, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0x21C0));
        SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0x21C0));
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; applyFlagZeroState(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Same as startRound5760 with a puzzle state of 11520.
     */
    private static void startRound11520(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { IntList list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; slideSlotLeft(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.itemStates.put(SaveData.otherSlot, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0x2D00));
        SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0x21C0));
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 1000, true);
        { IntList list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; applyFlagZeroState(SaveData.otherSlot); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void spawnRandomType39To41(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // The roll between 2880 and 8640 picks the shape. 2880 gives type 39 from tile set 44,
        // 5760 gives type 40 from tile set 45, and any other value gives type 41 from tile set 46.
        TimeUtils.rollTicks(2880L, 8640L);
        SaveData.counters[2] = TimeUtils.rolledTicks();

        if (SaveData.counters[2] == 0xB40) {
            int newSlot = world.addLayer(
                CityFactory.create(
                    SaveData.tileSets[44],
                    39, 5, 133, 92,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    null,
                    false));

            // While the new city is updated, currentSlot and otherSlot point at it and parentSlot holds
            // the spawning slot. All three are put back before the outer restore runs.
            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            int savedOther2 = SaveData.otherSlot;

            SaveData.parentSlot    = SaveData.currentSlot;
            SaveData.currentSlot = newSlot;
            SaveData.otherSlot = newSlot;
            SceneManager.updateObject(newSlot);

            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // The y position is 1215360 minus what spriteHeight reports for the new entity. For
            // example, a height of 15360 gives 1200000.
            ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1215360L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
            // placeType53sFor39 runs while the new shape is current, so the four type-53 sprites
            // take the shape as their parent.
            placeType53sFor39(SaveData.currentSlot);

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
            SaveData.otherSlot = savedOther2;
        }
        else if (SaveData.counters[2] == 0x1680) {
            int newSlot = world.addLayer(
                CityFactory.create(
                    SaveData.tileSets[45],
                    40, 5, 105, 71,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    null,
                    false));
            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            int savedOther2 = SaveData.otherSlot;

            SaveData.parentSlot    = SaveData.currentSlot;
            SaveData.currentSlot = newSlot;
            SaveData.otherSlot = newSlot;
            SceneManager.updateObject(newSlot);

            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // Uses the same position rule as the type-39 shape: x 2304000, bottom edge on 1215360.
            ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1215360L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));

            placeType53sFor40(SaveData.currentSlot);

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
            SaveData.otherSlot = savedOther2;
        }
        else {
            int newSlot = world.addLayer(
                CityFactory.create(
                    SaveData.tileSets[46],
                    41, 5, 146, 107,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    null,
                    false));
            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            int savedOther2 = SaveData.otherSlot;

            SaveData.parentSlot    = SaveData.currentSlot;
            SaveData.currentSlot = newSlot;
            SaveData.otherSlot = newSlot;
            SceneManager.updateObject(newSlot);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1215360L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
            placeType53sFor41(SaveData.currentSlot);
            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
            SaveData.otherSlot = savedOther2;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void handleControl21(int slot, long state) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // Proceeds only when itemStates is 2880 and shopStates is 0, the same gate handleControl22
        // uses.
        if (((Integer)SaveData.itemStates.get(SaveData.currentSlot)).intValue() == 0xB40 &&
            ((Integer)SaveData.shopStates.get(SaveData.currentSlot)).intValue()  == 0) {

            // state 2880 with bossStates 0 starts the move. Puzzle and boss states become 2880,
            // list 36 is swapped for list 52, and each live list-35 entry gets y velocity minus
            // this slot's cameraStates and y acceleration from this slot's eventStates; camera
            // 8640 gives -8640.
            if (state == 0xB40) {
                if (((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0) {
                    SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0xB40));
                    SaveData.bossStates.put(SaveData.currentSlot, new Integer(0xB40));
                    swapGroup36For52(SaveData.currentSlot);
                    { IntList list = SpriteManager.entryLists[35]; ++SpriteManager.groupUseCounts[35]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; SaveData.currentSprite = world.getSprite(SaveData.otherSlot); ScriptApi.setActorVelocityY(SaveData.currentSprite, 0 - ((Integer)SaveData.cameraStates.get(SaveData.currentSlot)).intValue()); ScriptApi.setActorAccelY(SaveData.currentSprite, ((Integer)SaveData.eventStates.get(SaveData.currentSlot)).intValue()); } } --SpriteManager.groupUseCounts[35]; if (SpriteManager.groupUseCounts[35] < 0) SpriteManager.groupUseCounts[35] = 0; }
                    // Timer 7 (with 300 and true) and animation 16 go to the slot's own sprite
                    // after the list-35 pass.
                    SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(7,  SaveData.currentSlot, SaveData.currentSprite.serial, 300, true);
                    ScriptApi.stopAnimation(world, SaveData.currentSprite, 16);
                    // counters[12] is stamped with counters[8] only while it is 0. Later calls
                    // keep the first stamp until resetCounters clears it, and checkTimeouts
                    // measures from this stamp.
                    if (SaveData.counters[12] == 0) SaveData.counters[12] = SaveData.counters[8];
                } else {
                    // With a non-zero boss state, enemyStates records the stage ticks and aiStates
                    // is cleared.
                    SaveData.enemyStates.put(SaveData.currentSlot, new Integer(TimeUtils.stageTicks(MainCanvas.instance)));
                    SaveData.aiStates.put(SaveData.currentSlot, new Integer(0));
                }
            } else {
                // Any other state value clears puzzleStates and enemyStates.
                SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
                SaveData.enemyStates.put(SaveData.currentSlot, new Integer(0));
            }
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Spawns one type-46 sprite per 2880 step until counters[3] reaches stackHeight. For example,
     * 8640 gives 3 sprites and 8641 gives 4. A stackHeight of 0 or less spawns none.
     */
    private static void stackCrates(int slot, long stackHeight, long baseOffset) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        SaveData.counters[3] = 0;
        while (SaveData.counters[3] < stackHeight) {
            SaveData.counters[3] += 0xB40;

            int newSlot = SceneManager.spawnSprite(
                    46,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    false,
                    5,
                    true);

            // spawnSprite is not handed to otherSlot here, so only currentSlot and parentSlot are swapped
            // and restored.
            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // The computation is done in long and left to right, so the product is divided by 2880
            // only after the multiplication. With baseOffset = 0, the n-th sprite subtracts n times
            // its height from 1221120.
            ScriptApi.setActorPosition(SaveData.currentSprite, 2304000, (int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot) * (SaveData.counters[3] + baseOffset) / 2880L));
            attachTypes61And45(SaveData.currentSlot);

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void placeThreeType51s(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;

        {
            // layoutThreeSlots repeats these three blocks with the same x formulas and the same
            // boss and puzzle values.
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true);

            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            SaveData.parentSlot= SaveData.currentSlot;
            SaveData.currentSlot = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // The first type-51 sprite gets x 0, boss state 2880 and puzzle state 8640.
            ScriptApi.setActorX(SaveData.currentSprite, 0);
            SaveData.bossStates.put(SaveData.currentSlot, new Integer(0xB40));
            SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0x21C0));

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
        }

        {
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true
            );
            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            SaveData.parentSlot= SaveData.currentSlot;
            SaveData.currentSlot = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // x is the width minus 2880. A width of 5760 gives 2880.
            ScriptApi.setActorX(SaveData.currentSprite,  (int)(TimeUtils.spriteWidth(world, SaveData.currentSlot) -  2880L));
            SaveData.bossStates.put(SaveData.currentSlot, new Integer(0x1680));
            SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0xB40));

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
        }

        {
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.viewX(),
                    TimeUtils.viewY(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true
            );

            int savedCurrent2 = SaveData.currentSlot;
            int savedParent = SaveData.parentSlot;
            SaveData.parentSlot= SaveData.currentSlot;
            SaveData.currentSlot = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // Works out to twice the width minus 5760. A width of 5760 gives 5760, and 2880
            // gives 0.
            ScriptApi.setActorX(SaveData.currentSprite,  (int) (TimeUtils.spriteWidth(world, SaveData.currentSlot) * 5760L / 2880L - 5760L));
            SaveData.bossStates.put(SaveData.currentSlot, new Integer(0x21C0));
            SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0x1680));

            SaveData.currentSlot = savedCurrent2;
            SaveData.parentSlot = savedParent;
        }

        {
            IntList list = SpriteManager.entryLists[51];
            ++SpriteManager.groupUseCounts[51];
            for (int i = 0; i < list.size; ++i) {
                if (list.items[i] != -1) {
                    SaveData.otherSlot = list.items[i];
                    SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
                    // Every live list-51 entry is moved to y 544320, and this happens only after
                    // all three sprites exist.
                    ScriptApi.setActorY(SaveData.currentSprite, 544320);
                }
            }
            --SpriteManager.groupUseCounts[51];
            if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0;
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * counters[1] takes the slot's tick value only when its boss state equals expectedState.
     * Otherwise it keeps the previous stamp.
     */
    public static final void recordMatchingStamp(int slot, long expectedState) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == expectedState) {
            // counters[1] takes the slot's absolute x from TimeUtils.spriteAbsX.
            SaveData.counters[1] = TimeUtils.spriteAbsX(world, SaveData.currentSlot);
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void spawnLayoutAndRequeue(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // The current boss state picks the layout tier. setTierRates then maps the same value to
        // counters[1], which is stored as puzzleStates.
        dispatchByTier(slot, ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue());
        setTierRates(SaveData.currentSlot, ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue());
        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(SaveData.counters[1]));
        // A fresh boss state is rolled between 0 and 11520 and mapped through setTierRates again
        // for cameraStates. A roll that setTierRates does not list leaves counters[1] at the
        // previous tier's rate.
        TimeUtils.rollTicks(0L, 11520L);
        SaveData.bossStates.put(SaveData.currentSlot, new Integer(TimeUtils.rolledTicks()));
        setTierRates(SaveData.currentSlot, ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue());
        SaveData.cameraStates.put(SaveData.currentSlot, new Integer(SaveData.counters[1]));
        SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
        // slotId and serial are captured before the next roll, which uses itemStates and
        // eventStates as its bounds.
        int slotId = SaveData.currentSlot;
        int serial = SaveData.currentSprite.serial;
        TimeUtils.rollTicks(((Integer) SaveData.itemStates.get(SaveData.currentSlot)).intValue(), ((Integer) SaveData.eventStates.get(SaveData.currentSlot)).intValue());
        // The first term is (puzzle + camera) * 2985984000 / counters[0] / 2880. With counters[0]
        // = 1036800 it equals puzzle + camera, for example 864000 + 1728000 = 2592000. The second
        // term is the roll times 144000 / 2880. counters[0] must not be 0 here, or the long
        // division throws ArithmeticException.
        int duration = ScaleUtils.roundTicks(
            (2985984000L *
                ((long) (Integer) SaveData.puzzleStates.get(SaveData.currentSlot) +
                 (long) (Integer) SaveData.cameraStates.get(SaveData.currentSlot))
                / SaveData.counters[0] / 0xB40) +
            (TimeUtils.rolledTicks() * 0x23280 / 0xB40)
        );

        // Timer event 1, with true, is added again for the slot using the duration from
        // roundTicks.
        ScriptApi.addTimerEvent(1, slotId, serial, duration, true);
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void pickDisplayState(int slot, long state) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // There are four outcomes. Boss 2880 with state 2880 gives animation 26, boss 2880 with
        // another state gives 28, another boss with state 2880 gives 29, and the rest give 27.
        if (((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0xB40) {
            if (state == 0xB40) {
                SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
                ScriptApi.stopAnimation(world, SaveData.currentSprite, 26);
            } else {
                SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
                ScriptApi.stopAnimation(world, SaveData.currentSprite, 28);
            }
        } else if (state == 0xB40) {
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(world, SaveData.currentSprite, 29);
        } else {
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(world, SaveData.currentSprite, 27);
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void checkTimeouts(int slot) {
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // Only the exact values 288000 and 2160000 in counters[8] trigger a grant.
        if (SaveData.counters[8] ==  288000L) {
            grantNinjaFeet(SaveData.currentSlot);
        } else if (SaveData.counters[8] ==  2160000L) {
            grantCantStopMe(SaveData.currentSlot);
        }

        // Needs a stamp from handleControl21 (counters[12] > 0) and at least 57600 elapsed since
        // it. For example, a stamp of 100000 qualifies from 157600 on.
        if (SaveData.counters[12] > 0 &&  SaveData.counters[12] + 57600L <= SaveData.counters[8]) {
            grantGreenBelt(SaveData.currentSlot);
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    /**
     * Runs showIfAtMost over list 89 with the given limit, then either adds ticks or queues event
     * 18 for the remainder of a 2880000 span.
     */
    public static final void processTimedExpiry(int slot, long limit) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        { IntList list = SpriteManager.entryLists[89]; ++SpriteManager.groupUseCounts[89]; for (int i = 0; i < list.size; ++i) { if (list.items[i] != -1) { SaveData.otherSlot = list.items[i]; showIfAtMost(SaveData.otherSlot, (int) limit); } } --SpriteManager.groupUseCounts[89]; if (SpriteManager.groupUseCounts[89] < 0) SpriteManager.groupUseCounts[89] = 0; }

        // Requesting room 2 needs a limit of exactly 288000, together with either 2880000 elapsed since
        // the puzzle stamp or Settings.flags at 0.
        if (limit == 288000L &&
            ((long) TimeUtils.stageTicks(MainCanvas.instance) - (long) (Integer)SaveData.puzzleStates.get(SaveData.currentSlot) >= 2880000L || Settings.flags == 0)) {
            // requestState receives roundTicks(5760).
            MainCanvas.instance.requestState(ScaleUtils.roundTicks(5760L));
        } else {
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            // Otherwise timer 18 is added with the rest of the 2880000 span, so 1000000 elapsed
            // gives roundTicks(1880000).
            ScriptApi.addTimerEvent(18, SaveData.currentSlot, SaveData.currentSprite.serial, ScaleUtils.roundTicks( 2880000L - ((long) TimeUtils.stageTicks(MainCanvas.instance) - (long) (Integer)SaveData.puzzleStates.get(SaveData.currentSlot))), false);
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void pickTier3Layout(int slot) {
        int savedCurrent    = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // A trackStates of 2880 passes the bounds 5760 and 8640 instead of 2880 and 14400.
        if (((Integer)SaveData.trackStates.get(SaveData.currentSlot)).intValue() == 0xB40) {
            TimeUtils.rollTicks(5760L, 8640L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        } else {
            TimeUtils.rollTicks(2880L, 14400L);
            SaveData.counters[2] = TimeUtils.rolledTicks();
        }

        // The values 2880, 5760 and 8640 go to the three stacking helpers with fixed heights,
        // 11520 rolls a stack height, and 14400 calls grantBlueBelt. Other values place nothing.
        if      (SaveData.counters[2] == 0xB40) stackCratesWith42(SaveData.currentSlot, 0x1680);
        else if (SaveData.counters[2] == 0x1680) stackCratesWith43(SaveData.currentSlot, 0x21C0);
        else if (SaveData.counters[2] == 0x21C0) stackCratesWithGap(SaveData.currentSlot, 0x21C0);
        else if (SaveData.counters[2] == 0x2D00) {
            int progressSlot = SaveData.currentSlot;
            TimeUtils.rollTicks(8640L, 11520L);
            // The progress target is picked from 8640..11520, which makes 3 or 4 sprites in
            // stackCrates, and baseOffset is 0.
            stackCrates(progressSlot, TimeUtils.rolledTicks(), 0);
        }
        else if (SaveData.counters[2] == 0x3840) grantBlueBelt(SaveData.currentSlot);

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    public static final void removeIfLevelMatches(int slot, long level) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;

        SaveData.currentSlot = slot;
        // levelStates is unboxed and widened for the comparison. A match passes the slot's own id
        // to removeSprite.
        if (((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue() == level) {
            ScriptApi.removeSprite(world, SaveData.currentSlot);
        }

        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

/**
 * Every method here follows one contract. It saves SaveData.currentSlot, otherSlot and currentGroup,
 * points currentSlot at the given slot, and restores all three before returning. Nothing is in a
 * finally block, so the restore happens only on a normal return.
 */
	public static final void resetCounters(int slot) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// 0x00fd200 is 1036800, the same value the round starters write. counters[8] to
		// counters[12] are cleared, including the stamp handleControl21 sets in counters[12].
		SaveData.counters[0] = 0x00fd200;
		SaveData.counters[8] = 0;
		SaveData.counters[9] = 0;
		SaveData.counters[10] = 0;
		SaveData.counters[11] = 0;
		SaveData.counters[12] = 0;

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void applyToMatchingList(int slot, long value) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == value) {
			// otherSlot is reused as the current entry id in the loop. Its value from before the
			// loop is restored right after unlock.
			int savedOther2 = SaveData.otherSlot;

			// tutorialStates for this slot must be an IdTable. attachTypes123And121 adds its
			// type-121 sprites to the parent's table in this same map.
			IdTable list = (IdTable) SaveData.tutorialStates.get(SaveData.currentSlot);
			list.lock();
			for (int i = 0; i < list.size(); i++) {
				if (list.isActive(i)) {
					SaveData.otherSlot = list.getSlotId(i);
					int tmpSlot = SaveData.otherSlot;
					SaveData.currentSprite = world.getSprite(tmpSlot);
					// The sprite of each active table entry is set active.
					ScriptApi.setActorActive(SaveData.currentSprite, true);
				}
			}
			list.unlock();
			SaveData.otherSlot = savedOther2;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void grantYellowBelt(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		if (ScriptApi.checkScript("YellowBelt") && !ScriptApi.queryScriptFlag("YellowBelt")) {
			ScriptApi.runNamedScript("YellowBelt");

			// Spawn pattern: parentSlot is set to the calling slot and currentSlot to the new slot,
			// so lookups on parentSlot read the parent. Both are put back before the outer
			// restore.
			int spawnSlot = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
			// callerSlot and savedCurrent2 both hold the slot argument. callerSlot is the one used
			// for the restore.
			int callerSlot = SaveData.currentSlot;
			int savedParent = SaveData.parentSlot;
			int savedCurrent2 = SaveData.currentSlot;
			SaveData.parentSlot = savedCurrent2;
			SaveData.currentSlot = spawnSlot;
			SceneManager.updateObject(spawnSlot);
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 10);

			int spawnedSlot = SaveData.currentSlot;
			// Event 1 fires only when the new sprite's previous state was not 2880.
			int fValueBefore = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
			SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
			if (fValueBefore != 2880) {
				MainCanvas.instance.dispatchRoomEvent(1, spawnedSlot);
			}

			// The new sprite gets puzzle state 5760 and camera state 0.
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(5760));
			SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0));

			SaveData.currentSlot = callerSlot;
			SaveData.parentSlot = savedParent;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void processSlotsMatching(int slot, long value) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// trackStates is read twice. The branch runs for a value of 0 or for an exact match with
		// value.
		if ((((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == 0L) || (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue() == value)) {
			int savedOther2 = SaveData.otherSlot;

			// shopStates must map this slot to an IdTable here. Each active entry is shown and
			// given timer 21 through showAndQueueTimer21.
			IdTable list = (IdTable) SaveData.shopStates.get(SaveData.currentSlot);
			list.lock();
			for (int i = 0; i < list.size(); i++) {
				if (list.isActive(i)) {
					SaveData.otherSlot = list.getSlotId(i);
					showAndQueueTimer21(SaveData.otherSlot);
				}
			}
			list.unlock();
			SaveData.otherSlot = savedOther2;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void updateLevelState(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// A puzzle state of 0 leads to a room request. With boss state 2880 and flags[1] 0 the
		// next room number is requested; otherwise flags[1] is cleared and roundTicks(14400) is
		// requested.
		if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue()==0L) {
			if ((((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue()==2880L) && (SaveData.flags[1]==0L)) {
				OpCode.OP_nop = 2880;
				MainCanvas.instance.requestState(MainCanvas.instance.currentRoom + 1);
			} else {
				SaveData.flags[1] = 0;
				MainCanvas.instance.requestState(ScaleUtils.roundTicks(14400L));
			}
		} else {
			// A non-zero puzzle state instead adds a CityFactory object from tile set 43, type 71,
			// with objectSets[2] passed where the other CityFactory calls pass null.
			int created = world.addLayer(CityFactory.create(SaveData.tileSets[43], 71, 7, 464, 453, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
			int savedCurrent2 = SaveData.currentSlot;
			int savedParent = SaveData.parentSlot;
			int savedOther2 = SaveData.otherSlot;
			int savedCurrent3 = SaveData.currentSlot;
			SaveData.parentSlot = savedCurrent3;
			SaveData.currentSlot = created;
			// otherSlot must hold the new entry before getRenderer(otherSlot) loads its frame links.
			SaveData.otherSlot = created;
			world.getRenderer(SaveData.otherSlot).loadFrameLinks(SaveData.spriteSets[10]);

			// updateObject runs after the frame links are loaded.
			SceneManager.updateObject(created);

			SaveData.currentSlot = savedCurrent2;
			SaveData.parentSlot = savedParent;
			SaveData.otherSlot = savedOther2;
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void replaceWithType126IfLevelMatches(int slot, long value) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		if (((Integer) SaveData.levelStates.get(SaveData.currentSlot)).intValue() == value) {
			// The replacement is a CityFactory object from tile set 0, type 126, placed at the
			// parent's position.
			int created = world.addLayer(CityFactory.create(SaveData.tileSets[0], 126, 2, 391, 91, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
			int savedCurrent2 = SaveData.currentSlot;
			int savedParent = SaveData.parentSlot;
			int savedOther2 = SaveData.otherSlot;
			int savedCurrent3 = SaveData.currentSlot;
			SaveData.parentSlot = savedCurrent3;
			SaveData.currentSlot = created;
			SaveData.otherSlot = created;
			SceneManager.updateObject(created);

			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(world, SaveData.parentSlot), TimeUtils.spriteAbsY(world, SaveData.parentSlot));
			// Depth is read from the parent, with 2880 added, before the cast to int.
			ScriptApi.setSpriteDepth(world, SaveData.currentSprite, (int) (TimeUtils.spriteDepth(world, SaveData.parentSlot) + 2880L), true);
			// The new entry inherits the parent's level state, read through parentSlot while
			// that still holds the parent slot.
			SaveData.levelStates.put(SaveData.currentSlot, new Integer(((Integer) SaveData.levelStates.get(SaveData.parentSlot)).intValue()));

			SaveData.currentSlot = savedCurrent2;
			SaveData.parentSlot = savedParent;
			SaveData.otherSlot = savedOther2;

			// currentSlot is back on the original slot here, so the parent scene is queued for
			// removal, not the spawned one.
			ScriptApi.removeSprite(world, SaveData.currentSlot);
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void markBase(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		if (0L==2880L) {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 3);
		} else {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 14);
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void setTierCost(int slot, long value) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// Each listed value writes one fixed puzzle state. The ifs are independent, and a value
		// not listed leaves puzzleStates unchanged; for example, 8640 writes 74880 and 43200
		// writes 1117440.
		if (value==2880L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(17280));
		}
		if (value==5760L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(28800));
		}
		if (value==8640L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(74880));
		}
		if (value==11520L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(132480));
		}
		if (value==14400L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(213120));
		}
		if (value==17280L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(316800));
		}
		if (value==20160L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(432000));
		}
		if (value==23040L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(558720));
		}
		if (value==25920L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(679680));
		}
		if (value==28800L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(800640));
		}
		if (value==31680L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(910080));
		}
		if (value==34560L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(1002240));
		}
		if (value==37440L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(1065600));
		}
		if (value==40320L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(1105920));
		}
		if (value==43200L) {
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(1117440));
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void refreshTimers(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// scratch is set to 2880 in both branches. The scene walks only run when the boss
		// state is not 2880.
		if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue()==2880L) {
			SaveData.scratch.put(SaveData.currentSlot, new Integer(2880));
		} else {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 8);

			SaveData.scratch.put(SaveData.currentSlot, new Integer(2880));

			// the active count guards the list while it is walked; -1 marks a free entry
			IntList resetList = SpriteManager.entryLists[0];
			SpriteManager.groupUseCounts[0]++;
			for (int i = 0; i < resetList.size; i++) {
				if (resetList.items[i] == -1) { continue; }
				// otherSlot is overwritten for each entry and is only put back by the final
				// restore.
				SaveData.otherSlot = resetList.items[i];

				SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
				ScriptApi.setActorPosition(SaveData.currentSprite, 0, 0);
			}
			SpriteManager.groupUseCounts[0]--;
			if (SpriteManager.groupUseCounts[0] < 0) { SpriteManager.groupUseCounts[0] = 0; }
			// counters[11] is raised by 2880 in long arithmetic and passed with 14400 to
			// Clamp.clamp. The cast narrows the result back to int.
			SaveData.counters[11] = (int) Clamp.clamp(SaveData.counters[11] + 2880L, 14400L);
			// Each live list-62 entry then runs stepStage, which advances that entry's own stage.
			IntList stageList = SpriteManager.entryLists[62];
			SpriteManager.groupUseCounts[62]++;
			for (int i = 0; i < stageList.size; i++) {
				if (stageList.items[i] == -1) { continue; }
				SaveData.otherSlot = stageList.items[i];

				stepStage(SaveData.otherSlot);
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) { SpriteManager.groupUseCounts[62] = 0; }
		}

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void stackCratesWith42(int slot, long value) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// counters[2] is overwritten with value, replacing the selector the layout picker stored
		// there. stackCrates below reads it as the stack height.
		SaveData.counters[2] = (int) value;

		int created = SceneManager.spawnSprite(42, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);

		int savedCurrent2 = SaveData.currentSlot;
		int savedParent = SaveData.parentSlot;

		int savedCurrent3 = SaveData.currentSlot;
		SaveData.parentSlot = savedCurrent3;

		SaveData.currentSlot = created;

		SceneManager.updateObject(created);

		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The cast to long comes before the multiply, so counters[5] * counters[2] cannot overflow
		// int. Example: counters[5]=2880 and counters[2]=5760 give y = 1221120 - 5760 - height.
		ScriptApi.setActorPosition(SaveData.currentSprite, 2292480,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));

		// The type-42 base at x 2292480, which is 11520 left of 2304000, gets a type-47 piece
		// while it is current.
		attachType47(SaveData.currentSlot);

		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		// The crate stack is built after the base block is restored, so its sprites take the slot
		// argument as parent.
		stackCrates(SaveData.currentSlot, SaveData.counters[2], 0L);

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void swapGroup36For52(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;

		// Every list-36 entry is hidden before any list-52 entry is shown.
		IntList hiddenList = SpriteManager.entryLists[36];
		SpriteManager.groupUseCounts[36]++;
		for (int i = 0; i < hiddenList.size; i++) {
			if (hiddenList.items[i] == -1) { continue; }
			SaveData.otherSlot = hiddenList.items[i];

			SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
			ScriptApi.setActorActive(SaveData.currentSprite, false);
		}
		SpriteManager.groupUseCounts[36]--;
		if (SpriteManager.groupUseCounts[36] < 0) { SpriteManager.groupUseCounts[36] = 0; }

		IntList shownList = SpriteManager.entryLists[52];
		SpriteManager.groupUseCounts[52]++;
		for (int i = 0; i < shownList.size; i++) {
			if (shownList.items[i] == -1) { continue; }
			SaveData.otherSlot = shownList.items[i];

			SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
			ScriptApi.setActorActive(SaveData.currentSprite, true);
			// Positions come from the slot in currentSlot, not from the entry. Every shown entry gets
			// the same offset from that slot.
			ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.spriteAbsX(world, SaveData.currentSlot) + 46080L),
					(int) (TimeUtils.spriteAbsY(world, SaveData.currentSlot) + 31680L));
		}
		SpriteManager.groupUseCounts[52]--;
		if (SpriteManager.groupUseCounts[52] < 0) { SpriteManager.groupUseCounts[52] = 0; }
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}


	private static void stackCratesWith43(int slot, long value) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		SaveData.counters[2] = (int) value;

		// Unlike stackCratesWith42, progress is advanced before the two entries are spawned.
		stackCrates(SaveData.currentSlot, SaveData.counters[2], 0L);

		int created = SceneManager.spawnSprite(43, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);

		int savedCurrent2 = SaveData.currentSlot;
		int savedParent = SaveData.parentSlot;

		int savedCurrent3 = SaveData.currentSlot;
		SaveData.parentSlot = savedCurrent3;

		SaveData.currentSlot = created;

		SceneManager.updateObject(created);

		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The type-43 entry sits at 2355840 with y lifted by counters[5] * value / 2880.
		// counters[5] 2880 and value 5760 give 1221120 - 5760 - height.
		ScriptApi.setActorPosition(SaveData.currentSprite, 2355840,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		int secondCreated = SceneManager.spawnSprite(46, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);

		savedCurrent2 = SaveData.currentSlot;
		savedParent = SaveData.parentSlot;

		savedCurrent3 = SaveData.currentSlot;
		SaveData.parentSlot = savedCurrent3;

		SaveData.currentSlot = secondCreated;

		SceneManager.updateObject(secondCreated);

		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The type-46 entry's y takes off counters[5] * (value + 2880) / 2880 and counters[6],
		// with no sprite height term. counters[5] 2880, value 5760 and counters[6] 1000 give
		// 1221120 - 8640 - 1000 = 1211480.
		ScriptApi.setActorPosition(SaveData.currentSprite, 2304000,
			(int) (1221120L - SaveData.counters[5] * (SaveData.counters[2] + 2880L) / 2880L - SaveData.counters[6]));

		attachTypes61And45(SaveData.currentSlot);

		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void swapGroup36For68(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;

		// Same hide-then-show order as swapGroup36For52, but using list 68 and offsets of 51840 and
		// 46080.
		IntList hiddenList = SpriteManager.entryLists[36];
		SpriteManager.groupUseCounts[36]++;
		for (int i = 0; i < hiddenList.size; i++) {
			if (hiddenList.items[i] == -1) { continue; }
			SaveData.otherSlot = hiddenList.items[i];

			SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
			ScriptApi.setActorActive(SaveData.currentSprite, false);
		}
		SpriteManager.groupUseCounts[36]--;
		if (SpriteManager.groupUseCounts[36] < 0) { SpriteManager.groupUseCounts[36] = 0; }

		IntList shownList = SpriteManager.entryLists[68];
		SpriteManager.groupUseCounts[68]++;
		for (int i = 0; i < shownList.size; i++) {
			if (shownList.items[i] == -1) { continue; }
			SaveData.otherSlot = shownList.items[i];

			SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
			ScriptApi.setActorActive(SaveData.currentSprite, true);
			ScriptApi.setActorPosition(SaveData.currentSprite, (int) (TimeUtils.spriteAbsX(world, SaveData.currentSlot) + 51840L),
					(int) (TimeUtils.spriteAbsY(world, SaveData.currentSlot) + 46080L));
		}
		SpriteManager.groupUseCounts[68]--;
		if (SpriteManager.groupUseCounts[68] < 0) { SpriteManager.groupUseCounts[68] = 0; }
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void stackCratesWithGap(int slot, long value) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// counters[4] keeps a copy of value, which the second stack's base offset reads after the
		// first stackCrates call.
		SaveData.counters[2] = (int) value;
		SaveData.counters[4] = SaveData.counters[2];

		stackCrates(SaveData.currentSlot, SaveData.counters[2], 0L);

		int targetSlot = SaveData.currentSlot;
		// The window must be set before rolledTicks() is read below.
		TimeUtils.rollTicks(2880L, 5760L);
		// The second stack's base offset is (value + 8640) * counters[5] / 2880. Value 2880 and
		// counters[5] 2880 give 11520, so the first sprite's multiplier is (2880 + 11520) / 2880 =
		// 5 heights.
		stackCrates(targetSlot, TimeUtils.rolledTicks(),
			(int) ((SaveData.counters[4] + 8640L) * SaveData.counters[5] / 2880L));

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void scaleJumpStates(int slot) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// cameraStates is multiplied by Clamp.limit(8709120) and divided by 2880 in long
		// arithmetic before it is narrowed to int.
		SaveData.cameraStates.put(SaveData.currentSlot, new Integer((int) (((Integer) SaveData.cameraStates.get(SaveData.currentSlot)).intValue() * Clamp.limit(8709120L) / 2880L)));
		// eventStates is scaled by 3024 / 2880, so 100000 becomes 105000 and 2880 becomes 3024.
		SaveData.eventStates.put(SaveData.currentSlot, new Integer((int) (((Integer) SaveData.eventStates.get(SaveData.currentSlot)).intValue() * 3024L / 2880L)));

		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void dispatchByTier(int slot, long value) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// Exact boss values choose the picker: 0 gives tier 0, 2880 tier 1, 5760 tier 2 and 8640
		// tier 3. 11520 goes to tier 2 when trackStates is 2880 and to tier 4 otherwise; other
		// values do nothing.
		if (value==0L) {
			pickTier0Layout(SaveData.currentSlot);
		} else if (value==2880L) {
			pickTier1Layout(SaveData.currentSlot);
		} else if (value==5760L) {
			pickTier2Layout(SaveData.currentSlot);
		} else if (value==8640L) {
			pickTier3Layout(SaveData.currentSlot);
		} else if (value==11520L) {
			if (((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue()==2880L) {
				pickTier2Layout(SaveData.currentSlot);
			} else {
				pickTier4Layout(SaveData.currentSlot);
			}
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void shatterIntoType69s(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;

		// The command is sent before the pieces are thrown, and the slot is queued for removal
		// last.
		ScriptApi.sendCommand(4, 43, 0, false);
		throwType69Pieces(SaveData.currentSlot);
		ScriptApi.removeSprite(world, SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void setTierRates(int slot, long value) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;

		// Five exact tiers set counters[1] to 864000, 1728000, 2304000, 3168000 or 4608000. Any
		// other value leaves counters[1] as it was.
		if (value==0L) {
			SaveData.counters[1] = 864000;
		} else if (value==2880L) {
			SaveData.counters[1] = 1728000;
		} else if (value==5760L) {
			SaveData.counters[1] = 2304000;
		} else if (value==8640L) {
			SaveData.counters[1] = 3168000;
		} else if (value==11520L) {
			SaveData.counters[1] = 4608000;
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}


	public static final void placeLinkedPair(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// The first object comes from tile set 38 with type 49, and its position uses the slot
		// argument as parent.
		int created = world.addLayer(CityFactory.create(SaveData.tileSets[38], 49, 5, 96, 96, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
		int savedCurrent2 = SaveData.currentSlot;
		int savedParent = SaveData.parentSlot;
		int savedOther2 = SaveData.otherSlot;
		int savedCurrent3 = SaveData.currentSlot;
		SaveData.parentSlot = savedCurrent3;
		SaveData.currentSlot = created;
		SaveData.otherSlot = created;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);

		// x is the parent's x plus 288000.
		int x = (int) (TimeUtils.spriteAbsX(world, SaveData.parentSlot) + 288000L);
		// Parent y plus parent height, minus own height, lines up the two bottom edges before the
		// 72000 shift.
		int y = (int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot) - 72000L);
		ScriptApi.setActorPosition(SaveData.currentSprite, x, y);
		SaveData.currentSlot = savedCurrent2;
		SaveData.parentSlot = savedParent;
		SaveData.otherSlot = savedOther2;
		// This insert runs after currentSlot was restored, so the second entry also gets the original
		// slot as its parent.
		int secondCreated = world.addLayer(CityFactory.create(SaveData.tileSets[39], 50, 5, 96, 96, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
		int savedCurrent4 = SaveData.currentSlot;
		int savedParent2 = SaveData.parentSlot;
		int savedOther3 = SaveData.otherSlot;
		int savedCurrent5 = SaveData.currentSlot;
		SaveData.parentSlot = savedCurrent5;
		SaveData.currentSlot = secondCreated;
		SaveData.otherSlot = secondCreated;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);

		// The second entry is placed from the parent's far edge. Parent x plus parent width,
		// minus its own width, minus 288000 mirrors the first entry's +288000 offset.
		int secondX = (int) ((long) TimeUtils.spriteAbsX(world, SaveData.parentSlot) + TimeUtils.spriteWidth(world, SaveData.parentSlot) - TimeUtils.spriteWidth(world, SaveData.currentSlot) - 288000L);
		int secondY = (int) ((long) TimeUtils.spriteAbsY(world, SaveData.parentSlot) + TimeUtils.spriteHeight(world, SaveData.parentSlot) - TimeUtils.spriteHeight(world, SaveData.currentSlot) - 72000L);
		ScriptApi.setActorPosition(SaveData.currentSprite, secondX, secondY);
		SaveData.currentSlot = savedCurrent4;
		SaveData.parentSlot = savedParent2;
		SaveData.otherSlot = savedOther3;
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	private static void showIfAtMost(int slot, long value) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		// The state is unboxed once. A state at or below value makes the sprite active, and a
		// larger state leaves it untouched.
		int bossState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
		if (bossState <= value) {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.setActorActive(SaveData.currentSprite, true);
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void slideSlotLeft(int slot) {
		SpriteManager world = MainCanvas.instance.world;

		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;

		SaveData.currentSlot = slot;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);

		// Only the horizontal velocity is changed. Visibility is not touched.
		ScriptApi.setActorVelocityX(SaveData.currentSprite, -288000);
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

// Scheduling windows, timed state changes and slot layouts.
	// Creates a row of type-97 entries across the slot's width; with tips == 5760 every active
	// type-97 entry is then sent event 31.
	private static void placeType97Row(int slot, long tips) {
		SpriteManager world = MainCanvas.instance.world;
		// Every method here saves currentSlot, otherSlot and currentGroup first and restores them
		// last. Callers walk entry lists and call into one another, and rely on those globals
		// being unchanged afterwards. currentSprite is not saved; parentSlot is restored around each
		// creation block instead.
		int saveCurrent;
		saveCurrent = SaveData.currentSlot;
		int saveSlot;
		saveSlot = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(97, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 2, true);
		int currentBeforeFirst;
		currentBeforeFirst = SaveData.currentSlot;
		int parentBeforeFirst;
		parentBeforeFirst = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		// With parentSlot holding the caller's slot and currentSlot the new entry, this stores into the
		// caller's slot a value computed from the new entry's width. Swapping those two
		// assignments would key it to the wrong slot. The division truncates, snaps down to a
		// multiple of 2880 and adds 2880, so the result is never below 2880. Width 2304000 gives
		// 2880 and then 5760; width 1000000 gives 6635 and then 5760 + 2880 = 8640; width 3000000
		// gives 2211 and then 2880. A width of 0 throws ArithmeticException.
		SaveData.bossStates.put(SaveData.parentSlot,
				new Integer((int) (6635520000L
						/ TimeUtils.spriteWidth(world, SaveData.currentSlot) / 2880L * 2880L + 2880L)));
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, 0, 0);
		SaveData.currentSlot = currentBeforeFirst;
		SaveData.parentSlot = parentBeforeFirst;
		SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
		int extraCount;
		// This is read after currentSlot is restored, so it is the caller slot's value just stored
		// above, less the 2880 base.
		extraCount = ScaleUtils.roundTicks(((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880L);
		// extraCount more entries are made after the first. The puzzle state advances by 2880
		// after each one, so loop entry n multiplies (width - 2880) by n.
		for (int i = 0; i < extraCount; ++i) {
			int nextSlot;
			nextSlot = SceneManager.spawnSprite(97, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 2, true);
			int currentBeforeNext;
			currentBeforeNext = SaveData.currentSlot;
			int parentBeforeNext;
			parentBeforeNext = SaveData.parentSlot;
			SaveData.parentSlot = SaveData.currentSlot;
			SaveData.currentSlot = nextSlot;
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			// x is (width - 2880) times puzzleStates / 2880, read from the caller slot through
			// parentSlot, with the width taken from the new entry. With width 100000 the loop
			// entries land at 97120, then 194240, after the first entry at 0.
			ScriptApi.setActorPosition(SaveData.currentSprite, (int) ((TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L)
					* ((Integer) SaveData.puzzleStates.get(SaveData.parentSlot)).intValue() / 2880L), 0);
			SaveData.currentSlot = currentBeforeNext;
			SaveData.parentSlot = parentBeforeNext;
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(
					((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() + 2880));
		}
		// Only tips 5760 calls stopAnimation with 31 on the list-97 entries. Any other value stops
		// after the row is laid.
		if (tips == 5760L) {
			IntList active;
			active = SpriteManager.entryLists[97];
			// Every walk of entryLists[n] raises groupUseCounts[n] before and lowers it after,
			// clamped at zero, and skips slots holding -1. Keep the pair together when editing any
			// walk.
			SpriteManager.groupUseCounts[97]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					// otherSlot is overwritten for each entry and only restored at the end of the
					// method.
					SaveData.otherSlot = active.items[i];
					SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
					ScriptApi.stopAnimation(world, SaveData.currentSprite, 31);
				}
			}
			SpriteManager.groupUseCounts[97]--;
			if (SpriteManager.groupUseCounts[97] < 0) {
				SpriteManager.groupUseCounts[97] = 0;
			}
		}
		SaveData.currentSlot = saveCurrent;
		SaveData.otherSlot = saveSlot;
		SaveData.currentGroup = savedGroup;
	}

	public static final void resetTransform(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// Transform 0 is applied. markAndResetTransform calls this after it sets bossStates to
		// 11520.
		ScriptApi.rotateActor(SaveData.currentSprite, 0);
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	// Raises the slot's track value to max if it is currently lower.
	private static void raiseTrackState(int slot, long max) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		if (max > ((Integer) SaveData.trackStates.get(SaveData.currentSlot)).intValue()) {
			SaveData.trackStates.put(SaveData.currentSlot, new Integer((int) max));
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void advanceState(int slot) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		// Both the puzzle and camera states must be exactly 2880 before the boss state is
		// examined.
		if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 2880L) {
			if (((Integer) SaveData.cameraStates.get(SaveData.currentSlot)).intValue() == 2880L) {
				// Each boss value runs a different round starter over list 31: 0 startRound2880,
				// 2880 startRound5760, 5760 startRound8640, 8640 startRound11520, 11520 startRound
				// and 14400 startLongRound.
				if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startRound2880(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					// saveW is read after the list walk, so it reflects any puzzle state the
					// starters wrote for this slot. The put to 0 happens either way, and event 10
					// fires only when the old value was non-zero.
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 2880L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startRound5760(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 5760L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startRound8640(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 8640L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startRound11520(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 11520L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startRound(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 14400L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.otherSlot = active.items[i];
							startLongRound(SaveData.otherSlot);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.currentSlot;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
					SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 17280L) {
					// Only this stage leaves puzzleStates at 2880, so every later call sets the
					// room request again.
					MainCanvas.instance.requestState(ScaleUtils.roundTicks(8640L));
				}
			}
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void stepStage(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		IntList active;
		// Every live list-31 entry gets bossStates 11520 and transform 0 through
		// markAndResetTransform. If this slot is itself in list 31, its own bossStates is 11520
		// for the tests below.
		active = SpriteManager.entryLists[31];
		SpriteManager.groupUseCounts[31]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.otherSlot = active.items[i];
				markAndResetTransform(SaveData.otherSlot);
			}
		}
		SpriteManager.groupUseCounts[31]--;
		if (SpriteManager.groupUseCounts[31] < 0) {
			SpriteManager.groupUseCounts[31] = 0;
		}
		// Boss state 14400 with counters[1] at 0 adds a tile-set-31 object of type 63 and loads
		// spriteSets[4] into it. Otherwise the puzzle state is set to 2880, with event 10 if it
		// changed.
		if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 14400L
				&& SaveData.counters[1] == 0L) {
			int created;
			created = world.addLayer(CityFactory.create(SaveData.tileSets[31], 63, 25, 412, 263, TimeUtils.viewX(), (TimeUtils.viewY()),
					Integer.MAX_VALUE, SaveData.objectSets[2], false));
			int currentBefore;
			currentBefore = SaveData.currentSlot;
			int parentBefore;
			parentBefore = SaveData.parentSlot;
			int slotBefore;
			slotBefore = SaveData.otherSlot;
			SaveData.parentSlot = SaveData.currentSlot;
			// The created entry is both otherSlot and currentSlot while its sprites and activation are
			// applied. All three globals are restored after.
			SaveData.otherSlot = created;
			SaveData.currentSlot = SaveData.otherSlot;
			// The new object's renderer loads spriteSets[4] before updateObject runs.
			world.getRenderer(SaveData.currentSlot).loadFrameLinks(SaveData.spriteSets[4]);
			SceneManager.updateObject(SaveData.currentSlot);
			SaveData.currentSlot = currentBefore;
			SaveData.parentSlot = parentBefore;
			SaveData.otherSlot = slotBefore;
		} else {
			int savePuzzle;
			savePuzzle = SaveData.currentSlot;
			int saveW;
			saveW = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
			SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
			if (saveW != 2880) {
				MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
			}
		}
		// counters[1] is set to -2880 after either branch, so the 14400 branch needs counters[1]
		// to be set back to 0 before a later call can take it.
		SaveData.counters[1] = -2880;
		if (2880L == 2880L) {
			// The chain advances the boss state by 2880 from 0 up to 14400 and labels the renderer
			// with texts 15, 17, 19, 21 and 22. Any other state, 14400 included, gets text 23 and
			// 17280, and grantWhiteBeltReward runs over list 31.
			if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 0L) {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[15]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
			} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 2880L) {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[17]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(5760));
			} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 5760L) {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[19]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(8640));
			} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 8640L) {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[21]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(11520));
			} else if (((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 11520L) {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[22]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(14400));
			} else {
				world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[23]);
				SaveData.bossStates.put(SaveData.currentSlot, new Integer(17280));
				IntList active2;
				active2 = SpriteManager.entryLists[31];
				SpriteManager.groupUseCounts[31]++;
				for (int i = 0; i < active2.size; i++) {
					if (active2.items[i] != -1) {
						SaveData.otherSlot = active2.items[i];
						grantWhiteBeltReward(SaveData.otherSlot);
					}
				}
				SpriteManager.groupUseCounts[31]--;
				if (SpriteManager.groupUseCounts[31] < 0) {
					SpriteManager.groupUseCounts[31] = 0;
				}
			}
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void updateSlot(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		// An itemStates of 2880 copies each list-62 entry's levelStates into counters[1] in turn,
		// so the last entry's value is what remains.
		if (((Integer) SaveData.itemStates.get(SaveData.currentSlot)).intValue() == 2880L) {
			IntList active;
			active = SpriteManager.entryLists[62];
			SpriteManager.groupUseCounts[62]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					SaveData.otherSlot = active.items[i];
					loadLevelCounter(SaveData.otherSlot);
				}
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) {
				SpriteManager.groupUseCounts[62] = 0;
			}
		} else {
			// Otherwise every live list-31 entry's eventStates becomes 2880 before list 62 is
			// stepped.
			IntList active3;
			active3 = SpriteManager.entryLists[31];
			SpriteManager.groupUseCounts[31]++;
			for (int i = 0; i < active3.size; i++) {
				if (active3.items[i] != -1) {
					SaveData.otherSlot = active3.items[i];
					SaveData.eventStates.put(SaveData.otherSlot, new Integer(2880));
				}
			}
			SpriteManager.groupUseCounts[31]--;
			if (SpriteManager.groupUseCounts[31] < 0) {
				SpriteManager.groupUseCounts[31] = 0;
			}
			IntList active4;
			active4 = SpriteManager.entryLists[62];
			SpriteManager.groupUseCounts[62]++;
			for (int i = 0; i < active4.size; i++) {
				if (active4.items[i] != -1) {
					SaveData.otherSlot = active4.items[i];
					stepStage(SaveData.otherSlot);
				}
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) {
				SpriteManager.groupUseCounts[62] = 0;
			}
		}
		// Uses currentSlot as the slot, which holds because stepStage restores currentSlot before
		// returning.
		ScriptApi.removeSprite(world, SaveData.currentSlot);
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	public static final void markSlotDone(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		if (2880L == 2880L) {
			world.getRenderer(SaveData.currentSlot).setLabel(0, Engine.texts[27]);
			SaveData.bossStates.put(SaveData.currentSlot, new Integer(0));
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 27);
		} else {
			SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
			ScriptApi.stopAnimation(world, SaveData.currentSprite, 26);
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	/**
	 * Unlike resetCounters, this sets counters[0] to 0 and counters[10] to 2880, and leaves
	 * counters[11] and counters[12] as they were. spawnLayoutAndRequeue divides by counters[0], so
	 * it needs a non-zero value written again first.
	 */
	public static final void resetCountersStopped(int slot) {
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		SaveData.counters[0] = 0;
		SaveData.counters[8] = 0;
		SaveData.counters[9] = 0;
		SaveData.counters[10] = 2880;
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	// Creates three type-51 entries side by side, then moves every active type-51 entry to the same height.
	public static final void layoutThreeSlots(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(51, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 7, true);
		int currentBeforeFirst;
		currentBeforeFirst = SaveData.currentSlot;
		int parentBeforeFirst;
		parentBeforeFirst = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorX(SaveData.currentSprite, 0);
		SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
		SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(8640));
		SaveData.currentSlot = currentBeforeFirst;
		SaveData.parentSlot = parentBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(51, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 7, true);
		int currentBeforeSecond;
		currentBeforeSecond = SaveData.currentSlot;
		int parentBeforeSecond;
		parentBeforeSecond = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// x is width - 2880 here, and the third entry's x is 2 * width - 5760, so each entry
		// overlaps the previous one by 2880. Width 100000 gives 0, 97120 and 194240.
		ScriptApi.setActorX(SaveData.currentSprite, (int) (TimeUtils.spriteWidth(world, SaveData.currentSlot) - 2880L));
		SaveData.bossStates.put(SaveData.currentSlot, new Integer(5760));
		SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
		SaveData.currentSlot = currentBeforeSecond;
		SaveData.parentSlot = parentBeforeSecond;
		int thirdSlot;
		thirdSlot = SceneManager.spawnSprite(51, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 7, true);
		int currentBeforeThird;
		currentBeforeThird = SaveData.currentSlot;
		int parentBeforeThird;
		parentBeforeThird = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = thirdSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorX(SaveData.currentSprite, (int) (TimeUtils.spriteWidth(world, SaveData.currentSlot) * 5760L / 2880L - 5760L));
		SaveData.bossStates.put(SaveData.currentSlot, new Integer(8640));
		SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(5760));
		SaveData.currentSlot = currentBeforeThird;
		SaveData.parentSlot = parentBeforeThird;
		IntList active;
		active = SpriteManager.entryLists[51];
		SpriteManager.groupUseCounts[51]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.otherSlot = active.items[i];
				SaveData.currentSprite = world.getSprite(SaveData.otherSlot);
				ScriptApi.setActorY(SaveData.currentSprite, 544320);
			}
		}
		SpriteManager.groupUseCounts[51]--;
		if (SpriteManager.groupUseCounts[51] < 0) {
			SpriteManager.groupUseCounts[51] = 0;
		}
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	// Creates two type-46 entries; the first is placed higher by twice its height.
	public static final void layoutTwoSlots(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(46,
				(TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeFirst;
		currentBeforeFirst = SaveData.currentSlot;
		int parentBeforeFirst;
		parentBeforeFirst = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// The first entry's y is 1221120 minus twice its height, and only this entry receives
		// attachType57.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				2304000, (int) (1221120L
						- TimeUtils.spriteHeight(world, SaveData.currentSlot) * 5760L / 2880L));
		attachTypes61And45(SaveData.currentSlot);
		attachType57(SaveData.currentSlot);
		SaveData.currentSlot = currentBeforeFirst;
		SaveData.parentSlot = parentBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(46, (TimeUtils.viewX()), (TimeUtils.viewY()),
				Integer.MAX_VALUE, false, 5, true);
		int currentBeforeSecond;
		currentBeforeSecond = SaveData.currentSlot;
		int parentBeforeSecond;
		parentBeforeSecond = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, 2304000,
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = currentBeforeSecond;
		SaveData.parentSlot = parentBeforeSecond;
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

	// Creates three columns of a type-43 and a type-46 entry, each column shifted right by counters[5].
	public static final void layoutSlots(int slot) {
		SpriteManager world = MainCanvas.instance.world;
		int savedCurrent = SaveData.currentSlot;
		int savedOther = SaveData.otherSlot;
		IntList savedGroup = SaveData.currentGroup;
		SaveData.currentSlot = slot;
		int firstSlot;
		// The first four blocks match placeTwoCratesAndTwo43s exactly. The fifth and sixth add a
		// column at twice counters[5].
		firstSlot = SceneManager.spawnSprite(43, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeFirst;
		currentBeforeFirst = SaveData.currentSlot;
		int parentBeforeFirst;
		parentBeforeFirst = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = firstSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, 2355840,
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = currentBeforeFirst;
		SaveData.parentSlot = parentBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(46, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeSecond;
		currentBeforeSecond = SaveData.currentSlot;
		int parentBeforeSecond;
		parentBeforeSecond = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = secondSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, 2304000,
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = currentBeforeSecond;
		SaveData.parentSlot = parentBeforeSecond;
		int thirdSlot;
		thirdSlot = SceneManager.spawnSprite(46, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeThird;
		currentBeforeThird = SaveData.currentSlot;
		int parentBeforeThird;
		parentBeforeThird = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = thirdSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = currentBeforeThird;
		SaveData.parentSlot = parentBeforeThird;
		int fourthSlot;
		fourthSlot = SceneManager.spawnSprite(43, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeFourth;
		currentBeforeFourth = SaveData.currentSlot;
		int parentBeforeFourth;
		parentBeforeFourth = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fourthSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite, (int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = currentBeforeFourth;
		SaveData.parentSlot = parentBeforeFourth;
		int fifthSlot;
		fifthSlot = SceneManager.spawnSprite(46, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeFifth;
		currentBeforeFifth = SaveData.currentSlot;
		int parentBeforeFifth;
		parentBeforeFifth = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = fifthSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		// counters[5] * 5760 / 2880 is twice counters[5], so 1440 gives x 2306880.
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) (2304000L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		attachTypes61And45(SaveData.currentSlot);
		SaveData.currentSlot = currentBeforeFifth;
		SaveData.parentSlot = parentBeforeFifth;
		int sixthSlot;
		sixthSlot = SceneManager.spawnSprite(43, (TimeUtils.viewX()), (TimeUtils.viewY()), Integer.MAX_VALUE, false, 5, true);
		int currentBeforeSixth;
		currentBeforeSixth = SaveData.currentSlot;
		int parentBeforeSixth;
		parentBeforeSixth = SaveData.parentSlot;
		SaveData.parentSlot = SaveData.currentSlot;
		SaveData.currentSlot = sixthSlot;
		SceneManager.updateObject(SaveData.currentSlot);
		SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
		ScriptApi.setActorPosition(SaveData.currentSprite,
				(int) (2355840L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - TimeUtils.spriteHeight(world, SaveData.currentSlot)));
		SaveData.currentSlot = currentBeforeSixth;
		SaveData.parentSlot = parentBeforeSixth;
		SaveData.currentSlot = savedCurrent;
		SaveData.otherSlot = savedOther;
		SaveData.currentGroup = savedGroup;
	}

    // =========================================================================
    //  FURTHER HANDLERS
    //  Each keeps the same save and restore of
    //  SaveData.currentSlot, SaveData.otherSlot and SaveData.currentGroup.
    // =========================================================================

    // -------------------------------------------------------------------------
    //  A type-126 entry (MainCanvas, event 2) hands its level state to every
    //  type-119 entry, whose only state is levelStates.
    // -------------------------------------------------------------------------
    public static final void assignValue(int slot, long value) {
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        // value is narrowed to int with a cast, so a long outside int range wraps before it is
        // stored.
        SaveData.levelStates.put(SaveData.currentSlot, new Integer((int) value));
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }

    // -------------------------------------------------------------------------
    //  The grant for pickTier3Layout's top pick (14400): once, if the flag exists
    //  and is not yet set, it spawns a type-120 entry and gives it a frame and
    //  its states. The frame (13) and the boss state (14400) are the next free
    //  values after the other grants.
    // -------------------------------------------------------------------------
    private static void grantBlueBelt(int slot) {
        SpriteManager world = MainCanvas.instance.world;
        int savedCurrent = SaveData.currentSlot;
        int savedOther = SaveData.otherSlot;
        IntList savedGroup = SaveData.currentGroup;
        SaveData.currentSlot = slot;
        if (ScriptApi.checkScript("BlueBelt") && !ScriptApi.queryScriptFlag("BlueBelt")) {
            ScriptApi.runNamedScript("BlueBelt");
            // spawnSprite gets 9, as in the other belt grants, and the new sprite becomes current.
            int created = SceneManager.spawnSprite(120, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 9, true);
            int prevCurrent = SaveData.currentSlot;
            int prevParent = SaveData.parentSlot;
            SaveData.parentSlot = SaveData.currentSlot;
            SaveData.currentSlot = created;
            SceneManager.updateObject(created);
            SaveData.currentSprite = world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(world, SaveData.currentSprite, 13);
            int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
            SaveData.bossStates.put(SaveData.currentSlot, new Integer(14400));
            if (oldState != 14400) {
                // currentSlot still holds the new sprite, so the event id is the sprite rather
                // than the slot argument.
                MainCanvas.instance.dispatchRoomEvent(1, SaveData.currentSlot);
            }
            // Puzzle 2880 and camera 0 are the same values grantNinjaFeet and grantWhiteBeltReward
            // write.
            SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
            SaveData.cameraStates.put(SaveData.currentSlot, new Integer(0));
            SaveData.currentSlot = prevCurrent;
            SaveData.parentSlot = prevParent;
        }
        SaveData.currentSlot = savedCurrent;
        SaveData.otherSlot = savedOther;
        SaveData.currentGroup = savedGroup;
    }
}
