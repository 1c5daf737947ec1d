package app.schedule;

import app.engine.CityFactory;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

// Scripted slot rules. Every entry point saves the shared SaveData context it touches and restores it before returning.
public final class SlotScheduler {
    private GlyphMetrics holder;
    private GlyphEntry clock;
    /**
     * Variant with the shortest window: sets the slot's puzzle state to 2880 and, unlike the other
     * three variants, runs the effect-4 pass over list 20 before counters[7] is set and skips the
     * applyFlagZeroState pass.
     */
    private static void applyWindowShort(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // 0xFD200 is 1036800, which is 2985984000 / 2880, so in updateStamps the first duration
        // term reduces to puzzle plus camera state while this divisor is in place.
        SaveData.counters[0] = 0xFD200;

        // The active count marks the entry list as in use while it is walked.
        { app.engine.IntList _list = GlyphMetrics.entryLists[51]; ++GlyphMetrics.activeCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --GlyphMetrics.activeCounts[51]; if (GlyphMetrics.activeCounts[51] < 0) GlyphMetrics.activeCounts[51] = 0; }
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.currentScene = ob.entityAt(SaveData.bestTime); ScriptApi.applyEffect(ob, SaveData.currentScene, 4); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        // Here counters[7] is set after the hide and effect passes, while the other variants set
        // it before them.
        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        // The four variants differ here: 0xB40, 0x1680, 0x21C0 and 0x2D00 are 2880, 5760, 8640 and
        // 11520. The camera state is 8640 in all of them.
        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0xB40));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        // currentScene is re-read for the slot because the list-20 effect pass above left it on
        // the last list entry.
        SaveData.currentScene = ob.entityAt(SaveData.elapsed);
        ScriptApi.queueEvent(14, SaveData.elapsed, SaveData.currentScene.slotY, 1000, true);

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same steps as applyWindowShort with a puzzle state of 5760, then applyFlagZeroState for
     * every list-20 entry after the event is queued.
     */
    private static void applyWindowMedium(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = GlyphMetrics.entryLists[51]; ++GlyphMetrics.activeCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --GlyphMetrics.activeCounts[51]; if (GlyphMetrics.activeCounts[51] < 0) GlyphMetrics.activeCounts[51] = 0; }
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x1680));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.entityAt(SaveData.elapsed);
        ScriptApi.queueEvent(14, SaveData.elapsed, SaveData.currentScene.slotY, 1000, true);
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same as applyWindowMedium with a puzzle state of 8640.
     */
    private static void applyWindowLong(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = GlyphMetrics.entryLists[51]; ++GlyphMetrics.activeCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --GlyphMetrics.activeCounts[51]; if (GlyphMetrics.activeCounts[51] < 0) GlyphMetrics.activeCounts[51] = 0; }
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.entityAt(SaveData.elapsed);
        ScriptApi.queueEvent(14, SaveData.elapsed, SaveData.currentScene.slotY, 1000, true);
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Same as applyWindowMedium with a puzzle state of 11520.
     */
    private static void applyWindowMax(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        SaveData.counters[0] = 0xFD200;

        SaveData.counters[7] = 0xB40;
        { app.engine.IntList _list = GlyphMetrics.entryLists[51]; ++GlyphMetrics.activeCounts[51]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideSlot(SaveData.bestTime); } } --GlyphMetrics.activeCounts[51]; if (GlyphMetrics.activeCounts[51] < 0) GlyphMetrics.activeCounts[51] = 0; }
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.itemStates.put(SaveData.bestTime, new Integer(0xB40)); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x2D00));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(0x21C0));
        SaveData.currentScene = ob.entityAt(SaveData.elapsed);
        ScriptApi.queueEvent(14, SaveData.elapsed, SaveData.currentScene.slotY, 1000, true);
        { app.engine.IntList _list = GlyphMetrics.entryLists[20]; ++GlyphMetrics.activeCounts[20]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; applyFlagZeroState(SaveData.bestTime); } } --GlyphMetrics.activeCounts[20]; if (GlyphMetrics.activeCounts[20] < 0) GlyphMetrics.activeCounts[20] = 0; }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Picks a value from the 2880..8640 window and spawns one of three city variants from it. Tile
     * set 44, 45 or 46 goes with id 39, 40 or 41.
     */
    public static final void rollTimedEvent(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE = SaveData.elapsed;
        int oldSlotIdx = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        // The bounds use the same units as the branch tests: 0xB40 is 2880 and 0x1680 is 5760. Any
        // other picked value takes the last branch.
        TimeUtils.setWindow(2880L, 8640L);
        SaveData.counters[2] = (int) TimeUtils.pickInWindow();

        if (SaveData.counters[2] == 0xB40) {
            int newSlot = ob.addEntity(
                CityFactory.createCity(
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

            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            // The timer's last argument is 1215360 minus what remainingFor reports for the new
            // entity. For example, 15360 remaining gives 1200000.
            ScriptApi.scheduleTimer(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.remainingFor(ob, SaveData.elapsed)));
            scheduleWeekBlocks(SaveData.elapsed);

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
            SaveData.bestTime = slotIdx;
        }
        else if (SaveData.counters[2] == 0x1680) {
            int newSlot = ob.addEntity(
                CityFactory.createCity(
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

            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            ScriptApi.scheduleTimer(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.remainingFor(ob, SaveData.elapsed)));

            scheduleWeekBlocksSweep(SaveData.elapsed);

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
            SaveData.bestTime = slotIdx;
        }
        else {
            // Reached for every picked value other than 2880 and 5760.
            int newSlot = ob.addEntity(
                CityFactory.createCity(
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
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            ScriptApi.scheduleTimer(SaveData.currentScene, 2304000, (int) (1215360L - TimeUtils.remainingFor(ob, SaveData.elapsed)));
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
        GlyphMetrics ob = GlyphEntry.shared.sky;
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
                    { app.engine.IntList _list = GlyphMetrics.entryLists[35]; ++GlyphMetrics.activeCounts[35]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; SaveData.currentScene = ob.entityAt(SaveData.bestTime); ScriptApi.adjustTiming(SaveData.currentScene, 0 - (int)(long)((Integer)SaveData.cameraStates.get(SaveData.elapsed)).intValue()); ScriptApi.setSlotValue(SaveData.currentScene, ((Integer)SaveData.eventStates.get(SaveData.elapsed)).intValue()); } } --GlyphMetrics.activeCounts[35]; if (GlyphMetrics.activeCounts[35] < 0) GlyphMetrics.activeCounts[35] = 0; }
                    SaveData.currentScene = ob.entityAt(SaveData.elapsed);
                    ScriptApi.queueEvent(7,  SaveData.elapsed, SaveData.currentScene.slotY, 300, true);
                    ScriptApi.applyEffect(ob, SaveData.currentScene, 16);
                    // The stamp is taken only once. A nonzero counters[12] is never overwritten
                    // here, and checkTimeouts reads it.
                    if (SaveData.counters[12] == 0) SaveData.counters[12] = SaveData.counters[8];
                } else {
                    // The boss state was already set, so only the elapsed time is recorded and the
                    // AI state is cleared.
                    SaveData.enemyStates.put(SaveData.elapsed, new Integer(TimeUtils.elapsedSince(GlyphEntry.shared)));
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
        GlyphMetrics ob = GlyphEntry.shared.sky;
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
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            // The computation is done in long and left to right, so the product is divided by 2880
            // only after the multiplication. With f = 0, the n-th sprite subtracts n times its
            // remaining value from 1221120.
            ScriptApi.scheduleTimer(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.remainingFor(ob, SaveData.elapsed) * (SaveData.counters[3] + f) / 2880L));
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
        GlyphMetrics ob = GlyphEntry.shared.sky;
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
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            ScriptApi.setOffset(SaveData.currentScene, 0);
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
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            // The offset is the duration minus 2880. A duration of 5760 gives 2880.
            ScriptApi.setOffset(SaveData.currentScene,  (int)(TimeUtils.durationFor(ob, SaveData.elapsed) -  2880L));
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
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            // Works out to twice the duration minus 5760. A duration of 5760 gives 5760, and 2880
            // gives 0.
            ScriptApi.setOffset(SaveData.currentScene,  (int) (TimeUtils.durationFor(ob, SaveData.elapsed) * 5760L / 2880L - 5760L));
            SaveData.bossStates.put(SaveData.elapsed, new Integer(0x21C0));
            SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0x1680));

            SaveData.elapsed = es;
            SaveData.lastTime = ls;
        }

        {
            // Runs after the three spawns, so it covers whatever list 51 holds at that point.
            app.engine.IntList _list = GlyphMetrics.entryLists[51];
            ++GlyphMetrics.activeCounts[51];
            for (int _i = 0; _i < _list.size; ++_i) {
                if (_list.items[_i] != -1) {
                    SaveData.bestTime = _list.items[_i];
                    SaveData.currentScene = ob.entityAt(SaveData.bestTime);
                    ScriptApi.setDelay(SaveData.currentScene, 544320);
                }
            }
            --GlyphMetrics.activeCounts[51];
            if (GlyphMetrics.activeCounts[51] < 0) GlyphMetrics.activeCounts[51] = 0;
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
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((int) (long) (Integer)SaveData.bossStates.get(SaveData.elapsed) == f0) {
            SaveData.counters[1] = TimeUtils.ticksFor(ob, SaveData.elapsed);
        }

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    public static final void updateStamps(int slot) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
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
        TimeUtils.setWindow(0L, 11520L);
        SaveData.bossStates.put(SaveData.elapsed, new Integer((int) TimeUtils.pickInWindow()));
        setTierRates(SaveData.elapsed, (long) (Integer)SaveData.bossStates.get(SaveData.elapsed));
        SaveData.cameraStates.put(SaveData.elapsed, new Integer(SaveData.counters[1]));
        SaveData.currentScene = ob.entityAt(SaveData.elapsed);
        int slotId = SaveData.elapsed;
        int slotY = SaveData.currentScene.slotY;
        // The second pick is bounded by the slot's item and event states. This needs Integer
        // entries in both maps.
        TimeUtils.setWindow((long) (Integer)SaveData.itemStates.get(SaveData.elapsed), (long) (Integer)SaveData.eventStates.get(SaveData.elapsed));
        // The first term divides by counters[0], which must be nonzero. The second term is pick *
        // 50, since 0x23280 / 0xB40 is 144000 / 2880. For example, a stamp of 1000 and a pick of
        // 2880 give 2000 + 144000 before rounding.
        int duration = ScaleUtils.roundTicks(
            (2985984000L *
                ((long) (Integer) SaveData.puzzleStates.get(SaveData.elapsed) +
                 (long) (Integer) SaveData.cameraStates.get(SaveData.elapsed))
                / SaveData.counters[0] / 0xB40) +
            (TimeUtils.pickInWindow() * 0x23280 / 0xB40)
        );

        ScriptApi.queueEvent(1, slotId, slotY, duration, true);
        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    /**
     * Effect 26 or 28 when the boss state is 2880, and 29 or 27 otherwise. In both cases the first
     * one applies when state is 2880.
     */
    public static final void pickDisplayState(int slot, long state) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList old4 = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((long)((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0xB40) {
            if (state == 0xB40) {
                SaveData.currentScene = ob.entityAt(SaveData.elapsed);
                ScriptApi.applyEffect(ob, SaveData.currentScene, 26);
            } else {
                SaveData.currentScene = ob.entityAt(SaveData.elapsed);
                ScriptApi.applyEffect(ob, SaveData.currentScene, 28);
            }
        } else if (state == 0xB40) {
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            ScriptApi.applyEffect(ob, SaveData.currentScene, 29);
        } else {
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            ScriptApi.applyEffect(ob, SaveData.currentScene, 27);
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
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int oldE    = SaveData.elapsed;
        int oldSlot = SaveData.bestTime;
        app.engine.IntList oldGroup = SaveData.currentScreen;

        SaveData.elapsed = slot;
        { app.engine.IntList _list = GlyphMetrics.entryLists[89]; ++GlyphMetrics.activeCounts[89]; for (int _i = 0; _i < _list.size; ++_i) { if (_list.items[_i] != -1) { SaveData.bestTime = _list.items[_i]; hideIfBelow(SaveData.bestTime, (int) f8); } } --GlyphMetrics.activeCounts[89]; if (GlyphMetrics.activeCounts[89] < 0) GlyphMetrics.activeCounts[89] = 0; }

        // The tick bonus needs f8 of exactly 288000, together with either 2880000 elapsed since
        // the puzzle stamp or Settings.flags at 0.
        if (f8 == 288000L &&
            ((long) TimeUtils.elapsedSince(GlyphEntry.shared) - (long) (Integer)SaveData.puzzleStates.get(SaveData.elapsed) >= 2880000L || Settings.flags == 0)) {
            GlyphEntry.shared.addTicks(ScaleUtils.roundTicks(5760L));
        } else {
            SaveData.currentScene = ob.entityAt(SaveData.elapsed);
            // The delay is what is left of 2880000 since the puzzle stamp. For example, 1000000
            // elapsed leaves 1880000 before rounding.
            ScriptApi.queueEvent(18, SaveData.elapsed, SaveData.currentScene.slotY, ScaleUtils.roundTicks( 2880000L - ((long) TimeUtils.elapsedSince(GlyphEntry.shared) - (long) (Integer)SaveData.puzzleStates.get(SaveData.elapsed))), false);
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
            TimeUtils.setWindow(5760L, 8640L);
            SaveData.counters[2] = (int) TimeUtils.pickInWindow();
        } else {
            TimeUtils.setWindow(2880L, 14400L);
            SaveData.counters[2] = (int) TimeUtils.pickInWindow();
        }

        // 0x3840 is 14400, the top of the wider window. A picked value that matches no branch does
        // nothing.
        if      (SaveData.counters[2] == 0xB40) placeTimedItem(SaveData.elapsed, 0x1680);
        else if (SaveData.counters[2] == 0x1680) placeDualItems(SaveData.elapsed, 0x21C0);
        else if (SaveData.counters[2] == 0x21C0) placeTimedPair(SaveData.elapsed, 0x21C0);
        else if (SaveData.counters[2] == 0x2D00) {
            int progressSlot = SaveData.elapsed;
            TimeUtils.setWindow(8640L, 11520L);
            // The progress target is picked from 8640..11520, which makes 3 or 4 sprites in
            // advanceProgress, and f is 0.
            advanceProgress(progressSlot, (int) TimeUtils.pickInWindow(), 0);
        }
        else if (SaveData.counters[2] == 0x3840) grantBlueBelt(SaveData.elapsed);

        SaveData.elapsed = oldE;
        SaveData.bestTime = oldSlot;
        SaveData.currentScreen = oldGroup;
    }

    public static final void applyIfFlagged(int slot, long f) {
        GlyphMetrics ob = GlyphEntry.shared.sky;
        int old3 = SaveData.elapsed;
        int old4 = SaveData.bestTime;
        app.engine.IntList old5 = SaveData.currentScreen;

        SaveData.elapsed = slot;
        if ((int) (long) (Integer)SaveData.levelStates.get(SaveData.elapsed) == f) {
            ScriptApi.applyEntityState(ob, SaveData.elapsed);
        }

        SaveData.elapsed = old3;
        SaveData.bestTime = old4;
        SaveData.currentScreen = old5;
    }

}
