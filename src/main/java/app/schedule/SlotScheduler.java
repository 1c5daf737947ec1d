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
 * handlers are static and work on MainCanvas.instance.world, not on the holder passed in.
 */
public final class SlotScheduler {

    private static SlotScheduler instance = null;
    private SpriteManager holder;
    private MainCanvas clock;

    // =========================================================================
    //  CONSTRUCTOR
    // =========================================================================
    public SlotScheduler(MainCanvas clock, SpriteManager holder) {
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
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.resetSprite(sky, SaveData.elapsed);
        IntList portList = SpriteManager.entryLists[70];
        // The count is raised only while the list is walked and lowered afterwards, and the clamp
        // keeps it from dropping below zero. There is no finally block, so if a refresh throws,
        // the count stays raised and the saved SaveData fields are not restored.
        SpriteManager.groupUseCounts[70]++;

        for (int i = 0; i < portList.size; i++) {
            // Slots holding -1 are skipped. size is reread on every pass, so entries added to
            // this list object during a refresh are also visited.
            if (portList.items[i] != -1) {
                // The target id is also left in bestTime during the call. The original value is
                // put back at the end.
                SaveData.bestTime = portList.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[70]--;
        if (SpriteManager.groupUseCounts[70] < 0) {
            SpriteManager.groupUseCounts[70] = 0;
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
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.resetSprite(sky, SaveData.elapsed);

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
                ScriptApi.resetSprite(sky, SaveData.bestTime);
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
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        table.unlock();
        SaveData.bestTime = bestBefore;
        list = SpriteManager.entryLists[80];
        SpriteManager.groupUseCounts[80]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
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
                SaveData.bestTime = list.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[83]--;
        if (SpriteManager.groupUseCounts[83] < 0) {
            SpriteManager.groupUseCounts[83] = 0;
        }

        // These three lists run after all refreshes, in the order 20, 51, 19.
        list = SpriteManager.entryLists[20];
        SpriteManager.groupUseCounts[20]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                // currentScene is not restored. After this method it holds the last object looked
                // up here, or it is unchanged if lists 20 and 19 have no live entries.
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                ScriptApi.setAnimating(sky, SaveData.currentScene, 4);
            }
        }

        SpriteManager.groupUseCounts[20]--;
        if (SpriteManager.groupUseCounts[20] < 0) {
            SpriteManager.groupUseCounts[20] = 0;
        }

        list = SpriteManager.entryLists[51];
        SpriteManager.groupUseCounts[51]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                hideSlot(SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[51]--;
        if (SpriteManager.groupUseCounts[51] < 0) {
            SpriteManager.groupUseCounts[51] = 0;
        }

        list = SpriteManager.entryLists[19];
        SpriteManager.groupUseCounts[19]++;

        for (i = 0; i < list.size; i++) {
            if (list.items[i] != -1) {
                SaveData.bestTime = list.items[i];
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                // If getSprite yields null, reading serial throws.
                ScriptApi.addTimerEvent(5, SaveData.bestTime, SaveData.currentScene.serial, 2000, false);
            }
        }

        SpriteManager.groupUseCounts[19]--;
        if (SpriteManager.groupUseCounts[19] < 0) {
            SpriteManager.groupUseCounts[19] = 0;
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
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        ScriptApi.resetSprite(sky, SaveData.elapsed);

        IntList portList;
        int i;
        int bestBefore = SaveData.bestTime;
        IdTable table = (IdTable)SaveData.puzzleStates.get(SaveData.elapsed);
        table.lock();

        for (i = 0; i < table.size(); i++) {
            if (table.isActive(i)) {
                SaveData.bestTime = table.getSlotId(i);
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        table.unlock();
        SaveData.bestTime = bestBefore;
        IdTable eventTable = (IdTable)SaveData.eventStates.get(SaveData.elapsed);
        eventTable.lock();

        for (i = 0; i < eventTable.size(); i++) {
            if (eventTable.isActive(i)) {
                SaveData.bestTime = eventTable.getSlotId(i);
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        eventTable.unlock();
        SaveData.bestTime = bestBefore;
        portList = SpriteManager.entryLists[88];
        SpriteManager.groupUseCounts[88]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[88]--;
        if (SpriteManager.groupUseCounts[88] < 0) {
            SpriteManager.groupUseCounts[88] = 0;
        }

        portList = SpriteManager.entryLists[20];
        SpriteManager.groupUseCounts[20]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                ScriptApi.setAnimating(sky, SaveData.currentScene, 4);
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
                SaveData.bestTime = portList.items[i];
                hideSlot(SaveData.bestTime);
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
                SaveData.bestTime = portList.items[i];
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                ScriptApi.addTimerEvent(5, SaveData.bestTime, SaveData.currentScene.serial, 2000, false);
            }
        }

        SpriteManager.groupUseCounts[19]--;
        if (SpriteManager.groupUseCounts[19] < 0) {
            SpriteManager.groupUseCounts[19] = 0;
        }

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  Refreshes every object in entry lists 9 and 4.
    // -------------------------------------------------------------------------
    public static final void refreshMoons(int time) {
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        IntList portList = SpriteManager.entryLists[9];
        SpriteManager.groupUseCounts[9]++;

        int i;
        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[9]--;
        if (SpriteManager.groupUseCounts[9] < 0) {
            SpriteManager.groupUseCounts[9] = 0;
        }

        portList = SpriteManager.entryLists[4];
        SpriteManager.groupUseCounts[4]++;

        for (i = 0; i < portList.size; i++) {
            if (portList.items[i] != -1) {
                SaveData.bestTime = portList.items[i];
                ScriptApi.resetSprite(sky, SaveData.bestTime);
            }
        }

        SpriteManager.groupUseCounts[4]--;
        if (SpriteManager.groupUseCounts[4] < 0) {
            SpriteManager.groupUseCounts[4] = 0;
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
        SpriteManager sky = MainCanvas.instance.world;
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
            // Every spawnSprite is followed by the same bracket. lastTime takes the current object and
            // elapsed takes the new one, and both are put back after placement. Meanwhile
            // setActorPosition, the size getters and any scheduler called inside see the new object as
            // current and its creator in lastTime.
            created = SceneManager.spawnSprite(95, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            // x = 1152000 - width/2, computed in long because 2880 * width passes
            // Integer.MAX_VALUE once width exceeds 745654; for example, 2880 * 800000 =
            // 2304000000. The division truncates, so width 57601 gives 1152000 - 28800 = 1123200.
            ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L), 1036800);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
            created = SceneManager.spawnSprite(94, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L), 1267200);
            // spawnBurst runs while object 94 is current, before elapsed is restored.
            spawnBurst(SaveData.elapsed);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
        } else {
            created = SceneManager.spawnSprite(95, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L), 576000);
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
            created = SceneManager.spawnSprite(94, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
            prevElapsed = SaveData.elapsed;
            prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L), 950400);
            spawnBurst(SaveData.elapsed);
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
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = time;
        // scheduleWindow runs with the time argument before any object is created.
        scheduleWindow(time, 2880L);
        int created = SceneManager.spawnSprite(103, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 230400, 288000);
        // runDayPhaseTwo runs while the first object 103 is current.
        runDayPhaseTwo(SaveData.elapsed);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(103, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // x = 2304000 - width - 518400. Width 100000 gives 1685600.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(2304000L - TimeUtils.spriteWidth(sky, SaveData.elapsed) - 518400L), 86400);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        // Unlike the SceneManager objects, an object built by CityFactory also becomes bestTime
        // while it is placed. bestTime is put back afterwards.
        created = sky.addLayer(CityFactory.create(SaveData.tileSets[15], 104, 2, 301, 135, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        int prevBest = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        SaveData.bestTime = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 28800, 28800);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        SaveData.bestTime = prevBest;
        created = SceneManager.spawnSprite(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // y = 987840 - height, so every object placed this way ends at y + height = 987840
        // whatever its height. The table-100 objects and the one built from tileSets[18] follow
        // the same rule.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 0, (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // With width w, the table-102 objects sit at x = 0, w - 2880, 2(w - 2880) and 3(w - 2880),
        // since 5760/2880 = 2 and 8640/2880 = 3. Each one therefore overlaps the previous by 2880.
        // For w = 60480 the positions are 0, 57600, 115200 and 172800.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteWidth(sky, SaveData.elapsed) - 2880L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)((TimeUtils.spriteWidth(sky, SaveData.elapsed) - 2880L) * 5760L / 2880L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(102, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)((TimeUtils.spriteWidth(sky, SaveData.elapsed) - 2880L) * 8640L / 2880L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 0, (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // 4320/2880 is 1.5, so x = 2304000 - 1.5 * width; width 57600 gives 2217600. The multiply
        // comes before the divide, so an odd width loses only the final fraction.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(2304000L - TimeUtils.spriteWidth(sky, SaveData.elapsed) * 4320L / 2880L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(101, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // x = 2304000 - width/2 + 57600. Width 57600 gives 2332800.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(2304000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L + 57600L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 921600L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = sky.addLayer(CityFactory.create(SaveData.tileSets[18], 98, 2, 195, 252, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        prevBest = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        SaveData.bestTime = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L - 28800L), (int)(987840L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        SaveData.bestTime = prevBest;
        created = SceneManager.spawnSprite(100, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 86400, (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        // runDayPhaseOne runs while the first object 100 is current.
        runDayPhaseOne(SaveData.elapsed);
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        created = SceneManager.spawnSprite(100, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(2304000L - TimeUtils.spriteWidth(sky, SaveData.elapsed) - 86400L), (int)(0L - TimeUtils.spriteHeight(sky, SaveData.elapsed) + 987840L));
        SaveData.elapsed = prevElapsed;
        SaveData.lastTime = prevLast;
        // This runs after elapsed has been restored, so it receives the time argument rather than
        // a created object.
        scheduleHourlyEvents(SaveData.elapsed);
        created = SceneManager.spawnSprite(105, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        prevElapsed = SaveData.elapsed;
        prevLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // From here elapsed stays on object 105. No restore follows until the end of the method.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)(2304000L - TimeUtils.spriteWidth(sky, SaveData.elapsed) - 28800L), 518400);
        int stateSlot = SaveData.elapsed;
        // The bossStates entry is read under object 105's id. If the lookup yields null, intValue
        // throws before the new value is stored.
        int previousState = ((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue();
        SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
        // The signal fires only when the state changes to 5760. A repeat call with the state
        // already at 5760 stores it again without signalling.
        if (previousState != 5760) {
            MainCanvas.instance.dispatchRoomEvent(2, stateSlot);
        }

        // The objects of tables 106 and 110 are placed relative to the object
        // that was current before each of them was created.
        created = SceneManager.spawnSprite(106, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int outerElapsed = SaveData.elapsed;
        int outerLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // Object 106 takes object 105's x. Its y is chosen so that y106 + height106 = y105 -
        // 23040.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), TimeUtils.spriteAbsX(sky, SaveData.lastTime), (int)((long)TimeUtils.spriteAbsY(sky, SaveData.lastTime) - TimeUtils.spriteHeight(sky, SaveData.elapsed) - 23040L));
        created = SceneManager.spawnSimpleSprite(110, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int innerElapsed = SaveData.elapsed;
        int innerLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = created;
        // Example: object 106 at x 100000, y 500000, width 60000, height 40000, and object 110 of
        // height 20000. Then x = 100000 + 60000 + 11520 = 171520 and y = 500000 - 20000 + 10000 +
        // 8640 = 498640. Here lastTime is object 106 and elapsed is object 110.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(sky, SaveData.lastTime) + TimeUtils.spriteWidth(sky, SaveData.lastTime) + 11520L), (int)(TimeUtils.spriteAbsY(sky, SaveData.lastTime) - 2880L * TimeUtils.spriteHeight(sky, SaveData.lastTime) / 5760L + 2880L * TimeUtils.spriteHeight(sky, SaveData.elapsed) / 5760L + 8640L));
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

// Part of the class SlotScheduler. It uses these members declared in its other parts:
//   private static void scheduleFourWeekBlock(int slotId);
//   private static void scheduleHalfWeekBlocks(int slotId);
//   private static void scheduleOffsetBlock(int slotId);
//   private static void scheduleSixtyDayBlock(int slotId);
//   public static final void applyIfFlagged(int slotId, long value);
//   private static void scheduleWindow(int slotId, long value);
//   private static void extendSlotTimer(int slotId, long value);
    /**
     * Every method here uses SaveData.elapsed as the current object id and, inside nested blocks,
     * SaveData.lastTime as its parent. Each method saves elapsed, bestTime and currentScreen,
     * points elapsed at slotId, and restores all three on return. Each nested block saves elapsed
     * and lastTime, makes the old elapsed the parent and the new sprite the current object, then
     * restores both. Restores must stay in reverse order of the saves.
     */
    public static final void scheduleDaily(int slotId) {
        int sceneId;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        scheduleWindow(slotId, 5760);
        sceneId = sky.addLayer(CityFactory.create(SaveData.tileSets[5], 111, 2, 258, 260, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
                Integer.MAX_VALUE, null, false));
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        int best3 = SaveData.bestTime;
        // Unlike the spawnSprite blocks further down, these addLayer blocks also point bestTime at
        // the new layer. So bestTime is saved and restored here as well.
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        SaveData.bestTime = sceneId;
        // All these sums run in long and are cast to int only at the end. 2880 times a width above
        // about 745000 would overflow int. 2880 * w / 5760 is half the width, rounded toward zero.
        // With width 57600: 1152000 - 28800 - 172800 = 950400.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) (1152000L - 2880L * TimeUtils.spriteWidth(sky, SaveData.elapsed) / 5760L - 172800L), 115200);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        SaveData.bestTime = best3;
        sceneId = sky.addLayer(CityFactory.create(SaveData.tileSets[6], 112, 2, 248, 131, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
                Integer.MAX_VALUE, null, false));
        int elapsed5 = SaveData.elapsed;
        int last5 = SaveData.lastTime;
        int best5 = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        SaveData.bestTime = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1468800, 221760);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        SaveData.bestTime = best5;
        sceneId = SceneManager.spawnSprite(105, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1497600, 662400);
        // Swaps in 2880 and keeps the old value, so dispatchRoomEvent fires only when the state actually
        // changes. The unboxing needs an existing entry for this sprite; a missing one throws
        // NullPointerException.
        sceneId = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
        if (sceneId != 2880) {
            MainCanvas.instance.dispatchRoomEvent(2, SaveData.elapsed);
        }
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        sceneId = SceneManager.spawnSprite(106, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed9 = SaveData.elapsed;
        int last9 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 43200, 806400);
        sceneId = SceneManager.spawnSimpleSprite(117, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int elapsed11 = SaveData.elapsed;
        int last11 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        // The 106 sprite's block is still open here, so lastTime is that sprite and this one is
        // placed beside it. x = parent x + parent width + 11520. y shifts by half the height
        // difference plus 23040. With parent y 806400, parent height 57600 and own height 28800:
        // 806400 - 28800 + 14400 + 23040 = 815040.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) TimeUtils.spriteAbsX(sky, SaveData.lastTime) + (long) TimeUtils.spriteWidth(sky, SaveData.lastTime) + 11520L),
                (int) ((long) TimeUtils.spriteAbsY(sky, SaveData.lastTime) - 2880L * (long) TimeUtils.spriteHeight(sky, SaveData.lastTime) / 5760L + 2880L * (long) TimeUtils.spriteHeight(sky, SaveData.elapsed) / 5760L + 23040L));
        // Inner block restored first, then the enclosing 106 block, matching the order of the
        // saves.
        SaveData.elapsed = elapsed11;
        SaveData.lastTime = last11;
        SaveData.elapsed = elapsed9;
        SaveData.lastTime = last9;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed13 = SaveData.elapsed;
        int last13 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 40320, 305280);
        SaveData.elapsed = elapsed13;
        SaveData.lastTime = last13;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed15 = SaveData.elapsed;
        int last15 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 432000, 57600);
        SaveData.elapsed = elapsed15;
        SaveData.lastTime = last15;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed17 = SaveData.elapsed;
        int last17 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1497600, 34560);
        SaveData.elapsed = elapsed17;
        SaveData.lastTime = last17;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void selectLoadingPromo(int slotId) {
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        // Needs a bossStates entry for slotId; unboxing a missing one throws NullPointerException.
        // 2880 and 5760 pick different assets and sounds. Any other value selects nothing.
        if (((Integer) SaveData.bossStates.get(SaveData.elapsed)) == 2880) {
            ScriptApi.runNamedScript("/custom/LoadingScreenPromotion/Selected/Ninja_Chicken");
            ScriptApi.playSound(Engine.texts[151]);
        }
        if (((Integer) SaveData.bossStates.get(SaveData.elapsed)) == 5760) {
            ScriptApi.runNamedScript("/custom/LoadingScreenPromotion/Selected/Bubble_Monkey_Valentines");
            ScriptApi.playSound(Engine.texts[152]);
        }
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void refreshOverlay(int slotId) {
        IdTable hint;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        int sceneA = SceneManager.spawnSimpleSprite(123, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int elapsedA = SaveData.elapsed;
        int lastA = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setAnimatingLoop(sky, SaveData.currentScene, 5760, true);
        hint = (IdTable) SaveData.aiStates.get(SaveData.lastTime);
        // A table with lockDepth above zero is being walked by a caller, as refreshEntries does
        // between lock and unlock. So the map entry is swapped for a clone and the add goes to the
        // clone. The locked table keeps its size and indices for the loop that holds it.
        // Re-reading from the map picks up the clone rather than the old reference.
        if (hint.lockDepth > 0) {
            SaveData.aiStates.put(SaveData.lastTime, hint.clone());
            hint = (IdTable) SaveData.aiStates.get(SaveData.lastTime);
        }
        hint.addWithScene(SaveData.elapsed);
        // Centres the sprite in a span of 2304000 from elapsedTicks. With width 576000: offset
        // (2304000 - 576000) / 2 = 864000.
        ScriptApi.setActorPosition(SaveData.currentScene, (int) ((long) TimeUtils.elapsedTicks() + 2880L * (2304000L - (long) TimeUtils.spriteWidth(sky, SaveData.elapsed)) / 5760L), (int) ((long) TimeUtils.currentTicks() + 72000L));
        // The sprite's position is kept under the parent's key. The 121 sprite spawned next reads
        // it back to appear in the same spot.
        SaveData.shopStates.put(SaveData.lastTime, new Integer(TimeUtils.spriteAbsX(sky, SaveData.elapsed)));
        SaveData.menuStates.put(SaveData.lastTime, new Integer(TimeUtils.spriteAbsY(sky, SaveData.elapsed)));
        // Moves the parent, not the new sprite: 72000 to the right of it, shifted by half the
        // height difference. With heights 57600 (new) and 28800 (parent), y = new y + 28800 -
        // 14400.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.lastTime), (int) ((long) TimeUtils.spriteAbsX(sky, SaveData.elapsed) + 72000L), (int) ((long) TimeUtils.spriteAbsY(sky, SaveData.elapsed) + 2880L * (long) TimeUtils.spriteHeight(sky, SaveData.elapsed) / 5760L - 2880L * (long) TimeUtils.spriteHeight(sky, SaveData.lastTime) / 5760L));
        ScriptApi.setActorActive(SaveData.currentScene = sky.getSprite(SaveData.elapsed), false);
        // Copies the parent's trackStates value onto the new sprite, where refreshVisible reads it
        // back. The parent must already have a trackStates entry.
        SaveData.levelStates.put(SaveData.elapsed, new Integer(((Integer) SaveData.trackStates.get(SaveData.lastTime)).intValue()));
        SaveData.elapsed = elapsedA;
        SaveData.lastTime = lastA;
        int sceneB = SceneManager.spawnSimpleSprite(121, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int elapsedB = SaveData.elapsed;
        int lastB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneB;
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, ((Integer) SaveData.shopStates.get(SaveData.lastTime)).intValue(), ((Integer) SaveData.menuStates.get(SaveData.lastTime)).intValue());
        hint = (IdTable) SaveData.tutorialStates.get(SaveData.lastTime);
        if (hint.lockDepth > 0) {
            SaveData.tutorialStates.put(SaveData.lastTime, hint.clone());
            hint = (IdTable) SaveData.tutorialStates.get(SaveData.lastTime);
        }
        hint.addWithScene(SaveData.elapsed);
        ScriptApi.setAnimatingLoop(sky, SaveData.currentScene, 17280, true);
        ScriptApi.setActorActive(SaveData.currentScene, false);
        SaveData.levelStates.put(SaveData.elapsed, new Integer(((Integer) SaveData.trackStates.get(SaveData.lastTime)).intValue()));
        SaveData.elapsed = elapsedB;
        SaveData.lastTime = lastB;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void refreshEntries(int slotId) {
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        int savedSlot = SaveData.bestTime;
        IdTable entryTable = (IdTable) SaveData.itemStates.get(SaveData.elapsed);
        // Locking makes any add to this slot's table during the loop go to a clone (see
        // refreshOverlay), so size() and the indices stay stable while extendSlotTimer runs. Every
        // lock() needs its unlock() below, or later adds keep cloning.
        entryTable.lock();
        for (int i = 0; i < entryTable.size(); i++) {
            if (!entryTable.isActive(i)) continue;
            SaveData.bestTime = entryTable.getSlotId(i);
            extendSlotTimer(SaveData.bestTime, ((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue());
        }
        entryTable.unlock();
        // bestTime is set again from savedBest below, so that value is what callers see.
        SaveData.bestTime = savedSlot;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void refreshVisible(int slotId) {
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setActorActive(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.setAnimatingLoop(sky, SaveData.currentScene, 31, true);
        IntList group = SpriteManager.entryLists[121];
        int n = 121;
        // Group 121's use count is raised for the length of the loop and lowered after. Entries of
        // -1 are skipped. The clamp keeps the count from going below zero if it was already zero
        // on entry.
        SpriteManager.groupUseCounts[n] = SpriteManager.groupUseCounts[n] + 1;
        for (int i = 0; i < group.size; ++i) {
            if (group.items[i] == -1) continue;
            SaveData.bestTime = group.items[i];
            // Needs a levelStates entry for slotId, as written by refreshOverlay.
            applyIfFlagged(SaveData.bestTime, ((Integer) SaveData.levelStates.get(SaveData.elapsed)).intValue());
        }
        int n2 = 121;
        SpriteManager.groupUseCounts[n2] = SpriteManager.groupUseCounts[n2] - 1;
        if (SpriteManager.groupUseCounts[121] < 0) {
            SpriteManager.groupUseCounts[121] = 0;
        }
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void refreshFrame(int slotId) {
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setActorActive(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.addTimerEvent(21, SaveData.elapsed, SaveData.currentScene.serial, 50, false);
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void clearFrame(int slotId) {
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setActorActive(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.setAnimatingLoop(sky, SaveData.currentScene, 31, true);
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutRowsBasic(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        // One row, sitting its own height above 1221120. With height 115200 the row is at y
        // 1105920.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SlotScheduler.scheduleOffsetBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutRowsWide(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        // 5760 / 2880 puts this row two heights above 1221120. Only this top row also gets
        // scheduleOffsetBlock.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 5760L * (long) TimeUtils.spriteHeight(sky, SaveData.elapsed) / 2880L));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SlotScheduler.scheduleOffsetBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed5 = SaveData.elapsed;
        int last5 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutRowsExtra(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        // Three rows at one, two and three heights above 1221120. With height 115200 they are at
        // 1105920, 990720 and 875520. Only the top one gets scheduleOffsetBlock.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 8640L * (long) TimeUtils.spriteHeight(sky, SaveData.elapsed) / 2880L));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SlotScheduler.scheduleOffsetBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed5 = SaveData.elapsed;
        int last5 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 5760L * (long) TimeUtils.spriteHeight(sky, SaveData.elapsed) / 2880L));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutGridA(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        sceneA = SceneManager.spawnSprite(58, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1382400 - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleSixtyDayBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutGridB(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        sceneA = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed3 = SaveData.elapsed;
        int last3 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        // The 0L factor makes this term always zero, so the first cell sits on the base line.
        // Later cells step y up by counters[5] times 1, 2 or 3 and x right by width times 1, 2 or
        // 3. With counters[5] 28800 and height 57600, a cell stepped up twice is at 1221120 -
        // 57600 - 57600 = 1105920.
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 0L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        // Only the first and the last cell use sprite 42 with the four-week block. The cells
        // between use sprite 46 with half-week blocks.
        SlotScheduler.scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed5 = SaveData.elapsed;
        int last5 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.spriteWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 0L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.spriteWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 2880L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed9 = SaveData.elapsed;
        int last9 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.spriteWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed9;
        SaveData.lastTime = last9;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed11 = SaveData.elapsed;
        int last11 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 5760L * (long) TimeUtils.spriteWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed11;
        SaveData.lastTime = last11;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed13 = SaveData.elapsed;
        int last13 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 8640L * (long) TimeUtils.spriteWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed13;
        SaveData.lastTime = last13;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed15 = SaveData.elapsed;
        int last15 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 11520L * (long) TimeUtils.spriteWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed15;
        SaveData.lastTime = last15;
        sceneA = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed17 = SaveData.elapsed;
        int last17 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 11520L * (long) TimeUtils.spriteWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 8640L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed17;
        SaveData.lastTime = last17;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

// Each offset applier saves the shared save state, places a series of entries at fixed
// offsets (each with its own nested lookup state), and then restores the saved state.
    /**
     * Places nine entries for the outer index, all against the same sky metrics. The first and
     * last use lookup 42 with a four-week block, and the seven between use 46 with half-week
     * blocks. The x offset steps through multiples of the sky offset, and the y offset subtracts
     * counters[5] scaled per entry.
     */
    private static void applyPrimaryOffsets(int index) {
        // Read once, so every entry below uses this object even if MainCanvas.instance.world is
        // reassigned during a nested scheduling call.
        SpriteManager skyObj = MainCanvas.instance.world;

        // These three values are restored only at the very end. bestTime and currentScreen are
        // never written in this method, so saving them only undoes whatever the nested calls leave
        // behind.
        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        // Every lookup below must run with elapsed equal to index. Each entry restores it before
        // the next lookup starts.
        SaveData.elapsed = index;

        // The lookup runs before the inner snapshot is taken, so it sees elapsed == index rather
        // than a previous entry's ti.
        int ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        // This must come before elapsed is set to ti. If the two lines were swapped, lastTime
        // would get ti instead of the outer index.
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        // currentScene is never saved or restored. After the method returns it holds the scene of
        // the last entry placed.
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // The multiply runs before the divide in long arithmetic, so the ratio 8640/2880 gives
        // exactly three times the offset. With an offset of 100, x = 2304000 + 300 - 28800 =
        // 2275500. With counters[5] = 10, y = 1221120 - 20 - base. The (int) cast wraps any long
        // result outside int range.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( (2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 8640L / 2880L) - 28800L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        // The follow-up block is scheduled while elapsed still holds ti, so it works on this
        // entry's lookup index.
        scheduleFourWeekBlock(SaveData.elapsed);
        // Restoring here returns elapsed to index for the next lookup. It also discards any change
        // the scheduling call made to elapsed or lastTime.
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // Because counters[5] is multiplied by 0, that term is always zero and y reduces to
        // 1221120 minus the base offset.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // A factor of 2880/2880 subtracts counters[5] exactly, with no rounding.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // x uses one times the offset here. The following entries use 2, 3, 4 and 5 times, via
        // 5760 through 14400 over 2880.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 14400L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // 17280/2880 gives six times the offset, so an offset of 100 gives x = 2304600. The y
        // value carries no counters term.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        // Restores the outer state saved on entry, so callers see elapsed, bestTime and
        // currentScreen unchanged.
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBestTime;
        SaveData.currentScreen = savedScreen;
    }


    /**
     * Places eight entries for the outer index. The first three fix x at 2304000 while the
     * counters[5] factor on y varies (3, 1, 2). The rest step x through 1, 2, 3, 1 and 6 times the
     * offset.
     */
    private static void applySecondaryOffsets(int index) {
        SpriteManager skyObj = MainCanvas.instance.world;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // Here y subtracts three times counters[5]; for example, counters[5] = 10 gives 1221120 -
        // 30 - base.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        // This closing entry uses lookup 46 with half-week blocks, while the closing entries of
        // the other methods use 42 with a four-week block.
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBestTime;
        SaveData.currentScreen = savedScreen;
    }


    /**
     * Places ten entries for the outer index. These include one lookup-43 entry that schedules no
     * follow-up block, and a closing lookup-42 entry whose y has no counters term.
     */
    private static void applyTertiaryOffsets(int index) {
        SpriteManager skyObj = MainCanvas.instance.world;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // A zero counters factor leaves y equal to 1221120 minus the base offset, while x adds the
        // offset once.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        // Lookup 43 entries place a single item and schedule no block, unlike the 42 and 46
        // entries.
        ti = SceneManager.spawnSprite(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // x is four times the offset plus a fixed 51840. With an offset of 100, x = 2304000 + 400
        // + 51840 = 2356240.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 11520L / 2880L + 51840L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // Besides three times counters[5], y also subtracts counters[6] unscaled.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed) - SaveData.counters[6]));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // y has no counters term here, so only the base offset moves it.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( 1221120L - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBestTime;
        SaveData.currentScreen = savedScreen;
    }


    /**
     * Places five entries for the outer index, mixing fixed x values with fractional offset
     * multiples and raw, unscaled counters terms.
     */
    private static void applyQuaternaryOffsets(int index) {
        SpriteManager skyObj = MainCanvas.instance.world;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = SceneManager.spawnSprite(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // 2355840 equals 2304000 + 51840, the same extra shift the lookup-43 entry in
        // applyTertiaryOffsets adds.
        ScriptApi.setActorPosition(SaveData.currentScene, 2355840, (int)( 1221120L - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // counters[6] is subtracted as is, with no scaling ratio.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[6]) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // Both counters[6] and counters[5] are subtracted unscaled.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[6] - SaveData.counters[5]) - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // 41472000 / 5760 is 7200, and 7200 / 2880 is 2.5, so x grows by 2.5 times the offset,
        // truncated toward zero. An offset of 3 gives 21600 / 2880 = 7, and -3 gives -7. The
        // product is formed in long before the divides.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + 41472000L * TimeUtils.spriteWidth(skyObj, SaveData.elapsed) / 5760L / 2880L), (int)( 1221120L - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        SceneManager.updateObject(ti);
        SaveData.currentScene = skyObj.getSprite(SaveData.elapsed);
        // The offset is added once more after the truncated 2.5x term. An offset of 3 gives 7 + 3
        // = 10, so x = 2304010.
        ScriptApi.setActorPosition(SaveData.currentScene, (int)( 2304000L + 41472000L * TimeUtils.spriteWidth(skyObj, SaveData.elapsed) / 5760L / 2880L + TimeUtils.spriteWidth(skyObj, SaveData.elapsed)), (int)( 1221120L - TimeUtils.spriteHeight(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        // Restores the outer state saved on entry.
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBestTime;
        SaveData.currentScreen = savedScreen;
    }

/**
 * Each method here points the shared SaveData cursor (elapsed) at one slot and restores elapsed,
 * bestTime and currentScreen on exit, so callers see those globals unchanged. currentScene is
 * never restored and is left on the last instance touched. Coordinates and most stored values are
 * multiples of 2880.
 */

	private static void scheduleEventsA(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Each block below makes one new instance. It saves elapsed and lastTime, then sets
		// lastTime to this slot and elapsed to the new index. Inside the block, lastTime is the
		// owner and elapsed is the child, and helpers called there see the child as elapsed. The
		// pair is restored before the next block.
		final int dawnIndex = SceneManager.spawnSprite(43,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = dawnIndex;
		SceneManager.updateObject(dawnIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				2355840, (int) (1221120L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int sunsetIndex = SceneManager.spawnSprite(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sunsetIndex;
		SceneManager.updateObject(sunsetIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				2304000, (int) (1221120L - SaveData.counters[6] - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		final int duskIndex = SceneManager.spawnSprite(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = duskIndex;
		SceneManager.updateObject(duskIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6] - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;

		final int nightIndex = SceneManager.spawnSprite(43,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = nightIndex;
		SceneManager.updateObject(nightIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void scheduleEventsB(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		final int sunsetIndex = SceneManager.spawnSprite(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sunsetIndex;
		SceneManager.updateObject(sunsetIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				2304000, (int) (1221120L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int secondSunsetIndex = SceneManager.spawnSprite(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSunsetIndex;
		SceneManager.updateObject(secondSunsetIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		final int skyBlockIndex = SceneManager.spawnSprite(42,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = skyBlockIndex;
		SceneManager.updateObject(skyBlockIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.rotateActor(SaveData.currentScene, 3);
		ScriptApi.setActorPosition(SaveData.currentScene,
				2304000,
				(int) (1215360L - SaveData.counters[5] * 11520L / 2880L
						- TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleFourWeekBlock(SaveData.elapsed);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;

		final int skyFollowIndex = SceneManager.spawnSprite(42,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = skyFollowIndex;
		SceneManager.updateObject(skyFollowIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.rotateActor(SaveData.currentScene, 3);
		final CityFactory followScene = SaveData.currentScene;
		// The follower starts one width of itself to the right of x = 2304000.
		final int followX = (int) (2304000L + TimeUtils.spriteWidth(metrics, SaveData.elapsed));
		// rollTicks must come before remainingTicks for the range to take effect on this draw.
		TimeUtils.rollTicks(2880L);
		ScriptApi.setActorPosition(followScene,
				followX,
				(int) (1215360L - SaveData.counters[5]
						* (11520L - TimeUtils.remainingTicks()) / 2880L
						- TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
		scheduleFourWeekBlock(SaveData.elapsed);
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void initSchedule(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// The random start value stored in bossStates decides the branch completeSchedule takes.
		// Only an exact 0 applies action 15 there.
		TimeUtils.rollTicks(11520L);
		SaveData.bossStates.put(
				SaveData.elapsed,
				new Integer((int) (0L + TimeUtils.remainingTicks())));
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		// Alarms 0 to 4 on this slot get delays of 50, 500, 250, 5000 and 20000.
		ScriptApi.addTimerEvent(0, SaveData.elapsed, SaveData.currentScene.serial,
				50, true);
		ScriptApi.addTimerEvent(1, SaveData.elapsed, SaveData.currentScene.serial,
				500, true);
		ScriptApi.addTimerEvent(2, SaveData.elapsed, SaveData.currentScene.serial,
				250, true);
		ScriptApi.addTimerEvent(3, SaveData.elapsed, SaveData.currentScene.serial,
				5000, true);
		ScriptApi.addTimerEvent(4, SaveData.elapsed, SaveData.currentScene.serial,
				20000, true);
		SaveData.counters[7] = 2880;
		ScriptApi.resetRoom();

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void completeSchedule(final int slot, final long condition) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// This acts only while itemStates is 2880 (startRound sets it for every list-20 entry) and
		// shopStates is 0. A missing map entry for the slot throws NullPointerException on the
		// Integer cast plus intValue.
		if (((Integer) SaveData.itemStates.get(SaveData.elapsed)).intValue() == 2880L
				&& ((Integer) SaveData.shopStates.get(SaveData.elapsed)).intValue() == 0L) {
			// condition is compared as a long, so only the exact value 2880 takes this branch.
			if (condition == 2880L) {
				if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
					SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
					ScriptApi.setAnimating(metrics,
							SaveData.currentScene, 15);
					applyFlagZeroState(SaveData.elapsed);
				} else {
					SaveData.aiStates.put(SaveData.elapsed, new Integer(TimeUtils.stageTicks(MainCanvas.instance)));
					SaveData.enemyStates.put(SaveData.elapsed,
							new Integer(0));
				}
			} else {
				SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
				ScriptApi.setAnimating(metrics,
						SaveData.currentScene, 4);
				refreshFlags(SaveData.elapsed);
				SaveData.aiStates.put(SaveData.elapsed, new Integer(0));
			}
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void advanceSchedule(final int slot, final long interval, final long baseOffset) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// counters[3] is shared state and is reset here. The loop runs ceil(interval / 2880)
		// times, for example 3 times for interval 7000, and not at all when interval is 0 or
		// negative.
		SaveData.counters[3] = 0;
		while (SaveData.counters[3] < interval) {
			SaveData.counters[3] += 2880;
			final int hourlyIndex = SceneManager.spawnSprite(46,
					TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
					Integer.MAX_VALUE, false, 5, true);
			final int savedElapsed2 = SaveData.elapsed;
			final int savedLastTime = SaveData.lastTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = hourlyIndex;
			SceneManager.updateObject(hourlyIndex);
			SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
			ScriptApi.setActorPosition(SaveData.currentScene, 2304000,
					(int) (1221120L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)
							* (SaveData.counters[3] + baseOffset) / 2880L));
			scheduleHalfWeekBlocks(SaveData.elapsed);
			SaveData.elapsed = savedElapsed2;
			SaveData.lastTime = savedLastTime;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void finishSchedule(final int slot, final long counterGoal, final long remaining, final long advance) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Runs only when the slot's trackStates entry equals counterGoal exactly. A missing entry
		// throws on unboxing.
		if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == counterGoal) {
			SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
			// 2880 * w / 5760 is w / 2, so (remaining, advance) becomes the centre of the
			// instance. For example, width 11520 gives 5760.
			final int centerDist = (int) (remaining
					- 2880L * TimeUtils.spriteWidth(metrics,
							SaveData.elapsed) / 5760L);
			final int centerYDist = (int) (advance
					- 2880L * TimeUtils.spriteHeight(metrics,
							SaveData.elapsed) / 5760L);
			ScriptApi.setActorPosition(SaveData.currentScene,
					centerDist, centerYDist);
			ScriptApi.setActorActive(SaveData.currentScene, true);
			ScriptApi.addTimerEvent(20, SaveData.elapsed,
					SaveData.currentScene.serial, 1600, false);
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void startRound(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// 1036800 is 360 * 2880.
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		// Visit every live entry of list 51, tracking the nesting depth while iterating
		final IntList clearList = SpriteManager.entryLists[51];
		// The depth counter is raised around the walk and clamped at 0 after it drops. Entries of
		// -1 are empty and skipped, and size is reread on every pass.
		SpriteManager.groupUseCounts[51]++;
		for (int entry = 0; entry < clearList.size; entry++) {
			if (clearList.items[entry] != -1) {
				// bestTime is set to each entry before the call, so hideSlot sees it as the
				// current item.
				hideSlot(SaveData.bestTime = clearList.items[entry]);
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
				SaveData.bestTime = itemList.items[entry];
				// Every list-20 entry is marked 2880 before the activation pass below runs over
				// the same list.
				SaveData.itemStates.put(SaveData.bestTime, new Integer(2880));
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}
		// 14400 is 5 * 2880. startLongRound is identical except that it stores 17280 (6 * 2880).
		SaveData.scratch.put(SaveData.elapsed, new Integer(14400));
		SaveData.bonusStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);
		final IntList activateList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < activateList.size; entry++) {
			if (activateList.items[entry] != -1) {
				applyFlagZeroState(SaveData.bestTime = activateList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void startLongRound(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		final IntList clearList = SpriteManager.entryLists[51];
		SpriteManager.groupUseCounts[51]++;
		for (int entry = 0; entry < clearList.size; entry++) {
			if (clearList.items[entry] != -1) {
				hideSlot(SaveData.bestTime = clearList.items[entry]);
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
				SaveData.bestTime = itemList.items[entry];
				SaveData.itemStates.put(SaveData.bestTime, new Integer(2880));
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}
		// This is the only difference from startRound: progress starts at 17280 instead of 14400.
		SaveData.scratch.put(SaveData.elapsed, new Integer(17280));
		SaveData.bonusStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);
		final IntList activateList = SpriteManager.entryLists[20];
		SpriteManager.groupUseCounts[20]++;
		for (int entry = 0; entry < activateList.size; entry++) {
			if (activateList.items[entry] != -1) {
				applyFlagZeroState(SaveData.bestTime = activateList.items[entry]);
			}
		}
		SpriteManager.groupUseCounts[20]--;
		if (SpriteManager.groupUseCounts[20] < 0) {
			SpriteManager.groupUseCounts[20] = 0;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void loadLevelCounter(final int slot) {
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Auto-unboxing throws NullPointerException when the slot has no levelStates entry.
		SaveData.counters[1] = (Integer) SaveData.levelStates.get(SaveData.elapsed);

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void spawnBurst(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		final int leftIndex = SceneManager.spawnSprite(92,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = leftIndex;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		// The left piece shares the owner's x and is centred vertically on it: ownerY + ownerH / 2
		// - childH / 2.
		ScriptApi.setActorPosition(SaveData.currentScene, TimeUtils.spriteAbsX(metrics, SaveData.lastTime),
				(int) (TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 5760L
						- 2880L * TimeUtils.spriteHeight(metrics, SaveData.elapsed) / 5760L));
		// The owner's bossStates becomes the left piece's width minus 2880. The eight pieces below
		// start at that x offset.
		SaveData.bossStates.put(SaveData.lastTime,
				new Integer((int) (TimeUtils.spriteWidth(metrics, SaveData.elapsed) - 2880L)));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(28800));
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int rightIndex = SceneManager.spawnSprite(92,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = rightIndex;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) ((long) TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + TimeUtils.spriteWidth(metrics, SaveData.lastTime)
						- TimeUtils.spriteWidth(metrics, SaveData.elapsed)),
				(int) (TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 5760L
						- 2880L * TimeUtils.spriteHeight(metrics, SaveData.elapsed) / 5760L));
		ScriptApi.setAnimating(metrics, SaveData.currentScene, 38);
		SaveData.bossStates.put(SaveData.elapsed, new Integer(288000));
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		// scratch of the burst slot counts pieces in steps of 2880. It is reset here and
		// bumped after each piece, so piece k reads k * 2880.
		SaveData.scratch.put(SaveData.elapsed, new Integer(0));
		for (int piece = 0; piece < 8; piece++) {
			// Inside the loop, lastTime is the burst slot, not the previous piece. bestTime is
			// also saved because it is pointed at the new piece.
			final int pieceIndex = metrics.addLayer(CityFactory.create(SaveData.tileSets[22], 93, 2, 41, 18,
					TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
			final int savedElapsed4 = SaveData.elapsed;
			final int savedLastTime3 = SaveData.lastTime;
			final int savedBestTime2 = SaveData.bestTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = pieceIndex;
			SaveData.bestTime = pieceIndex;
			SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
			ScriptApi.setActorPosition(SaveData.currentScene,
					(int) ((long) TimeUtils.spriteAbsX(metrics, SaveData.lastTime)
							+ ((Integer) SaveData.bossStates.get(SaveData.lastTime)).intValue()
							+ (long) TimeUtils.spriteWidth(metrics, SaveData.elapsed)
									* ((Integer) SaveData.scratch.get(SaveData.lastTime)).intValue() / 2880L),
					(int) (TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 5760L
							- 2880L * TimeUtils.spriteHeight(metrics, SaveData.elapsed) / 5760L));
			// Stores (progress + 5760) * 10. Piece 0 gets 57600 and piece 7 gets (20160 + 5760) *
			// 10 = 259200.
			SaveData.bossStates.put(SaveData.elapsed,
					new Integer((int) ((((Integer) SaveData.scratch.get(SaveData.lastTime)).intValue() + 5760L)
							* 28800L / 2880L)));
			SaveData.elapsed = savedElapsed4;
			SaveData.lastTime = savedLastTime3;
			SaveData.bestTime = savedBestTime2;
			// This runs after elapsed is restored, so it bumps the burst slot's counter, not the
			// piece's.
			SaveData.scratch.put(SaveData.elapsed,
					new Integer(((Integer) SaveData.scratch.get(SaveData.elapsed)).intValue() + 2880));
		}
		final IntList hideList = SpriteManager.entryLists[89];
		SpriteManager.groupUseCounts[89]++;
		for (int entry = 0; entry < hideList.size; entry++) {
			if (hideList.items[entry] != -1) {
				SaveData.bestTime = hideList.items[entry];
				// currentScene is left on the last hidden entry of list 89.
				ScriptApi.setActorActive(SaveData.currentScene = metrics.getSprite(SaveData.bestTime), false);
			}
		}
		SpriteManager.groupUseCounts[89]--;
		if (SpriteManager.groupUseCounts[89] < 0) {
			SpriteManager.groupUseCounts[89] = 0;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void scheduleHourlyEvents(final int referenceSlot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = referenceSlot;
		final int firstIndex = SceneManager.spawnSprite(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstIndex;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				50 * 2880, 5 * 2880);
		scheduleOffsetEvent(SaveData.elapsed);
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;
		final int secondIndex = SceneManager.spawnSprite(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondIndex;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				120 * 2880, 200 * 2880);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;
		final int thirdIndex = SceneManager.spawnSprite(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdIndex;
		// Unlike the first block, the layer is set before currentScene is fetched.
		// scheduleOffsetEvent restores elapsed, so the getSprite below still reads thirdIndex.
		scheduleOffsetEvent(thirdIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				600 * 2880, 20 * 2880);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;
		final int fourthIndex = SceneManager.spawnSprite(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fourthIndex;
		// runDayPhaseThree runs before setActorPosition with elapsed set to the new index. The second and
		// fifth instances get neither the layer nor the phase call.
		runDayPhaseThree(fourthIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				200 * 2880, 160 * 2880);
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;
		final int fifthIndex = SceneManager.spawnSprite(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed6 = SaveData.elapsed;
		final int savedLastTime5 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fifthIndex;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				720 * 2880, 100 * 2880);
		SaveData.elapsed = savedElapsed6;
		SaveData.lastTime = savedLastTime5;
		final int sixthIndex = SceneManager.spawnSprite(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed7 = SaveData.elapsed;
		final int savedLastTime6 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sixthIndex;
		runDayPhaseThree(sixthIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				500 * 2880, 280 * 2880);
		SaveData.elapsed = savedElapsed7;
		SaveData.lastTime = savedLastTime6;
		final int seventhIndex = SceneManager.spawnSprite(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed8 = SaveData.elapsed;
		final int savedLastTime7 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = seventhIndex;
		runDayPhaseThree(seventhIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				250 * 2880, 290 * 2880);
		SaveData.elapsed = savedElapsed8;
		SaveData.lastTime = savedLastTime7;
		final int eighthIndex = SceneManager.spawnSprite(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed9 = SaveData.elapsed;
		final int savedLastTime8 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = eighthIndex;
		runDayPhaseThree(eighthIndex);
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				410 * 2880, 20 * 2880);
		SaveData.elapsed = savedElapsed9;
		SaveData.lastTime = savedLastTime8;

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	/**
	 * Puts the slot's instance on layer 2. It leaves currentScene on that instance.
	 */
	private static void scheduleOffsetEvent(final int slot) {
		final SpriteManager metrics = MainCanvas.instance.world;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;
		SaveData.elapsed = slot;
		SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
		ScriptApi.rotateActor(SaveData.currentScene,
				2);
		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

/**
 * Every routine takes an id, makes it the current elapsed, and puts back elapsed, bestTime and
 * currentScreen before returning. currentScene is not put back, so it still holds the last scene
 * set here.
 */
    // Each routine runs with the given id as the current one and restores the caller's context afterwards.
    private static void runDayPhaseOne(int elapsed) {
        // All three day-phase routines do the same work: the scene of the given id is put into
        // state 2.
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void runDayPhaseTwo(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void runDayPhaseThree(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Spawns six rows in a fixed order. Three are reserved with 46 and given scheduleHalfWeekBlocks
     * at x = 2304000 plus 0, counters[5] and 2 * counters[5]. Three are reserved with 42, set to
     * state 3 and passed to scheduleFourWeekBlock.
     */
    private static void runEveningSequence(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        // spawnSprite returns the new row's id. The caller's elapsed and lastTime are kept in innerA
        // and innerB and put back once the row is placed, so the next spawnSprite runs with the caller
        // current again.
        int rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.elapsed;
        // lastTime must take elapsed before elapsed is overwritten with rowIdx; swapping these two
        // lines would set lastTime to the row's own id.
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        // y is 1221120 minus the row's end. The math is done in long and then narrowed to int,
        // which wraps if the result leaves int range.
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.spriteHeight(
                        sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        // The product is taken in long before dividing, so a large counters[5] cannot overflow
        // int. 5760 / 2880 doubles it: counters[5] = 1440 gives x = 2304000 + 2880 = 2306880.
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        // The 42 rows start 5760 lower in y than the 46 rows (1215360 vs 1221120) and subtract 4 *
        // counters[5]. For example, counters[5] = 720 gives 1215360 - 2880 = 1212480 before spriteHeight
        // is taken off.
        rowIdx = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 3);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1215360L - SaveData.counters[5] * 11520L
                / 2880L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 3);
        CityFactory scene = SaveData.currentScene;
        // posX is taken before rollTicks, and remainingTicks is read only after it, so the y
        // term uses the result of the rollTicks(2880) call just below.
        int posX = (int) (2304000L + TimeUtils.spriteWidth(sky, SaveData.elapsed));
        TimeUtils.rollTicks(2880L);
        ScriptApi.setActorPosition(scene, posX,
                (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.remainingTicks()) / 2880L -
                TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.rotateActor(SaveData.currentScene, 3);
        scene = SaveData.currentScene;
        posX = (int) (2304000L + TimeUtils.spriteWidth(sky, SaveData.elapsed) *
                5760L / 2880L);
        TimeUtils.rollTicks(2880L);
        ScriptApi.setActorPosition(scene, posX, (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.remainingTicks()) /
                2880L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Spawns nine rows. The first three 46 rows match the evening sequence. Two 43 rows follow at
     * x = 2355840, 51840 right of the others, with no layout call and counters[5] taken off y.
     * Three more 46 rows then have counters[5] + counters[6] taken off y.
     */
    private static void runNightSequence(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        int rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.spriteHeight(
                        sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2355840, (int) (1221120L - TimeUtils.spriteHeight(sky,
                        SaveData.elapsed) - SaveData.counters[5]));
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2355840L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed) - SaveData.counters[5]));
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.spriteHeight(
                        sky, SaveData.elapsed) - SaveData.counters[5] - SaveData.counters[6]));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        // Java evaluates the x argument before the y argument, so spriteWidth is called before
        // spriteHeight for this row.
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + TimeUtils.spriteWidth(sky, SaveData.elapsed) *
                5760L / 2880L), (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed) - SaveData.counters[5] -
                SaveData.counters[6]));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + TimeUtils.spriteWidth(sky, SaveData.elapsed)),
                (int) (1221120L - TimeUtils.spriteHeight(sky, SaveData.elapsed) - SaveData.counters[5] -
                SaveData.counters[6]));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * counters[2] is the selector. Only exact values 2880, 5760 and 8640 start work; any other
     * value changes nothing except counters[2] itself.
     */
    private static void updateDayStage(int elapsed) {
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        int[] counters = SaveData.counters;
        TimeUtils.rollTicks(2880L, 8640L);
        counters[2] = (int) (TimeUtils.remainingTicks() + 0L);
        if (SaveData.counters[2] == 2880L) {
            placeDualItems(SaveData.elapsed, 0L);
        } else if (SaveData.counters[2] == 5760L) {
            int tmpElapsed = SaveData.elapsed;
            TimeUtils.rollTicks(2880L, 11520L);
            advanceProgress(tmpElapsed, (int) (TimeUtils.remainingTicks() + 0L), 2880L);
        } else if (SaveData.counters[2] == 8640L) {
            scheduleEventsA(SaveData.elapsed);
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void updateMorningStage(int elapsed) {
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        // Unboxing throws NullPointerException if trackStates yields null for this id. A track
        // state of 2880 narrows the bound passed to rollTicks from 28800 to 11520.
        if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == 2880L) {
            int[] counters = SaveData.counters;
            TimeUtils.rollTicks(2880L, 11520L);
            counters[2] = (int) (TimeUtils.remainingTicks() + 0L);
        } else {
            int[] counters = SaveData.counters;
            TimeUtils.rollTicks(2880L, 28800L);
            counters[2] = (int) (TimeUtils.remainingTicks() + 0L);
        }
        if (SaveData.counters[2] == 2880L) {
            placeTimedItem(SaveData.elapsed, 0L);
        } else if (SaveData.counters[2] == 5760L) {
            placeDualItems(SaveData.elapsed, 2880L);
        } else if (SaveData.counters[2] == 8640L) {
            placeTimedPair(SaveData.elapsed, 2880L);
        } else if (SaveData.counters[2] == 11520L) {
            advanceProgress(SaveData.elapsed, 2880L, 0L);
        } else if (SaveData.counters[2] == 14400L) {
            scheduleEventsB(SaveData.elapsed);
        } else if (SaveData.counters[2] == 17280L) {
            runEveningSequence(SaveData.elapsed);
        } else if (SaveData.counters[2] == 20160L) {
            runNightSequence(SaveData.elapsed);
        } else {
            layoutGridA(SaveData.elapsed);
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void updateAfternoonStage(int elapsed) {
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == 2880L) {
            int[] counters = SaveData.counters;
            TimeUtils.rollTicks(2880L, 11520L);
            counters[2] = (int) (TimeUtils.remainingTicks() + 0L);
        } else {
            int[] counters = SaveData.counters;
            TimeUtils.rollTicks(2880L, 23040L);
            counters[2] = (int) (TimeUtils.remainingTicks() + 0L);
        }
        // There is no fallback here, unlike the morning stage: a selector outside the listed
        // values does nothing. The offsets passed are 2880 higher than in the morning stage.
        if (SaveData.counters[2] == 2880L) {
            placeTimedItem(SaveData.elapsed, 2880L);
        } else if (SaveData.counters[2] == 5760L) {
            placeDualItems(SaveData.elapsed, 5760L);
        } else if (SaveData.counters[2] == 8640L) {
            placeTimedPair(SaveData.elapsed, 5760L);
        } else if (SaveData.counters[2] == 11520L) {
            advanceProgress(SaveData.elapsed, 5760L, 0L);
        } else if (SaveData.counters[2] == 14400L) {
            runEveningSequence(SaveData.elapsed);
        } else if (SaveData.counters[2] == 17280L) {
            layoutRowsWide(SaveData.elapsed);
        } else if (SaveData.counters[2] == 20160L) {
            layoutRowsExtra(SaveData.elapsed);
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void updateWeekStage(int elapsed) {
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        int[] counters = SaveData.counters;
        TimeUtils.rollTicks(2880L, 14400L);
        counters[2] = (int) (0L + TimeUtils.remainingTicks());
        // The offset routines are not in name order: tertiary at 5760, secondary at 8640, primary
        // at 11520, quaternary at 14400.
        if (SaveData.counters[2] == 2880L) {
            layoutGridB(SaveData.elapsed);
        } else if (SaveData.counters[2] == 5760L) {
            applyTertiaryOffsets(SaveData.elapsed);
        } else if (SaveData.counters[2] == 8640L) {
            applySecondaryOffsets(SaveData.elapsed);
        } else if (SaveData.counters[2] == 11520L) {
            applyPrimaryOffsets(SaveData.elapsed);
        } else if (SaveData.counters[2] == 14400L) {
            applyQuaternaryOffsets(SaveData.elapsed);
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Each grant runs at most once per flag. It returns at once when the flag does not exist or is
     * already set, and it sets the flag before any other work, so a repeat call takes the early
     * return.
     */
    private static void grantNinjaFeet(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.checkScript("NinjaFeet") || ScriptApi.queryScriptFlag("NinjaFeet")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.runNamedScript("NinjaFeet");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setAnimating(sky, SaveData.currentScene, 9);

        // nid keeps the row id for event 1. It fires only when the boss state actually changes,
        // so a state that already holds the new value stays silent. Unboxing throws
        // NullPointerException if bossStates yields null here.
        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, 0);
        if (oldState != 0)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        SaveData.puzzleStates.put(SaveData.elapsed, 2880);
        SaveData.cameraStates.put(SaveData.elapsed, 0);

        // Both restores are needed: the first gives back the caller's lastTime, and the second
        // leaves elapsed at the caller's value.
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;
        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void grantGreenBelt(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.checkScript("GreenBelt") || ScriptApi.queryScriptFlag("GreenBelt")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.runNamedScript("GreenBelt");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setAnimating(sky, SaveData.currentScene, 11);

        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        // GreenBelt stores 5760 in both boss and puzzle state with frame 11. NinjaFeet uses 0 and
        // 2880 with frame 9, and CantStopMe uses 8640 twice with frame 12.
        SaveData.bossStates.put(SaveData.elapsed, 5760);
        if (oldState != 5760)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        SaveData.puzzleStates.put(SaveData.elapsed, 5760);
        SaveData.cameraStates.put(SaveData.elapsed, 0);

        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;
        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void grantCantStopMe(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.checkScript("CantStopMe") || ScriptApi.queryScriptFlag("CantStopMe")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.runNamedScript("CantStopMe");
        int rowIdx = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        SceneManager.updateObject(rowIdx);
        SaveData.currentScene = sky.getSprite(SaveData.elapsed);
        ScriptApi.setAnimating(sky, SaveData.currentScene, 12);

        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, 8640);
        if (oldState != 8640)
            MainCanvas.instance.dispatchRoomEvent(1, nid);
        SaveData.puzzleStates.put(SaveData.elapsed, 8640);
        SaveData.cameraStates.put(SaveData.elapsed, 0);

        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;
        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Acts only when the item state for this id is 2880: shop state goes to 0 and the frame to 4;
     * otherwise nothing changes. Unboxing throws NullPointerException if itemStates yields null.
     */
    private static void applyFlagZeroState(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (((Integer) SaveData.itemStates.get(SaveData.elapsed)).intValue() == 2880L) {
            SaveData.shopStates.put(SaveData.elapsed, 0);
            SaveData.currentScene = sky.getSprite(SaveData.elapsed);
            ScriptApi.setAnimating(sky, SaveData.currentScene, 4);
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Hides every scene in list 36, then shows every scene in list 67 and moves them to the start
     * x of the id passed in and that id's baseline plus 115200.
     */
    private static void refreshAllSlots(int elapsed) {
        SpriteManager sky = MainCanvas.instance.world;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        IntList tmp = SpriteManager.entryLists[36];
        // groupUseCounts is raised while a list is walked, lowered after, and clamped so it never
        // goes below 0. size is re-read on each pass, so entries added during the walk are
        // visited.
        SpriteManager.groupUseCounts[36]++;
        int idx3 = 0;
        while (idx3 < tmp.size) {
            // Entries equal to -1 are skipped.
            if (tmp.items[idx3] != -1) {
                int pickId = tmp.items[idx3];
                // bestTime is borrowed to hold the entry id and is put back on exit.
                SaveData.bestTime = pickId;
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                ScriptApi.setActorActive(SaveData.currentScene, false);
            }
            idx3++;
        }
        SpriteManager.groupUseCounts[36]--;
        if (SpriteManager.groupUseCounts[36] < 0) {
            SpriteManager.groupUseCounts[36] = 0;
        }

        tmp = SpriteManager.entryLists[67];
        SpriteManager.groupUseCounts[67]++;
        idx3 = 0;
        while (idx3 < tmp.size) {
            if (tmp.items[idx3] != -1) {
                int slotId = tmp.items[idx3];
                SaveData.bestTime = slotId;
                SaveData.currentScene = sky.getSprite(SaveData.bestTime);
                ScriptApi.setActorActive(SaveData.currentScene, true);
                // The position comes from SaveData.elapsed, not from the entry, so every shown
                // scene lands at the same point.
                ScriptApi.setActorPosition(SaveData.currentScene, TimeUtils.spriteAbsX(sky, SaveData.elapsed), (int) (TimeUtils.spriteAbsY(sky, SaveData.elapsed) + 115200L));
            }
            idx3++;
        }
        SpriteManager.groupUseCounts[67]--;
        if (SpriteManager.groupUseCounts[67] < 0) {
            SpriteManager.groupUseCounts[67] = 0;
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

   /**
    * Places four child scenes from list 53 under id, then runs drawIfUnmarked over every live
    * entry of that list. Callers get elapsed, bestTime and currentScreen back. Each block restores
    * lastTime itself. currentScene is left at the last scene set.
    */
   private static void scheduleWeekBlocks(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // Each block sets elapsed and lastTime back before the next spawnSprite, so all four are placed
      // against the same parent.
      int slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      // The parent moves into lastTime and the new slot into elapsed. From here, the TimeUtils
      // calls on lastTime read the parent, and getSprite(elapsed) reads the child.
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      CityFactory scene = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
      int start = TimeUtils.spriteAbsX(metrics, SaveData.lastTime);
      // The first two blocks start 86400 before the parent start and end at the parent end. The
      // subtraction is done in long and narrowed back to int.
      ScriptApi.setActorPosition(scene, (int)((long)start - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      scene = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
      start = TimeUtils.spriteAbsX(metrics, SaveData.lastTime);
      ScriptApi.setActorPosition(scene, (int)((long)start - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      scene = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
      start = TimeUtils.spriteAbsX(metrics, SaveData.lastTime);
      // The last two blocks start at parent start plus parent span. They end one third of the
      // parent duration after parent end (2880/8640). The product is formed in long before
      // dividing, and the division truncates: a duration of 8641 adds 2880.
      ScriptApi.setActorPosition(scene, (int)((long)start + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      scene = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
      start = TimeUtils.spriteAbsX(metrics, SaveData.lastTime);
      ScriptApi.setActorPosition(scene, (int)((long)start + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + TimeUtils.spriteHeight(metrics, SaveData.lastTime) * 2880L / 8640L));
      // Unlike the other three blocks, this one uses 57600 rather than 86400.
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      IntList entries = SpriteManager.entryLists[53];
      // The counter is raised for the length of the walk and lowered after it. The clamp keeps it
      // from ending below zero.
      SpriteManager.groupUseCounts[53]++;

      // entries.size is re-read on every pass, so entries appended during the walk are visited
      // too. Values of -1 are skipped and never reach drawIfUnmarked.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.bestTime = entries.items[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Places the same four blocks as scheduleWeekBlocks. First, every live entry of list 53 is
    * shifted by -counters[0], before the first new slot is placed. Entries still in state 0 then
    * get setActorVelocityX called a second time from drawIfUnmarked.
    */
   private static void scheduleWeekBlocksSweep(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      IntList entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.bestTime = entries.items[index];
            ScriptApi.setActorVelocityX(SaveData.currentScene = metrics.getSprite(SaveData.bestTime), TimeUtils.spriteVelocityX(metrics, SaveData.bestTime) + (int)(0L - SaveData.counters[0]));
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + TimeUtils.spriteHeight(metrics, SaveData.lastTime) * 2880L / 8640L));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      // The list is fetched again after the four allocations, so the walk uses whatever
      // entryLists[53] holds now.
      entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.bestTime = entries.items[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * The body is the same as scheduleWeekBlocksSweep, including the double shift for entries in
    * state 0.
    */
   private static void scheduleWeekBlocksRepeat(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      IntList entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.bestTime = entries.items[index];
            ScriptApi.setActorVelocityX(SaveData.currentScene = metrics.getSprite(SaveData.bestTime), TimeUtils.spriteVelocityX(metrics, SaveData.bestTime) + (int)(0L - SaveData.counters[0]));
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - 86400L), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = SceneManager.spawnSprite(53, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + TimeUtils.spriteWidth(metrics, SaveData.lastTime)), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + TimeUtils.spriteHeight(metrics, SaveData.lastTime) * 2880L / 8640L));
      ScriptApi.setActorPath(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      entries = SpriteManager.entryLists[53];
      SpriteManager.groupUseCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.items[index] != -1) {
            SaveData.bestTime = entries.items[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      SpriteManager.groupUseCounts[53]--;
      if(SpriteManager.groupUseCounts[53] < 0) {
         SpriteManager.groupUseCounts[53] = 0;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Places one list 47 scene 40320 later than the parent at both start and end, then shifts it by
    * -counters[0]. A parent at 1000..5000 gives 41320..45320 before the shift.
    */
   private static void scheduleFourWeekBlock(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = SceneManager.spawnSimpleSprite(47, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + 40320L), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 40320L));
      ScriptApi.setActorVelocityX(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Adds count sprites under id. Each is placed from the parent start to the parent end plus
    * remaining ticks, then given a velocity from fixed windows and accel Y 864000. elapsed,
    * lastTime and bestTime are restored every iteration, so each sprite uses id as parent.
    */
   private static void scheduleDailyChecks(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      TimeUtils.rollTicks(23040L, 34560L);
      // The sprite count is fixed here from the 23040..34560 window. The rollTicks calls inside
      // the loop do not change how many sprites are made.
      int count = ScaleUtils.roundTicks(0L + TimeUtils.remainingTicks());

      for(int index = 0; index < count; ++index) {
         int slot = metrics.addLayer(CityFactory.create(SaveData.tileSets[40], 69, 2, 32, 33, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
         int prevElapsed = SaveData.elapsed;
         int prevLastTime = SaveData.lastTime;
         int prevBestTime = SaveData.bestTime;
         SaveData.lastTime = SaveData.elapsed;
         SaveData.elapsed = slot;
         SaveData.bestTime = slot;
         SceneManager.updateObject(slot);
         CityFactory scene = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
         int start = TimeUtils.spriteAbsX(metrics, SaveData.lastTime);
         // The offset is the parent duration minus the new sprite's duration, taken in long.
         // Durations 9000 and 3000 give 6000. It is set before the remainingTicks read that forms
         // the end. Keep each rollTicks call directly ahead of the remainingTicks read
         // that follows it.
         TimeUtils.rollTicks((long)TimeUtils.spriteHeight(metrics, SaveData.lastTime) - TimeUtils.spriteHeight(metrics, SaveData.elapsed));
         ScriptApi.setActorPosition(scene, start, (int)(0L + TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + TimeUtils.remainingTicks()));
         CityFactory current = SaveData.currentScene;
         // The upper bound grows by counters[0], and the same amount is taken off the x result.
         // With counters[0] = 500 the window is -201600..202100 and 500 is subtracted.
         TimeUtils.rollTicks(-201600L, 201600L + SaveData.counters[0]);
         int offsetX = (int)(0L + TimeUtils.remainingTicks() - SaveData.counters[0]) + 0;
         TimeUtils.rollTicks(-144000L, 43200L);
         ScriptApi.setActorVelocity(current, offsetX, (int)(0L + TimeUtils.remainingTicks()) + 0);
         ScriptApi.setActorAccelY(SaveData.currentScene, 864000);
         // A new sprite that starts too early gets a second velocity.
         if(TimeUtils.spriteAbsX(metrics, SaveData.elapsed) < (long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - TimeUtils.spriteHeight(metrics, SaveData.elapsed)) {
            CityFactory next = SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
            // The x window here and the y window below both lie wholly below zero.
            TimeUtils.rollTicks(-201600L, -86400L);
            int nextX = (int)(0L + TimeUtils.remainingTicks()) + 0;
            TimeUtils.rollTicks(-144000L, -57600L);
            ScriptApi.setActorVelocity(next, nextX, (int)(0L + TimeUtils.remainingTicks()) + 0);
         }

         SaveData.elapsed = prevElapsed;
         SaveData.lastTime = prevLastTime;
         SaveData.bestTime = prevBestTime;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void scheduleHalfWeekBlocks(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = SceneManager.spawnSimpleSprite(61, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      // Parent end 10000, parent duration 50000 and child duration 20000 give an end of 16960.
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), TimeUtils.spriteAbsX(metrics, SaveData.lastTime), (int)((long)TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + TimeUtils.spriteHeight(metrics, SaveData.lastTime) - TimeUtils.spriteHeight(metrics, SaveData.elapsed) - 23040L));
      ScriptApi.setActorVelocityX(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      // The second block spans exactly the parent's start..end before its shift.
      slot = SceneManager.spawnSprite(45, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 7, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), TimeUtils.spriteAbsX(metrics, SaveData.lastTime), TimeUtils.spriteAbsY(metrics, SaveData.lastTime));
      ScriptApi.setActorVelocityX(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void scheduleOffsetBlock(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = metrics.addLayer(CityFactory.create(SaveData.tileSets[35], 57, 5, 12, 21, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      int prevBestTime = SaveData.bestTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SaveData.bestTime = slot;
      SceneManager.updateObject(slot);
      // Start is parent start minus child span plus 2880. End is parent end plus half the parent
      // duration minus half the child duration, with each half truncated separately. Parent end
      // 100 with durations 6000 and 2000 gives 2100; durations 5761 and 1 give 2980.
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)((long)TimeUtils.spriteAbsX(metrics, SaveData.lastTime) - TimeUtils.spriteWidth(metrics, SaveData.elapsed) + 2880L), (int)(TimeUtils.spriteAbsY(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteHeight(metrics, SaveData.lastTime) / 5760L - 2880L * TimeUtils.spriteHeight(metrics, SaveData.elapsed) / 5760L));
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.bestTime = prevBestTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void drawIfUnmarked(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // Only entries still in state 0 are shifted and then marked with 2880.
      if(((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
         ScriptApi.setActorVelocityX(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), TimeUtils.spriteVelocityX(metrics, SaveData.elapsed) + (int)(0L - SaveData.counters[0]));
         SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void scheduleSixtyDayBlock(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = SceneManager.spawnSimpleSprite(60, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SceneManager.updateObject(slot);
      // Start is parent start plus half the parent span minus half the child span: start 0 with
      // spans 100 and 40 gives 30. The end is 1382400 minus the child's duration and does not
      // depend on the parent.
      ScriptApi.setActorPosition(SaveData.currentScene = metrics.getSprite(SaveData.elapsed), (int)(TimeUtils.spriteAbsX(metrics, SaveData.lastTime) + 2880L * TimeUtils.spriteWidth(metrics, SaveData.lastTime) / 5760L - 2880L * TimeUtils.spriteWidth(metrics, SaveData.elapsed) / 5760L), (int)(1382400L - TimeUtils.spriteHeight(metrics, SaveData.elapsed)));
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Writes 11520 before refreshSlot runs. Unlike grantWhiteBeltReward, no event is posted here
    * even when the state changes.
    */
   private static void markAndRefresh(int id) {
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
      refreshSlot(SaveData.elapsed);
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void grantWhiteBeltReward(int id) {
      SpriteManager metrics = MainCanvas.instance.world;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // runNamedScript runs first in the branch, so the flag stays set even if a later step throws.
      if(ScriptApi.checkScript("WhiteBelt") && !ScriptApi.queryScriptFlag("WhiteBelt")) {
         ScriptApi.runNamedScript("WhiteBelt");
         int slot = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
         int prevElapsed = SaveData.elapsed;
         int prevLastTime = SaveData.lastTime;
         SaveData.lastTime = SaveData.elapsed;
         SaveData.elapsed = slot;
         SceneManager.updateObject(slot);
         SaveData.currentScene = metrics.getSprite(SaveData.elapsed);
         ScriptApi.setAnimating(metrics, SaveData.currentScene, 30);
         int changedId = SaveData.elapsed;
         // Unboxing throws NullPointerException if the new slot has no bossStates entry.
         int previousState = ((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue();
         SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
         // previousState is read before the put. Reading it afterwards would always give 11520, so
         // the event would never fire. Event 1 is posted only when this slot's state actually
         // changes to 11520.
         if(previousState != 11520) {
            MainCanvas.instance.dispatchRoomEvent(1, changedId);
         }

         SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
         SaveData.cameraStates.put(SaveData.elapsed, new Integer(0));
         SaveData.elapsed = prevElapsed;
         SaveData.lastTime = prevLastTime;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

// Scripted slot rules. Every entry point saves the shared SaveData context it touches and restores it before returning.
    /**
     * Variant with the shortest window: sets the slot's puzzle state to 2880 and, unlike the other
     * three variants, runs the effect-4 pass over list 20 before counters[7] is set and skips the
     * applyFlagZeroState pass.
     */
    private static void applyWindowShort(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // 0xFD200 is 1036800, which is 2985984000 / 2880, so in updateStamps the first duration
        // term reduces to puzzle plus camera state while this divisor is in place.
        SaveData.counters[0] = 0xFD200;

        // The active count marks the entry list as in use while it is walked.
        { app.engine.IntList _list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.currentScene = ob.getSprite(SaveData.bestTime); ScriptApi.setAnimating(ob, SaveData.currentScene, 4); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        // Here counters[7] is set after the hide and effect passes, while the other variants set
        // it before them.
        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        // The four variants differ here: 0xB40, 0x1680, 0x21C0 and 0x2D00 are 2880, 5760, 8640 and
        // 11520. The camera state is 8640 in all of them.
        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0xB40));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        // currentScene is re-read for the slot because the list-20 effect pass above left it on
        // the last list entry.
        SaveData.currentScene = ob.getSprite(SaveData.elapsed);
        ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same steps as applyWindowShort with a puzzle state of 5760, then applyFlagZeroState for
     * every list-20 entry after the event is queued.
     */
    private static void applyWindowMedium(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x1680));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.getSprite(SaveData.elapsed);
        ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same as applyWindowMedium with a puzzle state of 8640.
     */
    private static void applyWindowLong(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.getSprite(SaveData.elapsed);
        ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same as applyWindowMedium with a puzzle state of 11520.
     */
    private static void applyWindowMax(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = SpriteManager.entryLists[51]; ++SpriteManager.groupUseCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --SpriteManager.groupUseCounts[51]; if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0; }
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x2D00));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.getSprite(SaveData.elapsed);
        ScriptApi.addTimerEvent(14, SaveData.elapsed, SaveData.currentScene.serial, 1000, true);
        { app.engine.IntList _list = SpriteManager.entryLists[20]; ++SpriteManager.groupUseCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --SpriteManager.groupUseCounts[20]; if (SpriteManager.groupUseCounts[20] < 0) SpriteManager.groupUseCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Picks a value from the 2880..8640 window and spawns one of three city variants from it. Tile
     * set 44, 45 or 46 goes with id 39, 40 or 41.
     */
    public static final void rollTimedEvent(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE = SaveData.elapsed;
        int oldSlotIdx = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // The bounds use the same units as the branch tests: 0xB40 is 2880 and 0x1680 is 5760. Any
        // other picked value takes the last branch.
        TimeUtils.rollTicks(2880L, 8640L);
        SaveData.counters[2] = TimeUtils.remainingTicks();

        if (SaveData.counters[2] == 0xB40) {
            int newSlot = ob.addLayer(
                CityFactory.create(
                    SaveData.tileSets[44],
                    39, 5, 133, 92,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    null,
                    false));

            // While the new city is updated, elapsed and bestTime point at it and lastTime holds
            // the spawning slot. All three are put back before the outer restore runs.
            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            int slotIdx = SaveData.bestTime;

            SaveData.lastTime    = SaveData.elapsed;
            SaveData.elapsed = newSlot;
            SaveData.bestTime = newSlot;
            SceneManager.updateObject(newSlot);

            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            // The timer's last argument is 1215360 minus what spriteHeight reports for the new
            // entity. For example, 15360 remaining gives 1200000.
            ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.spriteHeight(ob, SaveData.elapsed)));
            scheduleWeekBlocks(SaveData.elapsed);

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
            SaveData.bestTime = slotIdx;
        }
        else if (SaveData.counters[2] == 0x1680) {
            int newSlot = ob.addLayer(
                CityFactory.create(
                    SaveData.tileSets[45],
                    40, 5, 105, 71,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    null,
                    false));
            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            int slotIdx = SaveData.bestTime;

            SaveData.lastTime    = SaveData.elapsed;
            SaveData.elapsed = newSlot;
            SaveData.bestTime = newSlot;
            SceneManager.updateObject(newSlot);

            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.spriteHeight(ob, SaveData.elapsed)));

            scheduleWeekBlocksSweep(SaveData.elapsed);

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
            SaveData.bestTime = slotIdx;
        }
        else {
            // Reached for every picked value other than 2880 and 5760.
            int newSlot = ob.addLayer(
                CityFactory.create(
                    SaveData.tileSets[46],
                    41, 5, 146, 107,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    null,
                    false));
            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            int slotIdx = SaveData.bestTime;

            SaveData.lastTime    = SaveData.elapsed;
            SaveData.elapsed = newSlot;
            SaveData.bestTime = newSlot;
            SceneManager.updateObject(newSlot);
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.spriteHeight(ob, SaveData.elapsed)));
            scheduleWeekBlocksRepeat(SaveData.elapsed);
            SaveData.elapsed = es;
            SaveData.lastTime = ls;
            SaveData.bestTime = slotIdx;
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlotIdx;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * The slot must have Integer entries in itemStates and shopStates, and in bossStates when
     * state is 2880, or the unboxing throws. Nothing changes unless the item state is 2880 and the
     * shop state is 0.
     */
    public static final void handleStateChange(int slot, long state) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((long)((Integer)SaveData.itemStates.get(SaveData.elapsed)).intValue() == 0xB40 &&
            (long)((Integer)SaveData.shopStates.get(SaveData.elapsed)).intValue()  == 0) {

            if (state == 0xB40) {
                if ((long)((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0) {
                    SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0xB40));
                    SaveData.bossStates.put(SaveData.elapsed, new Integer(0xB40));
                    refreshFlags(SaveData.elapsed);
                    { app.engine.IntList _list = SpriteManager.entryLists[35]; ++SpriteManager.groupUseCounts[35]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.currentScene = ob.getSprite(SaveData.bestTime); ScriptApi.setActorVelocityY(SaveData.currentScene, 0 - (int)(long)((Integer)SaveData.cameraStates.get(SaveData.elapsed)).intValue()); ScriptApi.setActorAccelY(SaveData.currentScene, ((Integer)SaveData.eventStates.get(SaveData.elapsed)).intValue()); } } --SpriteManager.groupUseCounts[35]; if (SpriteManager.groupUseCounts[35] < 0) SpriteManager.groupUseCounts[35] = 0; }
                    SaveData.currentScene = ob.getSprite(SaveData.elapsed);
                    ScriptApi.addTimerEvent(7,  SaveData.elapsed, SaveData.currentScene.serial, 300, true);
                    ScriptApi.setAnimating(ob, SaveData.currentScene, 16);
                    // The stamp is taken only once. A nonzero counters[12] is never overwritten
                    // here, and checkTimeouts reads it.
                    if (SaveData.counters[12] == 0) SaveData.counters[12] = SaveData.counters[8];
                } else {
                    // The boss state was already set, so only the elapsed time is recorded and the
                    // AI state is cleared.
                    SaveData.enemyStates.put(SaveData.elapsed, new Integer(TimeUtils.stageTicks(MainCanvas.instance)));
                    SaveData.aiStates.put(SaveData.elapsed, new Integer(0));
                }
            } else {
                // Any state other than 2880 clears the puzzle and enemy states of the slot.
                SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
                SaveData.enemyStates.put(SaveData.elapsed, new Integer(0));
            }
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Spawns one type-46 sprite per 2880 step until counters[3] reaches state. For example, 8640
     * gives 3 sprites and 8641 gives 4. A state of 0 or less spawns none.
     */
    private static void advanceProgress(int slot, long state, long f) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[3] = 0;
        // counters[3] is shared state, so anything that changes it during a pass changes how many
        // passes run.
        while (SaveData.counters[3] < state) {
            SaveData.counters[3] += 0xB40;

            int newSlot = SceneManager.spawnSprite(
                    46,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    false,
                    5,
                    true);

            // spawnSprite is not handed to bestTime here, so only elapsed and lastTime are swapped
            // and restored.
            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            // The computation is done in long and left to right, so the product is divided by 2880
            // only after the multiplication. With f = 0, the n-th sprite subtracts n times its
            // remaining value from 1221120.
            ScriptApi.setActorPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.spriteHeight(ob, SaveData.elapsed) * (SaveData.counters[3] + f) / 2880L));
            scheduleHalfWeekBlocks(SaveData.elapsed);

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Spawns three type-51 sprites with boss states 2880, 5760 and 8640 and puzzle states 8640,
     * 2880 and 5760, then sets a delay on every list-51 entry.
     */
    public static final void refreshCounters(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;

        {
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true);

            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            SaveData.lastTime= SaveData.elapsed;
            SaveData.elapsed = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            ScriptApi.setActorX(SaveData.currentScene, 0);
            SaveData.bossStates.put(SaveData.elapsed, new Integer(0xB40));
            SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x21C0));

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
        }

        {
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true
            );
            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            SaveData.lastTime= SaveData.elapsed;
            SaveData.elapsed = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            // The offset is the duration minus 2880. A duration of 5760 gives 2880.
            ScriptApi.setActorX(SaveData.currentScene,  (int)(TimeUtils.spriteWidth(ob, SaveData.elapsed) -  2880L));
            SaveData.bossStates.put(SaveData.elapsed, new Integer(0x1680));
            SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0xB40));

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
        }

        {
            int newSlot = SceneManager.spawnSprite(
                    51,
                    TimeUtils.elapsedTicks(),
                    TimeUtils.currentTicks(),
                    Integer.MAX_VALUE,
                    false,
                    7,
                    true
            );

            int es = SaveData.elapsed;
            int ls = SaveData.lastTime;
            SaveData.lastTime= SaveData.elapsed;
            SaveData.elapsed = newSlot;

            SceneManager.updateObject(newSlot);
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            // Works out to twice the duration minus 5760. A duration of 5760 gives 5760, and 2880
            // gives 0.
            ScriptApi.setActorX(SaveData.currentScene,  (int) (TimeUtils.spriteWidth(ob, SaveData.elapsed) * 5760L / 2880L - 5760L));
            SaveData.bossStates.put(SaveData.elapsed, new Integer(0x21C0));
            SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x1680));

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
        }

        {
            // Runs after the three spawns, so it covers whatever list 51 holds at that point.
            app.engine.IntList _list = SpriteManager.entryLists[51];
            ++SpriteManager.groupUseCounts[51];
            for (int _i = 0; _i < _list.size; ++_i) {
                if (_list.items[_i] != -1) {
                    SaveData.bestTime = _list.items[_i];
                    SaveData.currentScene = ob.getSprite(SaveData.bestTime);
                    ScriptApi.setActorY(SaveData.currentScene, 544320);
                }
            }
            --SpriteManager.groupUseCounts[51];
            if (SpriteManager.groupUseCounts[51] < 0) SpriteManager.groupUseCounts[51] = 0;
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * counters[1] takes the slot's tick value only when its boss state equals f0. Otherwise it
     * keeps the previous stamp.
     */
    public static final void recordMatchingStamp(int slot, long f0) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((int) (long) (Integer)SaveData.bossStates.get(SaveData.elapsed) == f0) {
            SaveData.counters[1] = TimeUtils.spriteAbsX(ob, SaveData.elapsed);
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    public static final void updateStamps(int slot) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // Dispatch and the first rate update use the boss state from before it is re-rolled below.
        // The second setTierRates call then applies the new roll.
        dispatchByTier(slot, (long) (Integer)SaveData.bossStates.get(SaveData.elapsed));
        setTierRates(SaveData.elapsed, (long) (Integer)SaveData.bossStates.get(SaveData.elapsed));
        // Puzzle and camera states both take the stamp in counters[1], so the first duration term
        // is twice that stamp when counters[0] is 1036800.
        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(SaveData.counters[1]));
        TimeUtils.rollTicks(0L, 11520L);
        SaveData.bossStates.put(SaveData.elapsed, new Integer(TimeUtils.remainingTicks()));
        setTierRates(SaveData.elapsed, (long) (Integer)SaveData.bossStates.get(SaveData.elapsed));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(SaveData.counters[1]));
        SaveData.currentScene = ob.getSprite(SaveData.elapsed);
        int slotId = SaveData.elapsed;
        int slotY = SaveData.currentScene.serial;
        // The second pick is bounded by the slot's item and event states. This needs Integer
        // entries in both maps.
        TimeUtils.rollTicks((long) (Integer)SaveData.itemStates.get(SaveData.elapsed), (long) (Integer)SaveData.eventStates.get(SaveData.elapsed));
        // The first term divides by counters[0], which must be nonzero. The second term is pick *
        // 50, since 0x23280 / 0xB40 is 144000 / 2880. For example, a stamp of 1000 and a pick of
        // 2880 give 2000 + 144000 before rounding.
        int duration = ScaleUtils.roundTicks(
            (2985984000L *
                ((long) (Integer) SaveData.puzzleStates.get(SaveData.elapsed) +
                 (long) (Integer) SaveData.cameraStates.get(SaveData.elapsed))
                / SaveData.counters[0] / 0xB40) +
            (TimeUtils.remainingTicks() * 0x23280 / 0xB40)
        );

        ScriptApi.addTimerEvent(1, slotId, slotY, duration, true);
        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Effect 26 or 28 when the boss state is 2880, and 29 or 27 otherwise. In both cases the first
     * one applies when state is 2880.
     */
    public static final void pickDisplayState(int slot, long state) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList old4 = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((long)((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0xB40) {
            if (state == 0xB40) {
                SaveData.currentScene = ob.getSprite(SaveData.elapsed);
                ScriptApi.setAnimating(ob, SaveData.currentScene, 26);
            } else {
                SaveData.currentScene = ob.getSprite(SaveData.elapsed);
                ScriptApi.setAnimating(ob, SaveData.currentScene, 28);
            }
        } else if (state == 0xB40) {
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            ScriptApi.setAnimating(ob, SaveData.currentScene, 29);
        } else {
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            ScriptApi.setAnimating(ob, SaveData.currentScene, 27);
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = old4;
    }

    public static final void checkTimeouts(int slot) {
        int oldE = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;
        SaveData.elapsed = slot;
        // Equality tests, so these fire only when counters[8] is exactly 288000 or 2160000, and at
        // most one of them per call.
        if (SaveData.counters[8] ==  288000L) {
            grantNinjaFeet(SaveData.elapsed);
        } else if (SaveData.counters[8] ==  2160000L) {
            grantCantStopMe(SaveData.elapsed);
        }

        // Needs a stamp from handleStateChange (counters[12] > 0) and at least 57600 elapsed since
        // it. For example, a stamp of 100000 qualifies from 157600 on.
        if (SaveData.counters[12] > 0 &&  SaveData.counters[12] + 57600L <= SaveData.counters[8]) {
            grantGreenBelt(SaveData.elapsed);
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Runs hideIfBelow over list 89 with f8 as the limit, then either adds ticks or queues event
     * 18 for the remainder of a 2880000 span.
     */
    public static final void processTimedExpiry(int slot, long f8) {
        SpriteManager ob = MainCanvas.instance.world;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        { app.engine.IntList _list = SpriteManager.entryLists[89]; ++SpriteManager.groupUseCounts[89]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideIfBelow(SaveData.bestTime, (int) f8); } } --SpriteManager.groupUseCounts[89]; if (SpriteManager.groupUseCounts[89] < 0) SpriteManager.groupUseCounts[89] = 0; }

        // Requesting room 2 needs f8 of exactly 288000, together with either 2880000 elapsed since
        // the puzzle stamp or Settings.flags at 0.
        if (f8 == 288000L &&
            ((long) TimeUtils.stageTicks(MainCanvas.instance) - (long) (Integer)SaveData.puzzleStates.get(SaveData.elapsed) >= 2880000L || Settings.flags == 0)) {
            MainCanvas.instance.requestState(ScaleUtils.roundTicks(5760L));
        } else {
            SaveData.currentScene = ob.getSprite(SaveData.elapsed);
            // The delay is what is left of 2880000 since the puzzle stamp. For example, 1000000
            // elapsed leaves 1880000 before rounding.
            ScriptApi.addTimerEvent(18, SaveData.elapsed, SaveData.currentScene.serial, ScaleUtils.roundTicks( 2880000L - ((long) TimeUtils.stageTicks(MainCanvas.instance) - (long) (Integer)SaveData.puzzleStates.get(SaveData.elapsed))), false);
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    public static final void advanceCycle(int slot) {
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // A track state of 2880 narrows the pick to 5760..8640. Otherwise the pick ranges over
        // 2880..14400.
        if ((long)((Integer)SaveData.trackStates.get(SaveData.elapsed)).intValue() == 0xB40) {
            TimeUtils.rollTicks(5760L, 8640L);
            SaveData.counters[2] = TimeUtils.remainingTicks();
        } else {
            TimeUtils.rollTicks(2880L, 14400L);
            SaveData.counters[2] = TimeUtils.remainingTicks();
        }

        // 0x3840 is 14400, the top of the wider window. A picked value that matches no branch does
        // nothing.
        if      (SaveData.counters[2] == 0xB40) placeTimedItem(SaveData.elapsed, 0x1680);
        else if (SaveData.counters[2] == 0x1680) placeDualItems(SaveData.elapsed, 0x21C0);
        else if (SaveData.counters[2] == 0x21C0) placeTimedPair(SaveData.elapsed, 0x21C0);
        else if (SaveData.counters[2] == 0x2D00) {
            int progressSlot = SaveData.elapsed;
            TimeUtils.rollTicks(8640L, 11520L);
            // The progress target is picked from 8640..11520, which makes 3 or 4 sprites in
            // advanceProgress, and f is 0.
            advanceProgress(progressSlot, TimeUtils.remainingTicks(), 0);
        }
        else if (SaveData.counters[2] == 0x3840) grantBlueBelt(SaveData.elapsed);

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    public static final void applyIfFlagged(int slot, long f) {
        SpriteManager ob = MainCanvas.instance.world;
        int old3 = SaveData.elapsed;
        int old4 = SaveData.bestTime;
        app.engine.IntList old5 = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((int) (long) (Integer)SaveData.levelStates.get(SaveData.elapsed) == f) {
            ScriptApi.resetSprite(ob, SaveData.elapsed);
        }

        SaveData.elapsed = old3;
        SaveData.bestTime = old4;
        SaveData.currentScreen = old5;
    }

/**
 * Every method here follows one contract. It saves SaveData.elapsed, bestTime and currentScreen,
 * points elapsed at the given slot, and restores all three before returning. Nothing is in a
 * finally block, so the restore happens only on a normal return.
 */
	public static final void resetCounters(int slot) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Only counter 0 and counters 8 to 12 are written. Counters 1 to 7 and any above 12 keep
		// their values.
		SaveData.counters[0] = 0x00fd200;
		SaveData.counters[8] = 0;
		SaveData.counters[9] = 0;
		SaveData.counters[10] = 0;
		SaveData.counters[11] = 0;
		SaveData.counters[12] = 0;

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void applyToMatchingList(int slot, long value) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == value) {
			// bestTime is reused as the current entry id in the loop. Its value from before the
			// loop is restored right after unlock.
			int prevResVal = SaveData.bestTime;

			IdTable list = (IdTable) SaveData.tutorialStates.get(SaveData.elapsed);
			// The list is locked for the walk. unlock is only reached if no call in the loop
			// throws.
			list.lock();
			for (int i = 0; i < list.size(); i++) {
				if (list.isActive(i)) {
					SaveData.bestTime = list.getSlotId(i);
					int tmpSlot = SaveData.bestTime;
					SaveData.currentScene = sky.getSprite(tmpSlot);
					ScriptApi.setActorActive(SaveData.currentScene, true);
				}
			}
			list.unlock();
			SaveData.bestTime = prevResVal;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void grantYellowBelt(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// Granting is one-time: it needs the flag to exist and not yet be set. The flag is set
		// before the spawn, so any later call sees it set and skips the whole block.
		if (ScriptApi.checkScript("YellowBelt") && !ScriptApi.queryScriptFlag("YellowBelt")) {
			ScriptApi.runNamedScript("YellowBelt");

			// Spawn pattern: lastTime is set to the calling slot and elapsed to the new slot,
			// so lookups on lastTime read the parent. Both are put back before the outer
			// restore.
			int spawnSlot = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
			int prevResBestTime = SaveData.elapsed;
			int prevResPrev = SaveData.lastTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.lastTime = tmpElapsed;
			SaveData.elapsed = spawnSlot;
			SceneManager.updateObject(spawnSlot);
			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(sky, SaveData.currentScene, 10);

			int spawnedSlot = SaveData.elapsed;
			int fValueBefore = ((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue();
			SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
			// The change is reported only when the boss state really moves to 2880. A slot that
			// already held 2880 gets no notification.
			if (fValueBefore != 2880) {
				MainCanvas.instance.dispatchRoomEvent(1, spawnedSlot);
			}

			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(5760));
			SaveData.cameraStates.put(SaveData.elapsed, new Integer(0));

			SaveData.elapsed = prevResBestTime;
			SaveData.lastTime = prevResPrev;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void processSlotsMatching(int slot, long value) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// The block runs when the track state is 0 or equals value. The int is widened to long for
		// both compares.
		if ((((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == 0L) || (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == value)) {
			int prevResVal = SaveData.bestTime;

			IdTable list = (IdTable) SaveData.shopStates.get(SaveData.elapsed);
			list.lock();
			for (int i = 0; i < list.size(); i++) {
				if (list.isActive(i)) {
					SaveData.bestTime = list.getSlotId(i);
					refreshFrame(SaveData.bestTime);
				}
			}
			list.unlock();
			SaveData.bestTime = prevResVal;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void updateLevelState(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// A puzzle state of zero chooses between a level change and spawning a new entry.
		if (((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue()==0L) {
			// The level goes up by one only when the boss state is 2880 and flags[1] is clear.
			// Otherwise flags[1] is cleared and the level is reset.
			if ((((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue()==2880L) && (SaveData.flags[1]==0L)) {
				OpCode.OP_nop = 2880;
				int myNewLevel = MainCanvas.instance.currentRoom + 1;
				MainCanvas.instance.requestState(myNewLevel);
			} else {
				SaveData.flags[1] = 0;
				MainCanvas.instance.requestState(ScaleUtils.roundTicks(14400L));
			}
		} else {
			int prevResOrigin = sky.addLayer(CityFactory.create(SaveData.tileSets[43], 71, 7, 464, 453, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
			int prevResWithSprite = SaveData.elapsed;
			int tmpRes048 = SaveData.lastTime;
			int tmpRes049 = SaveData.bestTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.lastTime = tmpElapsed;
			SaveData.elapsed = prevResOrigin;
			// bestTime must hold the new entry before getCollider(bestTime) loads its frame links.
			SaveData.bestTime = prevResOrigin;
			sky.getCollider(SaveData.bestTime).loadFrameLinks(SaveData.spriteSets[10]);

			SceneManager.updateObject(prevResOrigin);

			SaveData.elapsed = prevResWithSprite;
			SaveData.lastTime = tmpRes048;
			SaveData.bestTime = tmpRes049;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void scheduleUpkeep(int slot, long value) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		if (((Integer) SaveData.levelStates.get(SaveData.elapsed)).intValue() == value) {
			int tmpRes039 = sky.addLayer(CityFactory.create(SaveData.tileSets[0], 126, 2, 391, 91, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
			int prevResSpawnSlot = SaveData.elapsed;
			int tmpRes041 = SaveData.lastTime;
			int tmpRes042 = SaveData.bestTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.lastTime = tmpElapsed;
			SaveData.elapsed = tmpRes039;
			SaveData.bestTime = tmpRes039;
			SceneManager.updateObject(tmpRes039);

			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setActorPosition(SaveData.currentScene, TimeUtils.spriteAbsX(sky, SaveData.lastTime), TimeUtils.spriteAbsY(sky, SaveData.lastTime));
			// Width is read from the parent, with 2880 added, before the cast to int.
			ScriptApi.setSpriteFrame(sky, SaveData.currentScene, (int) (TimeUtils.spriteOrientation(sky, SaveData.lastTime) + 2880L), true);
			// The new entry inherits the parent's level state, read through lastTime while
			// that still holds the parent slot.
			SaveData.levelStates.put(SaveData.elapsed, new Integer(((Integer) SaveData.levelStates.get(SaveData.lastTime)).intValue()));

			SaveData.elapsed = prevResSpawnSlot;
			SaveData.lastTime = tmpRes041;
			SaveData.bestTime = tmpRes042;

			// elapsed is back on the original slot here, so the parent scene is refreshed, not the
			// spawned one.
			ScriptApi.resetSprite(sky, SaveData.elapsed);
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void markBase(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		if (0L==2880L) {
			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(sky, SaveData.currentScene, 3);
		} else {
			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(sky, SaveData.currentScene, 14);
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void setTierCost(int slot, long value) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// Each branch is an exact match on value, for example 2880 -> 17280 and 43200 -> 1117440.
		// Any value not listed leaves puzzleStates unchanged.
		if (value==2880L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(17280));
		}
		if (value==5760L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(28800));
		}
		if (value==8640L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(74880));
		}
		if (value==11520L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(132480));
		}
		if (value==14400L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(213120));
		}
		if (value==17280L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(316800));
		}
		if (value==20160L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(432000));
		}
		if (value==23040L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(558720));
		}
		if (value==25920L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(679680));
		}
		if (value==28800L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(800640));
		}
		if (value==31680L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(910080));
		}
		if (value==34560L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(1002240));
		}
		if (value==37440L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(1065600));
		}
		if (value==40320L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(1105920));
		}
		if (value==43200L) {
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(1117440));
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void refreshTimers(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// scratch is set to 2880 in both branches. The scene walks only run when the boss
		// state is not 2880.
		if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue()==2880L) {
			SaveData.scratch.put(SaveData.elapsed, new Integer(2880));
		} else {
			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(sky, SaveData.currentScene, 8);

			SaveData.scratch.put(SaveData.elapsed, new Integer(2880));

			// the active count guards the list while it is walked; -1 marks a free entry
			IntList iList002 = SpriteManager.entryLists[0];
			// The count is raised around the walk and floored at zero afterwards, so an unbalanced
			// decrement cannot leave it negative.
			SpriteManager.groupUseCounts[0]++;
			for (int i = 0; i < iList002.size; i++) {
				if (iList002.items[i] == -1) { continue; }
				// bestTime is overwritten for each entry and is only put back by the final
				// restore.
				SaveData.bestTime = iList002.items[i];

				SaveData.currentScene = sky.getSprite(SaveData.bestTime);
				ScriptApi.setActorPosition(SaveData.currentScene, 0, 0);
			}
			SpriteManager.groupUseCounts[0]--;
			if (SpriteManager.groupUseCounts[0] < 0) { SpriteManager.groupUseCounts[0] = 0; }
			SaveData.counters[11] = (int) Clamp.clamp(SaveData.counters[11] + 2880L, 14400L);
			IntList iList003 = SpriteManager.entryLists[62];
			SpriteManager.groupUseCounts[62]++;
			for (int i = 0; i < iList003.size; i++) {
				if (iList003.items[i] == -1) { continue; }
				SaveData.bestTime = iList003.items[i];

				stepStage(SaveData.bestTime);
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) { SpriteManager.groupUseCounts[62] = 0; }
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void placeTimedItem(int slot, long value) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[2] = (int) value;

		int slot026a = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		int prevResV251 = SaveData.elapsed;
		int prevResV252 = SaveData.lastTime;

		int tmpValue = SaveData.elapsed;
		SaveData.lastTime = tmpValue;

		SaveData.elapsed = slot026a;

		SceneManager.updateObject(slot026a);

		SaveData.currentScene = sky.getSprite(SaveData.elapsed);
		// The cast to long comes before the multiply, so counters[5] * counters[2] cannot overflow
		// int. Example: counters[5]=2880 and counters[2]=5760 give y = 1221120 - 5760 - depth.
		ScriptApi.setActorPosition(SaveData.currentScene, 2292480,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));

		scheduleFourWeekBlock(SaveData.elapsed);

		SaveData.elapsed = prevResV251;
		SaveData.lastTime = prevResV252;

		// This runs after the spawn context is restored, so it acts on the original slot and not
		// the new entry.
		advanceProgress(SaveData.elapsed, SaveData.counters[2], 0L);

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void refreshFlags(int slot) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// First every entry in list 36 is hidden, then the list 52 entries are shown.
		IntList iList004 = SpriteManager.entryLists[36];
		SpriteManager.groupUseCounts[36]++;
		for (int i = 0; i < iList004.size; i++) {
			if (iList004.items[i] == -1) { continue; }
			SaveData.bestTime = iList004.items[i];

			SaveData.currentScene = sky.getSprite(SaveData.bestTime);
			ScriptApi.setActorActive(SaveData.currentScene, false);
		}
		SpriteManager.groupUseCounts[36]--;
		if (SpriteManager.groupUseCounts[36] < 0) { SpriteManager.groupUseCounts[36] = 0; }

		IntList iList005 = SpriteManager.entryLists[52];
		SpriteManager.groupUseCounts[52]++;
		for (int i = 0; i < iList005.size; i++) {
			if (iList005.items[i] == -1) { continue; }
			SaveData.bestTime = iList005.items[i];

			SaveData.currentScene = sky.getSprite(SaveData.bestTime);
			ScriptApi.setActorActive(SaveData.currentScene, true);
			// Positions come from the slot in elapsed, not from the entry. Every shown entry gets
			// the same offset from that slot.
			int tmpRes022b = (int) (TimeUtils.spriteAbsX(sky, SaveData.elapsed) + 46080L);
			int tmpRes023 = (int) (TimeUtils.spriteAbsY(sky, SaveData.elapsed) + 31680L);
			ScriptApi.setActorPosition(SaveData.currentScene, tmpRes022b, tmpRes023);
		}
		SpriteManager.groupUseCounts[52]--;
		if (SpriteManager.groupUseCounts[52] < 0) { SpriteManager.groupUseCounts[52] = 0; }
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}


	private static void placeDualItems(int slot, long value) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[2] = (int) value;

		// Unlike placeTimedItem, progress is advanced before the two entries are spawned.
		advanceProgress(SaveData.elapsed, SaveData.counters[2], 0L);

		int slot026c = SceneManager.spawnSprite(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		int prevResV251 = SaveData.elapsed;
		int prevResV252 = SaveData.lastTime;

		int tmpValue = SaveData.elapsed;
		SaveData.lastTime = tmpValue;

		SaveData.elapsed = slot026c;

		SceneManager.updateObject(slot026c);

		SaveData.currentScene = sky.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, 2355840,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.spriteHeight(sky, SaveData.elapsed)));
		SaveData.elapsed = prevResV251;
		SaveData.lastTime = prevResV252;

		int slot026d = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		prevResV251 = SaveData.elapsed;
		prevResV252 = SaveData.lastTime;

		tmpValue = SaveData.elapsed;
		SaveData.lastTime = tmpValue;

		SaveData.elapsed = slot026d;

		SceneManager.updateObject(slot026d);

		SaveData.currentScene = sky.getSprite(SaveData.elapsed);
		// The int-by-long product is done in long. Example: counters[5]=2880 and counters[2]=2880
		// give 1221120 - 5760 - counters[6].
		ScriptApi.setActorPosition(SaveData.currentScene, 2304000,
			(int) (1221120L - SaveData.counters[5] * (SaveData.counters[2] + 2880L) / 2880L - SaveData.counters[6]));

		scheduleHalfWeekBlocks(SaveData.elapsed);

		SaveData.elapsed = prevResV251;
		SaveData.lastTime = prevResV252;

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void refreshPalette(int slot) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// Same hide-then-show order as refreshFlags, but using list 68 and offsets of 51840 and
		// 46080.
		IntList iList004 = SpriteManager.entryLists[36];
		SpriteManager.groupUseCounts[36]++;
		for (int i = 0; i < iList004.size; i++) {
			if (iList004.items[i] == -1) { continue; }
			SaveData.bestTime = iList004.items[i];

			SaveData.currentScene = sky.getSprite(SaveData.bestTime);
			ScriptApi.setActorActive(SaveData.currentScene, false);
		}
		SpriteManager.groupUseCounts[36]--;
		if (SpriteManager.groupUseCounts[36] < 0) { SpriteManager.groupUseCounts[36] = 0; }

		IntList iList005 = SpriteManager.entryLists[68];
		SpriteManager.groupUseCounts[68]++;
		for (int i = 0; i < iList005.size; i++) {
			if (iList005.items[i] == -1) { continue; }
			SaveData.bestTime = iList005.items[i];

			SaveData.currentScene = sky.getSprite(SaveData.bestTime);
			ScriptApi.setActorActive(SaveData.currentScene, true);
			int tmpRes022b = (int) (TimeUtils.spriteAbsX(sky, SaveData.elapsed) + 51840L);
			int tmpRes023 = (int) (TimeUtils.spriteAbsY(sky, SaveData.elapsed) + 46080L);
			ScriptApi.setActorPosition(SaveData.currentScene, tmpRes022b, tmpRes023);
		}
		SpriteManager.groupUseCounts[68]--;
		if (SpriteManager.groupUseCounts[68] < 0) { SpriteManager.groupUseCounts[68] = 0; }
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void placeTimedPair(int slot, long value) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[2] = (int) value;
		// counters[4] keeps a copy of value, so the later size computation does not depend on
		// counters[2] staying unchanged.
		SaveData.counters[4] = SaveData.counters[2];

		advanceProgress(SaveData.elapsed, SaveData.counters[2], 0L);

		int targetSlot = SaveData.elapsed;
		// The window must be set before remainingTicks() is read below.
		TimeUtils.rollTicks(2880L, 5760L);
		// Example: counters[4]=2880 and counters[5]=5760 give (11520 * 5760) / 2880 = 23040 as the
		// third argument.
		advanceProgress(targetSlot, (int) (TimeUtils.remainingTicks() + 0L),
			(int) ((SaveData.counters[4] + 8640L) * SaveData.counters[5] / 2880L));

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void scaleCosts(int slot) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		SaveData.cameraStates.put(SaveData.elapsed, new Integer((int) (((Integer) SaveData.cameraStates.get(SaveData.elapsed)).intValue() * Clamp.limit(8709120L) / 2880L)));
		// Integer division truncates: 2880 becomes 3024 and 10000 becomes 10500. The result is
		// cast back to int.
		SaveData.eventStates.put(SaveData.elapsed, new Integer((int) (((Integer) SaveData.eventStates.get(SaveData.elapsed)).intValue() * 3024L / 2880L)));

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void dispatchByTier(int slot, long value) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// A value that matches none of these branches does nothing. For 11520 the target depends
		// on the track state.
		if (value==0L) {
			updateDayStage(SaveData.elapsed);
		} else if (value==2880L) {
			updateMorningStage(SaveData.elapsed);
		} else if (value==5760L) {
			updateAfternoonStage(SaveData.elapsed);
		} else if (value==8640L) {
			advanceCycle(SaveData.elapsed);
		} else if (value==11520L) {
			if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue()==2880L) {
				updateAfternoonStage(SaveData.elapsed);
			} else {
				updateWeekStage(SaveData.elapsed);
			}
		}
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void resetLayout(int slot) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// The stage is shown before the daily checks are scheduled, and the slot is refreshed
		// last.
		ScriptApi.sendCommand(4, 43, 0, false);
		scheduleDailyChecks(SaveData.elapsed);
		ScriptApi.resetSprite(sky, SaveData.elapsed);
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void setTierRates(int slot, long value) {
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// An exact match only, for example 0 -> 864000 and 11520 -> 4608000. Any other value
		// leaves counters[1] as it was.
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
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}


	public static final void placeLinkedPair(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		int prevResOrigin = sky.addLayer(CityFactory.create(SaveData.tileSets[38], 49, 5, 96, 96, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
		int prevResWithSprite = SaveData.elapsed;
		int tmpRes048 = SaveData.lastTime;
		int tmpRes049 = SaveData.bestTime;
		int tmpElapsed = SaveData.elapsed;
		SaveData.lastTime = tmpElapsed;
		SaveData.elapsed = prevResOrigin;
		SaveData.bestTime = prevResOrigin;
		SaveData.currentScene = sky.getSprite(SaveData.elapsed);

		int tmpRes038v4 = (int) (TimeUtils.spriteAbsX(sky, SaveData.lastTime) + 288000L);
		// Parent y plus parent depth, minus own depth, lines up the two depth edges before the
		// 72000 shift.
		int tmpRes0386 = (int) ((long) TimeUtils.spriteAbsY(sky, SaveData.lastTime) + TimeUtils.spriteHeight(sky, SaveData.lastTime) - TimeUtils.spriteHeight(sky, SaveData.elapsed) - 72000L);
		ScriptApi.setActorPosition(SaveData.currentScene, tmpRes038v4, tmpRes0386);
		SaveData.elapsed = prevResWithSprite;
		SaveData.lastTime = tmpRes048;
		SaveData.bestTime = tmpRes049;
		// This insert runs after elapsed was restored, so the second entry also gets the original
		// slot as its parent.
		int prevResOrigin2 = sky.addLayer(CityFactory.create(SaveData.tileSets[39], 50, 5, 96, 96, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
		int prevResWithSprite2 = SaveData.elapsed;
		int tmpRes063 = SaveData.lastTime;
		int tmpRes064 = SaveData.bestTime;
		int tmpElapsed2 = SaveData.elapsed;
		SaveData.lastTime = tmpElapsed2;
		SaveData.elapsed = prevResOrigin2;
		SaveData.bestTime = prevResOrigin2;
		SaveData.currentScene = sky.getSprite(SaveData.elapsed);

		// The second entry is placed from the parent's far edge. Parent x plus parent height,
		// minus its own height, minus 288000 mirrors the first entry's +288000 offset.
		int tmpRes071v4 = (int) ((long) TimeUtils.spriteAbsX(sky, SaveData.lastTime) + TimeUtils.spriteWidth(sky, SaveData.lastTime) - TimeUtils.spriteWidth(sky, SaveData.elapsed) - 288000L);
		int tmpRes075 = (int) ((long) TimeUtils.spriteAbsY(sky, SaveData.lastTime) + TimeUtils.spriteHeight(sky, SaveData.lastTime) - TimeUtils.spriteHeight(sky, SaveData.elapsed) - 72000L);
		ScriptApi.setActorPosition(SaveData.currentScene, tmpRes071v4, tmpRes075);
		SaveData.elapsed = prevResWithSprite2;
		SaveData.lastTime = tmpRes063;
		SaveData.bestTime = tmpRes064;
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void hideIfBelow(int slot, long value) {
		SpriteManager sky = MainCanvas.instance.world;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		int tmpRes022 = ((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue();
		// The scene is made visible when the boss state is at most value. Otherwise visibility is
		// left untouched.
		if (tmpRes022<=value) {
			SaveData.currentScene = sky.getSprite(SaveData.elapsed);
			ScriptApi.setActorActive(SaveData.currentScene, true);
		}
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void hideSlot(int slot) {
		SpriteManager sky = MainCanvas.instance.world;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.currentScene = sky.getSprite(SaveData.elapsed);

		// Only the horizontal velocity is changed. Visibility is not touched.
		ScriptApi.setActorVelocityX(SaveData.currentScene, -288000);
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

// This file shows the final part of the SlotScheduler class: scheduling windows, timed state
// changes and slot layouts. Members it uses that are declared in the other parts:
//   private static void startRound(int slot)
//   private static void startLongRound(int slot)
//   private static void markAndRefresh(int slot)
//   private static void scheduleHalfWeekBlocks(int slot)
//   private static void scheduleOffsetBlock(int slot)
//   private static void loadLevelCounter(int slot)
//   private static void grantWhiteBeltReward(int slot)
//   private static void applyWindowShort(int slot)
//   private static void applyWindowMedium(int slot)
//   private static void applyWindowLong(int slot)
//   private static void applyWindowMax(int slot)
	// Creates a row of type-97 entries across the slot's width; with tips == 5760 every active
	// type-97 entry is then sent event 31.
	private static void scheduleWindow(int slot, long tips) {
		SpriteManager map = MainCanvas.instance.world;
		// Every method here saves elapsed, bestTime and currentScreen first and restores them
		// last. Callers walk entry lists and call into one another, and rely on those globals
		// being unchanged afterwards. currentScene is not saved; lastTime is restored around each
		// creation block instead.
		int saveElapsed;
		saveElapsed = SaveData.elapsed;
		int saveSlot;
		saveSlot = SaveData.bestTime;
		IntList returnScreen = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(97, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 2, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		// With lastTime holding the caller's slot and elapsed the new entry, this stores into the
		// caller's slot a value computed from the new entry's width. Swapping those two
		// assignments would key it to the wrong slot. The division truncates, snaps down to a
		// multiple of 2880 and adds 2880, so the result is never below 2880. Width 2304000 gives
		// 2880 and then 5760; width 1000000 gives 6635 and then 5760 + 2880 = 8640; width 3000000
		// gives 2211 and then 2880. A width of 0 throws ArithmeticException.
		SaveData.bossStates.put(SaveData.lastTime,
				new Integer((int) (6635520000L
						/ TimeUtils.spriteWidth(map, SaveData.elapsed) / 2880L * 2880L + 2880L)));
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, 0, 0);
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		// The caller slot's puzzleStates is the loop's running step. It starts at 2880 and grows
		// by 2880 for each entry created.
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
		int numActiveTexts;
		// This is read after elapsed is restored, so it is the caller slot's value just stored
		// above, less the 2880 base.
		numActiveTexts = ScaleUtils.roundTicks(((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() - 2880L);
		for (int actSlot = 0; actSlot < numActiveTexts; ++actSlot) {
			int nextSlot;
			nextSlot = SceneManager.spawnSprite(97, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 2, true);
			int elapsedBeforeNext;
			elapsedBeforeNext = SaveData.elapsed;
			int lastBeforeNext;
			lastBeforeNext = SaveData.lastTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = nextSlot;
			SaveData.currentScene = map.getSprite(SaveData.elapsed);
			// x is (width - 2880) times puzzleStates / 2880, read from the caller slot through
			// lastTime, with the width taken from the new entry. With width 100000 the loop
			// entries land at 97120, then 194240, after the first entry at 0.
			ScriptApi.setActorPosition(SaveData.currentScene, (int) ((TimeUtils.spriteWidth(map, SaveData.elapsed) - 2880L)
					* ((Integer) SaveData.puzzleStates.get(SaveData.lastTime)).intValue() / 2880L), 0);
			SaveData.elapsed = elapsedBeforeNext;
			SaveData.lastTime = lastBeforeNext;
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(
					((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue() + 2880));
		}
		if (tips == 5760L) {
			IntList active;
			active = SpriteManager.entryLists[97];
			// Every walk of entryLists[n] raises groupUseCounts[n] before and lowers it after,
			// clamped at zero, and skips slots holding -1. Keep the pair together when editing any
			// walk.
			SpriteManager.groupUseCounts[97]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					// bestTime is overwritten for each entry and only restored at the end of the
					// method.
					SaveData.bestTime = active.items[i];
					SaveData.currentScene = map.getSprite(SaveData.bestTime);
					ScriptApi.setAnimating(map, SaveData.currentScene, 31);
				}
			}
			SpriteManager.groupUseCounts[97]--;
			if (SpriteManager.groupUseCounts[97] < 0) {
				SpriteManager.groupUseCounts[97] = 0;
			}
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = returnScreen;
	}

	public static final void refreshSlot(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.rotateActor(SaveData.currentScene, 0);
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Raises the slot's track value to max if it is currently lower.
	private static void extendSlotTimer(int slot, long max) {
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		// The comparison is done as long and the store as int, so a max outside the int range is
		// narrowed on store. With 5760 stored, max 8640 stores 8640 and max 2880 leaves 5760.
		if (max > ((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue()) {
			SaveData.trackStates.put(SaveData.elapsed, new Integer((int) max));
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Acts only when the slot's puzzleStates and cameraStates are both 2880. bossStates then picks
	 * what every type-31 entry gets: 0 short, 2880 medium, 5760 long, 8640 max, 11520 extra, 14400
	 * final. At 17280 a delay is set instead, and any other value does nothing.
	 */
	public static final void advanceState(int slot) {
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		if (((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue() == 2880L) {
			if (((Integer) SaveData.cameraStates.get(SaveData.elapsed)).intValue() == 2880L) {
				if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowShort(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					// Clearing puzzleStates closes the 2880 guard above, so repeated calls do
					// nothing until it is 2880 again. Event 10 is posted only if the stored value
					// actually changed.
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 2880L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowMedium(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 5760L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowLong(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 8640L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowMax(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 11520L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							startRound(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 14400L) {
					IntList active;
					active = SpriteManager.entryLists[31];
					SpriteManager.groupUseCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							startLongRound(SaveData.bestTime);
						}
					}
					SpriteManager.groupUseCounts[31]--;
					if (SpriteManager.groupUseCounts[31] < 0) {
						SpriteManager.groupUseCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 17280L) {
					// Only this stage leaves puzzleStates at 2880, so every later call sets the
					// room request again.
					MainCanvas.instance.requestState(ScaleUtils.roundTicks(8640L));
				}
			}
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Marks every type-31 entry, then moves the slot one stage along bossStates: 0, 2880, 5760,
	 * 8640, 11520, 14400, showing frames 15, 17, 19, 21 and 22. Any other value, including 14400
	 * and 17280, becomes 17280 with frame 23. That branch grants the reward to every type-31 entry
	 * again on each such call.
	 */
	public static final void stepStage(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		IntList active;
		active = SpriteManager.entryLists[31];
		SpriteManager.groupUseCounts[31]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.bestTime = active.items[i];
				markAndRefresh(SaveData.bestTime);
			}
		}
		SpriteManager.groupUseCounts[31]--;
		if (SpriteManager.groupUseCounts[31] < 0) {
			SpriteManager.groupUseCounts[31] = 0;
		}
		// This check runs before the stage ladder below, so the build happens on the call that
		// finds 14400, the same call that moves it to 17280.
		if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 14400L
				&& SaveData.counters[1] == 0L) {
			int created;
			created = map.addLayer(CityFactory.create(SaveData.tileSets[31], 63, 25, 412, 263, TimeUtils.elapsedTicks(), (TimeUtils.currentTicks()),
					Integer.MAX_VALUE, SaveData.objectSets[2], false));
			int elapsedBefore;
			elapsedBefore = SaveData.elapsed;
			int lastBefore;
			lastBefore = SaveData.lastTime;
			int slotBefore;
			slotBefore = SaveData.bestTime;
			SaveData.lastTime = SaveData.elapsed;
			// The created entry is both bestTime and elapsed while its sprites and activation are
			// applied. All three globals are restored after.
			SaveData.bestTime = created;
			SaveData.elapsed = SaveData.bestTime;
			map.getCollider(SaveData.elapsed).loadFrameLinks(SaveData.spriteSets[4]);
			SceneManager.updateObject(SaveData.elapsed);
			SaveData.elapsed = elapsedBefore;
			SaveData.lastTime = lastBefore;
			SaveData.bestTime = slotBefore;
		} else {
			int savePuzzle;
			savePuzzle = SaveData.elapsed;
			int saveW;
			saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
			// Event 10 is posted only when the value was not already 2880.
			if (saveW != 2880) {
				MainCanvas.instance.dispatchRoomEvent(10, savePuzzle);
			}
		}
		// This is set on every call, so the build branch runs at most once until counters[1] is 0
		// again.
		SaveData.counters[1] = -2880;
		if (2880L == 2880L) {
			if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[15]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 2880L) {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[17]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 5760L) {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[19]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(8640));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 8640L) {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[21]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 11520L) {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[22]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(14400));
			} else {
				map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[23]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(17280));
				IntList active2;
				active2 = SpriteManager.entryLists[31];
				SpriteManager.groupUseCounts[31]++;
				for (int i = 0; i < active2.size; i++) {
					if (active2.items[i] != -1) {
						SaveData.bestTime = active2.items[i];
						grantWhiteBeltReward(SaveData.bestTime);
					}
				}
				SpriteManager.groupUseCounts[31]--;
				if (SpriteManager.groupUseCounts[31] < 0) {
					SpriteManager.groupUseCounts[31] = 0;
				}
			}
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * With itemStates at 2880, every type-62 entry is completed. Otherwise every type-31 entry
	 * gets eventStates 2880 first, and only then is each type-62 entry stepped.
	 */
	public static final void updateSlot(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		if (((Integer) SaveData.itemStates.get(SaveData.elapsed)).intValue() == 2880L) {
			IntList active;
			active = SpriteManager.entryLists[62];
			SpriteManager.groupUseCounts[62]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					SaveData.bestTime = active.items[i];
					loadLevelCounter(SaveData.bestTime);
				}
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) {
				SpriteManager.groupUseCounts[62] = 0;
			}
		} else {
			IntList active3;
			active3 = SpriteManager.entryLists[31];
			SpriteManager.groupUseCounts[31]++;
			for (int i = 0; i < active3.size; i++) {
				if (active3.items[i] != -1) {
					SaveData.bestTime = active3.items[i];
					SaveData.eventStates.put(SaveData.bestTime, new Integer(2880));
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
					SaveData.bestTime = active4.items[i];
					stepStage(SaveData.bestTime);
				}
			}
			SpriteManager.groupUseCounts[62]--;
			if (SpriteManager.groupUseCounts[62] < 0) {
				SpriteManager.groupUseCounts[62] = 0;
			}
		}
		// Uses elapsed as the slot, which holds because stepStage restores elapsed before
		// returning.
		ScriptApi.resetSprite(map, SaveData.elapsed);
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Shows frame 27, puts the slot back at stage 0 (the start of the stepStage ladder) and sends
	 * event 27.
	 */
	public static final void markSlotDone(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		if (2880L == 2880L) {
			map.getCollider(SaveData.elapsed).setLabel(0, platforms.text.Engine.texts[27]);
			SaveData.bossStates.put(SaveData.elapsed, new Integer(0));
			SaveData.currentScene = map.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(map, SaveData.currentScene, 27);
		} else {
			SaveData.currentScene = map.getSprite(SaveData.elapsed);
			ScriptApi.setAnimating(map, SaveData.currentScene, 26);
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Zeroes counters 0, 8 and 9 and sets counters[10] to 2880, the same step size the stage
	 * values use.
	 */
	public static final void resetCounters2(int slot) {
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		SaveData.counters[0] = 0;
		SaveData.counters[8] = 0;
		SaveData.counters[9] = 0;
		SaveData.counters[10] = 2880;
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Creates three type-51 entries side by side, then moves every active type-51 entry to the same height.
	public static final void layoutThreeSlots(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(51, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorX(SaveData.currentScene, 0);
		// In creation order the three entries get bossStates 2880, 5760, 8640 and puzzleStates
		// 8640, 2880, 5760.
		SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(51, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		// Each x uses the width of the entry being placed. The second goes at width - 2880 and the
		// third at 2 * width - 5760, twice that step. Width 100000 gives 97120 and 194240.
		ScriptApi.setActorX(SaveData.currentScene, (int) (TimeUtils.spriteWidth(map, SaveData.elapsed) - 2880L));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		int thirdSlot;
		thirdSlot = SceneManager.spawnSprite(51, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeThird;
		elapsedBeforeThird = SaveData.elapsed;
		int lastBeforeThird;
		lastBeforeThird = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorX(SaveData.currentScene, (int) (TimeUtils.spriteWidth(map, SaveData.elapsed) * 5760L / 2880L - 5760L));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(5760));
		SaveData.elapsed = elapsedBeforeThird;
		SaveData.lastTime = lastBeforeThird;
		IntList active;
		active = SpriteManager.entryLists[51];
		SpriteManager.groupUseCounts[51]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.bestTime = active.items[i];
				SaveData.currentScene = map.getSprite(SaveData.bestTime);
				// Applies to every active type-51 entry, including ones that existed before this
				// call.
				ScriptApi.setActorY(SaveData.currentScene, 544320);
			}
		}
		SpriteManager.groupUseCounts[51]--;
		if (SpriteManager.groupUseCounts[51] < 0) {
			SpriteManager.groupUseCounts[51] = 0;
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Creates two type-46 entries; the first is placed higher by twice its height.
	public static final void layoutTwoSlots(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(46,
				(TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				2304000, (int) (1221120L
						- TimeUtils.spriteHeight(map, SaveData.elapsed) * 5760L / 2880L));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		scheduleOffsetBlock(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(46, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()),
				Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, 2304000,
				(int) (1221120L - TimeUtils.spriteHeight(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Creates three columns of a type-43 and a type-46 entry, each column shifted right by counters[5].
	public static final void layoutSlots(int slot) {
		SpriteManager map = MainCanvas.instance.world;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = SceneManager.spawnSprite(43, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		// A type-43 sits 51840 right of the type-46 in the same column and rests on 1221120. Its
		// partner type-46 is lifted further by counters[6].
		ScriptApi.setActorPosition(SaveData.currentScene, 2355840,
				(int) (1221120L - TimeUtils.spriteHeight(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = SceneManager.spawnSprite(46, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, 2304000,
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		int thirdSlot;
		thirdSlot = SceneManager.spawnSprite(46, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeThird;
		elapsedBeforeThird = SaveData.elapsed;
		int lastBeforeThird;
		lastBeforeThird = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeThird;
		SaveData.lastTime = lastBeforeThird;
		int fourthSlot;
		fourthSlot = SceneManager.spawnSprite(43, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFourth;
		elapsedBeforeFourth = SaveData.elapsed;
		int lastBeforeFourth;
		lastBeforeFourth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fourthSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene, (int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.spriteHeight(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeFourth;
		SaveData.lastTime = lastBeforeFourth;
		int fifthSlot;
		fifthSlot = SceneManager.spawnSprite(46, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFifth;
		elapsedBeforeFifth = SaveData.elapsed;
		int lastBeforeFifth;
		lastBeforeFifth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fifthSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		// Column k (0, 1, 2) adds k * counters[5] to x; "* 5760L / 2880L" doubles it. With
		// counters[5] = 100000 the type-46 x values are 2304000, 2404000, 2504000. Positions are
		// narrowed to int after the sum.
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.spriteHeight(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeFifth;
		SaveData.lastTime = lastBeforeFifth;
		int sixthSlot;
		sixthSlot = SceneManager.spawnSprite(43, (TimeUtils.elapsedTicks()), (TimeUtils.currentTicks()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSixth;
		elapsedBeforeSixth = SaveData.elapsed;
		int lastBeforeSixth;
		lastBeforeSixth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sixthSlot;
		SceneManager.updateObject(SaveData.elapsed);
		SaveData.currentScene = map.getSprite(SaveData.elapsed);
		ScriptApi.setActorPosition(SaveData.currentScene,
				(int) (2355840L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - TimeUtils.spriteHeight(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeSixth;
		SaveData.lastTime = lastBeforeSixth;
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

    // =========================================================================
    //  HANDLERS THAT CALLERS NAME BUT NO PART DECLARED
    //  Written for their callers; each keeps the same save and restore of
    //  SaveData.elapsed, SaveData.bestTime and SaveData.currentScreen.
    // =========================================================================

    // -------------------------------------------------------------------------
    //  A type-126 entry (MainCanvas, event 2) hands its level state to every
    //  type-119 entry, whose only state is levelStates.
    // -------------------------------------------------------------------------
    public static final void assignValue(int slot, long value) {
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slot;
        SaveData.levelStates.put(SaveData.elapsed, new Integer((int) value));
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    // -------------------------------------------------------------------------
    //  The grant for advanceCycle's top pick (14400), written after the other
    //  belt grants: once, if the flag exists and is not yet set, it spawns a
    //  type-120 entry and gives it a frame and its states. The frame (13) and
    //  the boss state (14400) are the next free values after the other grants;
    //  the values of the lost original are not known.
    // -------------------------------------------------------------------------
    private static void grantBlueBelt(int slot) {
        SpriteManager sky = MainCanvas.instance.world;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slot;
        if (ScriptApi.checkScript("BlueBelt") && !ScriptApi.queryScriptFlag("BlueBelt")) {
            ScriptApi.runNamedScript("BlueBelt");
            int created = SceneManager.spawnSprite(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
            int prevElapsed = SaveData.elapsed;
            int prevLast = SaveData.lastTime;
            SaveData.lastTime = SaveData.elapsed;
            SaveData.elapsed = created;
            SceneManager.updateObject(created);
            SaveData.currentScene = sky.getSprite(SaveData.elapsed);
            ScriptApi.setAnimating(sky, SaveData.currentScene, 13);
            int oldState = ((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue();
            SaveData.bossStates.put(SaveData.elapsed, new Integer(14400));
            if (oldState != 14400) {
                MainCanvas.instance.dispatchRoomEvent(1, SaveData.elapsed);
            }
            SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
            SaveData.cameraStates.put(SaveData.elapsed, new Integer(0));
            SaveData.elapsed = prevElapsed;
            SaveData.lastTime = prevLast;
        }
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }
}
