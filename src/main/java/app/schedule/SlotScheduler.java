package app.schedule;

import app.engine.CityFactory;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

/**
 * Only one SlotScheduler may be constructed per loaded class. instance is set once and never
 * cleared in this class, and a second construction throws after assigning its own fields. The
 * handlers are static and work on GlyphEntry.shared.sky, not on the holder passed in.
 */
public final class SlotScheduler {

    private static SlotScheduler instance = null;
    private GlyphMetrics holder;
    private GlyphEntry clock;

    // =========================================================================
    //  CONSTRUCTOR
    // =========================================================================
    public SlotScheduler(GlyphEntry clock, GlyphMetrics holder) {
        this.holder = holder;
        this.clock = clock;
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        } else {
            instance = this;
        }
    }

    // =========================================================================
    //  REFRESH HANDLERS
    //  Each handler makes its argument the current object while it runs and
    //  restores SaveData.elapsed, SaveData.bestTime and SaveData.currentScreen
    //  before it returns.
    // =========================================================================

    // -------------------------------------------------------------------------
    //  Refreshes the given object and every object in entry list 70.
    // -------------------------------------------------------------------------
    public static final void refreshSolarSystem(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.refresh(sky, SaveData.elapsed);
        IntList portList = GlyphMetrics.entryLists[70];
        // The count is raised only while the list is walked and lowered afterwards, and the clamp
        // keeps it from dropping below zero. There is no finally block, so if a refresh throws,
        // the count stays raised and the saved SaveData fields are not restored.
        GlyphMetrics.activeCounts[70]++;

        for (int i = 0; i < portList.count; i++) {
            // Slots holding -1 are skipped. count is reread on every pass, so entries added to
            // this list object during a refresh are also visited.
            if (portList.items[i] != -1) {
                // The target id is also left in bestTime during the call. The original value is
                // put back at the end.
                SaveData.bestTime = portList.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[70]--;
        if (GlyphMetrics.activeCounts[70] < 0) {
            GlyphMetrics.activeCounts[70] = 0;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        // currentScreen is never assigned here. Restoring it undoes any change made by the calls
        // above.
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Sets counter 13 and save value 1 to 2880.
    // -------------------------------------------------------------------------
    public static final void updateFixedBodies(int time) {
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        SaveData.counters[13] = 2880;
        SaveData.saveValues[1] = 2880;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Refreshes the given object, the active entries of its camera and item
    //  tables and the objects in entry lists 80 and 83, then processes entry
    //  lists 20, 51 and 19.
    // -------------------------------------------------------------------------
    public static final void refreshPlanetaryBodies(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.refresh(sky, SaveData.elapsed);

        IntList list;
        int i;
        int bestBefore = SaveData.bestTime;
        // The table is looked up under the time argument and must be a non-null IdTable, or the
        // cast or lock() throws.
        IdTable table = (IdTable)SaveData.cameraStates.get(SaveData.elapsed);
        // lock and unlock bracket the walk. unlock is not in a finally block, so a refresh that
        // throws leaves the table locked.
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.bestTime = table.getSlotId(i);
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        table.unlock();
        // bestTime goes back to its pre-table value so that each table starts from the same state.
        SaveData.bestTime = bestBefore;
        table = (IdTable)SaveData.itemStates.get(SaveData.elapsed);
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.bestTime = table.getSlotId(i);
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        table.unlock();
        SaveData.bestTime = bestBefore;
        list = GlyphMetrics.entryLists[80];
        GlyphMetrics.activeCounts[80]++;

        for (i = 0; i < list.count; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[80]--;
        if (GlyphMetrics.activeCounts[80] < 0) {
            GlyphMetrics.activeCounts[80] = 0;
        }

        list = GlyphMetrics.entryLists[83];
        GlyphMetrics.activeCounts[83]++;

        for (i = 0; i < list.count; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[83]--;
        if (GlyphMetrics.activeCounts[83] < 0) {
            GlyphMetrics.activeCounts[83] = 0;
        }

        // These three lists run after all refreshes, in the order 20, 51, 19.
        list = GlyphMetrics.entryLists[20];
        GlyphMetrics.activeCounts[20]++;

        for (i = 0; i < list.count; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                // currentScene is not restored. After this method it holds the last object looked
                // up here, or it is unchanged if lists 20 and 19 have no live entries.
                SaveData.currentScene = sky.getObject(SaveData.bestTime);
                ScriptApi.applyMode(sky, SaveData.currentScene, 4);
            }
        }

        GlyphMetrics.activeCounts[20]--;
        if (GlyphMetrics.activeCounts[20] < 0) {
            GlyphMetrics.activeCounts[20] = 0;
        }

        list = GlyphMetrics.entryLists[51];
        GlyphMetrics.activeCounts[51]++;

        for (i = 0; i < list.count; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                hideSlot(SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[51]--;
        if (GlyphMetrics.activeCounts[51] < 0) {
            GlyphMetrics.activeCounts[51] = 0;
        }

        list = GlyphMetrics.entryLists[19];
        GlyphMetrics.activeCounts[19]++;

        for (i = 0; i < list.count; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                SaveData.currentScene = sky.getObject(SaveData.bestTime);
                // If getObject yields null, reading typeId throws.
                ScriptApi.postEvent(5, SaveData.bestTime, SaveData.currentScene.typeId, 2000, false);
            }
        }

        GlyphMetrics.activeCounts[19]--;
        if (GlyphMetrics.activeCounts[19] < 0) {
            GlyphMetrics.activeCounts[19] = 0;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Sets counter 14 and save value 2 to 2880.
    // -------------------------------------------------------------------------
    public static final void updateFixedBaseline(int time) {
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        SaveData.counters[14] = 2880;
        SaveData.saveValues[2] = 2880;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Refreshes the given object, the active entries of its puzzle and event
    //  tables and the objects in entry list 88, then processes entry lists
    //  20, 51 and 19.
    // -------------------------------------------------------------------------
    public static final void refreshOuterPlanets(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.refresh(sky, SaveData.elapsed);

        IntList portList;
        int i;
        int bestBefore = SaveData.bestTime;
        IdTable table = (IdTable)SaveData.puzzleStates.get(SaveData.elapsed);
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.bestTime = table.getSlotId(i);
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        table.unlock();
        SaveData.bestTime = bestBefore;
        IdTable eventTable = (IdTable)SaveData.eventStates.get(SaveData.elapsed);
        eventTable.lock();

        for (i = 0; i < eventTable.size(); i++) {
            if (eventTable.isActive(i)) {
                SaveData.bestTime = eventTable.getSlotId(i);
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        eventTable.unlock();
        SaveData.bestTime = bestBefore;
        portList = GlyphMetrics.entryLists[88];
        GlyphMetrics.activeCounts[88]++;

        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[88]--;
        if (GlyphMetrics.activeCounts[88] < 0) {
            GlyphMetrics.activeCounts[88] = 0;
        }

        portList = GlyphMetrics.entryLists[20];
        GlyphMetrics.activeCounts[20]++;

        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                SaveData.currentScene = sky.getObject(SaveData.bestTime);
                ScriptApi.applyMode(sky, SaveData.currentScene, 4);
            }
        }

        GlyphMetrics.activeCounts[20]--;
        if (GlyphMetrics.activeCounts[20] < 0) {
            GlyphMetrics.activeCounts[20] = 0;
        }

        portList = GlyphMetrics.entryLists[51];
        GlyphMetrics.activeCounts[51]++;

        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                hideSlot(SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[51]--;
        if (GlyphMetrics.activeCounts[51] < 0) {
            GlyphMetrics.activeCounts[51] = 0;
        }

        portList = GlyphMetrics.entryLists[19];
        GlyphMetrics.activeCounts[19]++;

        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                SaveData.currentScene = sky.getObject(SaveData.bestTime);
                ScriptApi.postEvent(5, SaveData.bestTime, SaveData.currentScene.typeId, 2000, false);
            }
        }

        GlyphMetrics.activeCounts[19]--;
        if (GlyphMetrics.activeCounts[19] < 0) {
            GlyphMetrics.activeCounts[19] = 0;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Refreshes every object in entry lists 9 and 4.
    // -------------------------------------------------------------------------
    public static final void refreshMoons(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        IntList portList = GlyphMetrics.entryLists[9];
        GlyphMetrics.activeCounts[9]++;

        int i;
        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[9]--;
        if (GlyphMetrics.activeCounts[9] < 0) {
            GlyphMetrics.activeCounts[9] = 0;
        }

        portList = GlyphMetrics.entryLists[4];
        GlyphMetrics.activeCounts[4]++;

        for (i = 0; i < portList.count; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.refresh(sky, SaveData.bestTime);
            }
        }

        GlyphMetrics.activeCounts[4]--;
        if (GlyphMetrics.activeCounts[4] < 0) {
            GlyphMetrics.activeCounts[4] = 0;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Creates objects 95 and 94 centred horizontally; their heights depend
    //  on whether Settings.flags is set.
    // -------------------------------------------------------------------------
    public static final void refreshSunTimes(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        int created;
        int prevElapsed;
        int prevLast;
        // Both branches create 95 and then 94 with the same x rule. Only the y values differ:
        // 1036800 and 1267200 when flags is non-zero, 576000 and 950400 otherwise.
        if (Settings.flags != 0L) {
            // Every create is followed by the same bracket. lastTime takes the current object and
            // elapsed takes the new one, and both are put back after placement. Meanwhile
            // setPosition, the size getters and any scheduler called inside see the new object as
            // current and its creator in lastTime.
            created = LookupTable.create(95, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            // x = 1152000 - width/2, computed in long because 2880 * width passes
            // Integer.MAX_VALUE once width exceeds 745654; for example, 2880 * 800000 =
            // 2304000000. The division truncates, so width 57601 gives 1152000 - 28800 = 1123200.
            ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L), 1036800);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
            created = LookupTable.create(94, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L), 1267200);
            // scheduleWeekEvents runs while object 94 is current, before elapsed is restored.
            scheduleWeekEvents(SaveData.elapsed);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
        } else {
            created = LookupTable.create(95, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L), 576000);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
            created = LookupTable.create(94, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L), 950400);
            scheduleWeekEvents(SaveData.elapsed);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Schedules the given object and creates and places the objects of
    //  tables 100 to 106 and 110. The last three are placed relative to the
    //  object created just before them, which stays current until the end.
    // -------------------------------------------------------------------------
    public static final void refreshTwilight(int time) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        // scheduleWindow runs with the time argument before any object is created.
        scheduleWindow(time, 2880L);
        int created = LookupTable.create(103, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), 230400, 288000);
        // runDayPhaseTwo runs while the first object 103 is current.
        runDayPhaseTwo(SaveData.elapsed);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(103, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // x = 2304000 - width - 518400. Width 100000 gives 1685600.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(2304000L - TimeUtils.getWidth(sky, SaveData.elapsed) - 518400L), 86400);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        // Unlike the LookupTable objects, an object built by CityFactory also becomes bestTime
        // while it is placed. bestTime is put back afterwards.
        created = sky.register(CityFactory.create(SaveData.tileSets[15], 104, 2, 301, 135, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        int prevBest = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        SaveData.bestTime = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), 28800, 28800);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        SaveData.bestTime = prevBest;
        created = LookupTable.create(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // y = 987840 - height, so every object placed this way ends at y + height = 987840
        // whatever its height. The table-100 objects and the one built from tileSets[18] follow
        // the same rule.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), 0, (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // With width w, the table-102 objects sit at x = 0, w - 2880, 2(w - 2880) and 3(w - 2880),
        // since 5760/2880 = 2 and 8640/2880 = 3. Each one therefore overlaps the previous by 2880.
        // For w = 60480 the positions are 0, 57600, 115200 and 172800.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(TimeUtils.getWidth(sky, SaveData.elapsed) - 2880L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)((TimeUtils.getWidth(sky, SaveData.elapsed) - 2880L) * 5760L / 2880L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)((TimeUtils.getWidth(sky, SaveData.elapsed) - 2880L) * 8640L / 2880L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), 0, (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // 4320/2880 is 1.5, so x = 2304000 - 1.5 * width; width 57600 gives 2217600. The multiply
        // comes before the divide, so an odd width loses only the final fraction.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(2304000L - TimeUtils.getWidth(sky, SaveData.elapsed) * 4320L / 2880L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // x = 2304000 - width/2 + 57600. Width 57600 gives 2332800.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(2304000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L + 57600L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = sky.register(CityFactory.create(SaveData.tileSets[18], 98, 2, 195, 252, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        prevBest = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        SaveData.bestTime = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.getWidth(sky, SaveData.elapsed) / 5760L - 28800L), (int)(987840L - TimeUtils.getHeight(sky, SaveData.elapsed)));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        SaveData.bestTime = prevBest;
        created = LookupTable.create(100, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), 86400, (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        // runDayPhaseOne runs while the first object 100 is current.
        runDayPhaseOne(SaveData.elapsed);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = LookupTable.create(100, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(2304000L - TimeUtils.getWidth(sky, SaveData.elapsed) - 86400L), (int)(0L - TimeUtils.getHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        // This runs after elapsed has been restored, so it receives the time argument rather than
        // a created object.
        scheduleHourlyEvents(SaveData.elapsed);
        created = LookupTable.create(105, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // From here elapsed stays on object 105. No restore follows until the end of the method.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)(2304000L - TimeUtils.getWidth(sky, SaveData.elapsed) - 28800L), 518400);
        int stateSlot = SaveData.elapsed;
        // The bossStates entry is read under object 105's id. If the lookup yields null, intValue
        // throws before the new value is stored.
        int previousState = ((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue();
        SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
        // The signal fires only when the state changes to 5760. A repeat call with the state
        // already at 5760 stores it again without signalling.
        if (previousState != 5760) {
            GlyphEntry.shared.signal(2, stateSlot);
        }

        // The objects of tables 106 and 110 are placed relative to the object
        // that was current before each of them was created.
        created = LookupTable.create(106, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int outerElapsed = SaveData.elapsed;
        int outerLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // Object 106 takes object 105's x. Its y is chosen so that y106 + height106 = y105 -
        // 23040.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), TimeUtils.getX(sky, SaveData.lastTime), (int)((long)TimeUtils.getY(sky, SaveData.lastTime) - TimeUtils.getHeight(sky, SaveData.elapsed) - 23040L));
        created = LookupTable.createDefault(110, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int innerElapsed = SaveData.elapsed;
        int innerLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // Example: object 106 at x 100000, y 500000, width 60000, height 40000, and object 110 of
        // height 20000. Then x = 100000 + 60000 + 11520 = 171520 and y = 500000 - 20000 + 10000 +
        // 8640 = 498640. Here lastTime is object 106 and elapsed is object 110.
        ScriptApi.setPosition(SaveData.currentScene = sky.getObject(SaveData.elapsed), (int)((long)TimeUtils.getX(sky, SaveData.lastTime) + TimeUtils.getWidth(sky, SaveData.lastTime) + 11520L), (int)(TimeUtils.getY(sky, SaveData.lastTime) - 2880L * TimeUtils.getHeight(sky, SaveData.lastTime) / 5760L + 2880L * TimeUtils.getHeight(sky, SaveData.elapsed) / 5760L + 8640L));
        // Only the last write to each field survives. elapsed ends at savedElapsed, and lastTime
        // ends at prevLast, which traces back through each restored bracket to its value on entry.
        SaveData.elapsed = innerElapsed;
        SaveData.lastTime = innerLast;
        SaveData.elapsed = outerElapsed;
        SaveData.lastTime = outerLast;
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

}
