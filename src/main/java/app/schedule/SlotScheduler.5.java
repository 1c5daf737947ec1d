package app.schedule;

import app.engine.IntList;
import app.engine.SaveData;
import app.engine.Scene;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

/**
 * Every routine takes an id, makes it the current elapsed, and puts back elapsed, bestTime and
 * currentScreen before returning. currentScene is not put back, so it still holds the last scene
 * set here.
 */
public final class SlotScheduler {
    private GlyphMetrics holder;

    // Each routine runs with the given id as the current one and restores the caller's context afterwards.
    private static void runDayPhaseOne(int elapsed) {
        // All three day-phase routines do the same work: the scene of the given id is put into
        // state 2.
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void runDayPhaseTwo(int elapsed) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void runDayPhaseThree(int elapsed) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 2);

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    /**
     * Spawns six rows in a fixed order. Three are reserved with 46 and laid out by layoutRowsBasic
     * at x = 2304000 plus 0, counters[5] and 2 * counters[5]. Three are reserved with 42, set to
     * state 3 and passed to scheduleFourWeekBlock.
     */
    private static void runEveningSequence(int elapsed) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        // reserve returns the new row's id. The caller's elapsed and lastTime are kept in innerA
        // and innerB and put back once the row is placed, so the next reserve runs with the caller
        // current again.
        int rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.elapsed;
        // lastTime must take elapsed before elapsed is overwritten with rowIdx; swapping these two
        // lines would set lastTime to the row's own id.
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        // y is 1221120 minus the row's end. The math is done in long and then narrowed to int,
        // which wraps if the result leaves int range.
        ScriptApi.setPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.getEnd(
                        sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        // The product is taken in long before dividing, so a large counters[5] cannot overflow
        // int. 5760 / 2880 doubles it: counters[5] = 1440 gives x = 2304000 + 2880 = 2306880.
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        // The 42 rows start 5760 lower in y than the 46 rows (1215360 vs 1221120) and subtract 4 *
        // counters[5]. For example, counters[5] = 720 gives 1215360 - 2880 = 1212480 before getEnd
        // is taken off.
        rowIdx = LookupTable.reserve(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 3);
        ScriptApi.setPosition(SaveData.currentScene, 2304000, (int) (1215360L - SaveData.counters[5] * 11520L
                / 2880L - TimeUtils.getEnd(sky, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 3);
        Scene scene = SaveData.currentScene;
        // posX is taken before limitDuration, and lastDuration is read only after it, so the y
        // term uses the result of the limitDuration(2880) call just below.
        int posX = (int) (2304000L + TimeUtils.getDuration(sky, SaveData.elapsed));
        TimeUtils.limitDuration(2880L);
        ScriptApi.setPosition(scene, posX,
                (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.lastDuration()) / 2880L -
                TimeUtils.getEnd(sky, SaveData.elapsed)));
        scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setState(SaveData.currentScene, 3);
        scene = SaveData.currentScene;
        posX = (int) (2304000L + TimeUtils.getDuration(sky, SaveData.elapsed) *
                5760L / 2880L);
        TimeUtils.limitDuration(2880L);
        ScriptApi.setPosition(scene, posX, (int) (1215360L - SaveData.counters[5] * (11520L - TimeUtils.lastDuration()) /
                2880L - TimeUtils.getEnd(sky, SaveData.elapsed)));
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
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        int rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]), (int) (1221120L - TimeUtils.getEnd(
                        sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed)));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, 2355840, (int) (1221120L - TimeUtils.getEnd(sky,
                        SaveData.elapsed) - SaveData.counters[5]));
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, (int) (2355840L + SaveData.counters[5] * 5760L
                / 2880L), (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed) - SaveData.counters[5]));
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, 2304000, (int) (1221120L - TimeUtils.getEnd(
                        sky, SaveData.elapsed) - SaveData.counters[5] - SaveData.counters[6]));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        // Java evaluates the x argument before the y argument, so getDuration is called before
        // getEnd for this row.
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + TimeUtils.getDuration(sky, SaveData.elapsed) *
                5760L / 2880L), (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed) - SaveData.counters[5] -
                SaveData.counters[6]));
        layoutRowsBasic(SaveData.elapsed);
        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;

        rowIdx = LookupTable.reserve(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        innerA = SaveData.elapsed;
        innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + TimeUtils.getDuration(sky, SaveData.elapsed)),
                (int) (1221120L - TimeUtils.getEnd(sky, SaveData.elapsed) - SaveData.counters[5] -
                SaveData.counters[6]));
        layoutRowsBasic(SaveData.elapsed);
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
        TimeUtils.limitDuration(2880L, 8640L);
        counters[2] = (int) (TimeUtils.lastDuration() + 0L);
        if (SaveData.counters[2] == 2880L) {
            placeDualItems(SaveData.elapsed, 0L);
        } else if (SaveData.counters[2] == 5760L) {
            int tmpElapsed = SaveData.elapsed;
            TimeUtils.limitDuration(2880L, 11520L);
            advanceProgress(tmpElapsed, (int) (TimeUtils.lastDuration() + 0L), 2880L);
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
        // state of 2880 narrows the bound passed to limitDuration from 28800 to 11520.
        if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == 2880L) {
            int[] counters = SaveData.counters;
            TimeUtils.limitDuration(2880L, 11520L);
            counters[2] = (int) (TimeUtils.lastDuration() + 0L);
        } else {
            int[] counters = SaveData.counters;
            TimeUtils.limitDuration(2880L, 28800L);
            counters[2] = (int) (TimeUtils.lastDuration() + 0L);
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
            TimeUtils.limitDuration(2880L, 11520L);
            counters[2] = (int) (TimeUtils.lastDuration() + 0L);
        } else {
            int[] counters = SaveData.counters;
            TimeUtils.limitDuration(2880L, 23040L);
            counters[2] = (int) (TimeUtils.lastDuration() + 0L);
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
            layoutRowsCompact(SaveData.elapsed);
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
        TimeUtils.limitDuration(2880L, 14400L);
        counters[2] = (int) (0L + TimeUtils.lastDuration());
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
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.hasFlag("NinjaFeet") || ScriptApi.isFlagSet("NinjaFeet")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.setFlag("NinjaFeet");
        int rowIdx = LookupTable.reserve(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setFrame(sky, SaveData.currentScene, 9);

        // nid keeps the row id for notify. notify fires only when the boss state actually changes,
        // so a state that already holds the new value stays silent. Unboxing throws
        // NullPointerException if bossStates yields null here.
        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, 0);
        if (oldState != 0)
            GlyphEntry.shared.notify(1, nid);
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
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.hasFlag("GreenBelt") || ScriptApi.isFlagSet("GreenBelt")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.setFlag("GreenBelt");
        int rowIdx = LookupTable.reserve(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setFrame(sky, SaveData.currentScene, 11);

        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        // GreenBelt stores 5760 in both boss and puzzle state with frame 11. NinjaFeet uses 0 and
        // 2880 with frame 9, and CantStopMe uses 8640 twice with frame 12.
        SaveData.bossStates.put(SaveData.elapsed, 5760);
        if (oldState != 5760)
            GlyphEntry.shared.notify(1, nid);
        SaveData.puzzleStates.put(SaveData.elapsed, 5760);
        SaveData.cameraStates.put(SaveData.elapsed, 0);

        SaveData.elapsed = innerA;
        SaveData.lastTime = innerB;
        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

    private static void grantCantStopMe(int elapsed) {
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (!ScriptApi.hasFlag("CantStopMe") || ScriptApi.isFlagSet("CantStopMe")) {
            SaveData.elapsed = prevElapsed;
            SaveData.bestTime = prevLast;
            SaveData.currentScreen = prevLista;
            return;
        }

        ScriptApi.setFlag("CantStopMe");
        int rowIdx = LookupTable.reserve(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
        int innerA = SaveData.elapsed;
        int innerB = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = rowIdx;
        LookupTable.activate(rowIdx);
        SaveData.currentScene = sky.getScene(SaveData.elapsed);
        ScriptApi.setFrame(sky, SaveData.currentScene, 12);

        int nid = SaveData.elapsed;
        int oldState = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, 8640);
        if (oldState != 8640)
            GlyphEntry.shared.notify(1, nid);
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
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        if (((Integer) SaveData.itemStates.get(SaveData.elapsed)).intValue() == 2880L) {
            SaveData.shopStates.put(SaveData.elapsed, 0);
            SaveData.currentScene = sky.getScene(SaveData.elapsed);
            ScriptApi.setFrame(sky, SaveData.currentScene, 4);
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
        GlyphMetrics sky = GlyphEntry.shared.sky;
        int prevElapsed = SaveData.elapsed;
        int prevLast = SaveData.bestTime;
        IntList prevLista = SaveData.currentScreen;
        SaveData.elapsed = elapsed;
        IntList tmp = GlyphMetrics.entryLists[36];
        // activeCounts is raised while a list is walked, lowered after, and clamped so it never
        // goes below 0. size is re-read on each pass, so entries added during the walk are
        // visited.
        GlyphMetrics.activeCounts[36]++;
        int idx3 = 0;
        while (idx3 < tmp.size) {
            // Entries equal to -1 are skipped.
            if (tmp.values[idx3] != -1) {
                int pickId = tmp.values[idx3];
                // bestTime is borrowed to hold the entry id and is put back on exit.
                SaveData.bestTime = pickId;
                SaveData.currentScene = sky.getScene(SaveData.bestTime);
                ScriptApi.setVisible(SaveData.currentScene, false);
            }
            idx3++;
        }
        GlyphMetrics.activeCounts[36]--;
        if (GlyphMetrics.activeCounts[36] < 0) {
            GlyphMetrics.activeCounts[36] = 0;
        }

        tmp = GlyphMetrics.entryLists[67];
        GlyphMetrics.activeCounts[67]++;
        idx3 = 0;
        while (idx3 < tmp.size) {
            if (tmp.values[idx3] != -1) {
                int slotId = tmp.values[idx3];
                SaveData.bestTime = slotId;
                SaveData.currentScene = sky.getScene(SaveData.bestTime);
                ScriptApi.setVisible(SaveData.currentScene, true);
                // The position comes from SaveData.elapsed, not from the entry, so every shown
                // scene lands at the same point.
                ScriptApi.setPosition(SaveData.currentScene, TimeUtils.getStart(sky, SaveData.elapsed), (int) (TimeUtils.getBaseline(sky, SaveData.elapsed) + 115200L));
            }
            idx3++;
        }
        GlyphMetrics.activeCounts[67]--;
        if (GlyphMetrics.activeCounts[67] < 0) {
            GlyphMetrics.activeCounts[67] = 0;
        }

        SaveData.elapsed = prevElapsed;
        SaveData.bestTime = prevLast;
        SaveData.currentScreen = prevLista;
    }

}
