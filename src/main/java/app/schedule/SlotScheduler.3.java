package app.schedule;

import app.engine.IntList;
import app.engine.ScriptApi;
import app.engine.SaveData;
import app.engine.TimeUtils;

// Each offset applier saves the shared save state, places a series of entries at fixed
// offsets (each with its own nested lookup state), and then restores the saved state.
public final class SlotScheduler {
    /**
     * Places nine entries for the outer index, all against the same sky metrics. The first and
     * last use lookup 42 with a four-week block, and the seven between use 46 with half-week
     * blocks. The x offset steps through multiples of the sky offset, and the y offset subtracts
     * counters[5] scaled per entry.
     */
    private static void applyPrimaryOffsets(int index) {
        // Read once, so every entry below uses this object even if GlyphEntry.shared.sky is
        // reassigned during a nested scheduling call.
        GlyphMetrics skyObj = GlyphEntry.shared.sky;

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
        int ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        // This must come before elapsed is set to ti. If the two lines were swapped, lastTime
        // would get ti instead of the outer index.
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        // currentScene is never saved or restored. After the method returns it holds the scene of
        // the last entry placed.
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // The multiply runs before the divide in long arithmetic, so the ratio 8640/2880 gives
        // exactly three times the offset. With an offset of 100, x = 2304000 + 300 - 28800 =
        // 2275500. With counters[5] = 10, y = 1221120 - 20 - base. The (int) cast wraps any long
        // result outside int range.
        ScriptApi.placeAt(SaveData.currentScene, (int)( (2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 8640L / 2880L) - 28800L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        // The follow-up block is scheduled while elapsed still holds ti, so it works on this
        // entry's lookup index.
        scheduleFourWeekBlock(SaveData.elapsed);
        // Restoring here returns elapsed to index for the next lookup. It also discards any change
        // the scheduling call made to elapsed or lastTime.
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // Because counters[5] is multiplied by 0, that term is always zero and y reduces to
        // 1221120 minus the base offset.
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // A factor of 2880/2880 subtracts counters[5] exactly, with no rounding.
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // x uses one times the offset here. The following entries use 2, 3, 4 and 5 times, via
        // 5760 through 14400 over 2880.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 14400L / 2880L), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // 17280/2880 gives six times the offset, so an offset of 100 gives x = 2304600. The y
        // value carries no counters term.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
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
        GlyphMetrics skyObj = GlyphEntry.shared.sky;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // Here y subtracts three times counters[5]; for example, counters[5] = 10 gives 1221120 -
        // 30 - base.
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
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
        GlyphMetrics skyObj = GlyphEntry.shared.sky;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // A zero counters factor leaves y equal to 1221120 minus the base offset, while x adds the
        // offset once.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 0L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 2880L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 5760L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 8640L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 5760L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        // Lookup 43 entries place a single item and schedule no block, unlike the 42 and 46
        // entries.
        ti = LookupTable.lookupIndex(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // x is four times the offset plus a fixed 51840. With an offset of 100, x = 2304000 + 400
        // + 51840 = 2356240.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 11520L / 2880L + 51840L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // Besides three times counters[5], y also subtracts counters[6] unscaled.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 11520L / 2880L), (int)( (1221120L - SaveData.counters[5] * 8640L / 2880L) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed) - SaveData.counters[6]));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // y has no counters term here, so only the base offset moves it.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) * 17280L / 2880L), (int)( 1221120L - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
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
        GlyphMetrics skyObj = GlyphEntry.shared.sky;

        int savedElapsed = SaveData.elapsed;
        int savedBestTime = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = index;

        int ti = LookupTable.lookupIndex(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int savedInner = SaveData.elapsed;
        int savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // 2355840 equals 2304000 + 51840, the same extra shift the lookup-43 entry in
        // applyTertiaryOffsets adds.
        ScriptApi.placeAt(SaveData.currentScene, 2355840, (int)( 1221120L - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // counters[6] is subtracted as is, with no scaling ratio.
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[6]) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // Both counters[6] and counters[5] are subtracted unscaled.
        ScriptApi.placeAt(SaveData.currentScene, 2304000, (int)( (1221120L - SaveData.counters[6] - SaveData.counters[5]) - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // 41472000 / 5760 is 7200, and 7200 / 2880 is 2.5, so x grows by 2.5 times the offset,
        // truncated toward zero. An offset of 3 gives 21600 / 2880 = 7, and -3 gives -7. The
        // product is formed in long before the divides.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + 41472000L * TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) / 5760L / 2880L), (int)( 1221120L - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        ti = LookupTable.lookupIndex(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        savedInner = SaveData.elapsed;
        savedLast = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = ti;
        LookupTable.select(ti);
        SaveData.currentScene = skyObj.sceneFor(SaveData.elapsed);
        // The offset is added once more after the truncated 2.5x term. An offset of 3 gives 7 + 3
        // = 10, so x = 2304010.
        ScriptApi.placeAt(SaveData.currentScene, (int)( 2304000L + 41472000L * TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed) / 5760L / 2880L + TimeUtils.getOffsetTicks(skyObj, SaveData.elapsed)), (int)( 1221120L - TimeUtils.getBaseOffset(skyObj, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = savedInner;
        SaveData.lastTime = savedLast;

        // Restores the outer state saved on entry.
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBestTime;
        SaveData.currentScreen = savedScreen;
    }
}
