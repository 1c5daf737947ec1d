package app.schedule;

import app.engine.CityFactory;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeUtils;
import platforms.text.Engine;

// Part of the class SlotScheduler. It uses these members declared in its other parts:
//   private static void scheduleFourWeekBlock(int slotId);
//   private static void scheduleHalfWeekBlocks(int slotId);
//   private static void scheduleOffsetBlock(int slotId);
//   private static void scheduleSixtyDayBlock(int slotId);
//   public static final void applyIfFlagged(int slotId, long value);
//   private static void scheduleWindow(int slotId, long value);
//   private static void extendSlotTimer(int slotId, long value);
public final class SlotScheduler {
    private SpriteManager holder;

    /**
     * Every method here uses SaveData.elapsed as the current object id and, inside nested blocks,
     * SaveData.lastTime as its parent. Each method saves elapsed, bestTime and currentScreen,
     * points elapsed at slotId, and restores all three on return. Each nested block saves elapsed
     * and lastTime, makes the old elapsed the parent and the new sprite the current object, then
     * restores both. Restores must stay in reverse order of the saves.
     */
    public static final void scheduleDaily(int slotId) {
        int sceneId;
        SpriteManager sky = MainCanvas.Session.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        scheduleWindow(slotId, 5760);
        sceneId = sky.addLayer(CityFactory.createSprite(SaveData.tileSets[5], 111, 2, 258, 260, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) (1152000L - 2880L * TimeUtils.ticksWidth(sky, SaveData.elapsed) / 5760L - 172800L), 115200);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        SaveData.bestTime = best3;
        sceneId = sky.addLayer(CityFactory.createSprite(SaveData.tileSets[6], 112, 2, 248, 131, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
                Integer.MAX_VALUE, null, false));
        int elapsed5 = SaveData.elapsed;
        int last5 = SaveData.lastTime;
        int best5 = SaveData.bestTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        SaveData.bestTime = sceneId;
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1468800, 221760);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        SaveData.bestTime = best5;
        sceneId = SceneManager.spawnSprite(105, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1497600, 662400);
        // Swaps in 2880 and keeps the old value, so notifySlot fires only when the state actually
        // changes. The unboxing needs an existing entry for this sprite; a missing one throws
        // NullPointerException.
        sceneId = (Integer) SaveData.bossStates.get(SaveData.elapsed);
        SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
        if (sceneId != 2880) {
            MainCanvas.Session.notifySlot(2, SaveData.elapsed);
        }
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        sceneId = SceneManager.spawnSprite(106, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed9 = SaveData.elapsed;
        int last9 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 43200, 806400);
        sceneId = SceneManager.spawnSimpleSprite(117, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, true);
        int elapsed11 = SaveData.elapsed;
        int last11 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        // The 106 sprite's block is still open here, so lastTime is that sprite and this one is
        // placed beside it. x = parent x + parent width + 11520. y shifts by half the height
        // difference plus 23040. With parent y 806400, parent height 57600 and own height 28800:
        // 806400 - 28800 + 14400 + 23040 = 815040.
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) TimeUtils.ticksX(sky, SaveData.lastTime) + (long) TimeUtils.ticksWidth(sky, SaveData.lastTime) + 11520L),
                (int) ((long) TimeUtils.ticksY(sky, SaveData.lastTime) - 2880L * (long) TimeUtils.ticksHeight(sky, SaveData.lastTime) / 5760L + 2880L * (long) TimeUtils.ticksHeight(sky, SaveData.elapsed) / 5760L + 23040L));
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 40320, 305280);
        SaveData.elapsed = elapsed13;
        SaveData.lastTime = last13;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed15 = SaveData.elapsed;
        int last15 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 432000, 57600);
        SaveData.elapsed = elapsed15;
        SaveData.lastTime = last15;
        sceneId = SceneManager.spawnSprite(115, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 2, true);
        int elapsed17 = SaveData.elapsed;
        int last17 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneId;
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 1497600, 34560);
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
            ScriptApi.selectAsset("/custom/LoadingScreenPromotion/Selected/Ninja_Chicken");
            ScriptApi.playSound(Engine.promoTexts[151]);
        }
        if (((Integer) SaveData.bossStates.get(SaveData.elapsed)) == 5760) {
            ScriptApi.selectAsset("/custom/LoadingScreenPromotion/Selected/Bubble_Monkey_Valentines");
            ScriptApi.playSound(Engine.promoTexts[152]);
        }
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void refreshOverlay(int slotId) {
        IdTable hint;
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.fadeSprite(sky, SaveData.currentScene, 5760, true);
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
        ScriptApi.moveSprite(SaveData.currentScene, (int) ((long) TimeUtils.elapsedTicks() + 2880L * (2304000L - (long) TimeUtils.ticksWidth(sky, SaveData.elapsed)) / 5760L), (int) ((long) TimeUtils.currentTicks() + 72000L));
        // The sprite's position is kept under the parent's key. The 121 sprite spawned next reads
        // it back to appear in the same spot.
        SaveData.shopStates.put(SaveData.lastTime, new Integer(TimeUtils.ticksX(sky, SaveData.elapsed)));
        SaveData.menuStates.put(SaveData.lastTime, new Integer(TimeUtils.ticksY(sky, SaveData.elapsed)));
        // Moves the parent, not the new sprite: 72000 to the right of it, shifted by half the
        // height difference. With heights 57600 (new) and 28800 (parent), y = new y + 28800 -
        // 14400.
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.lastTime), (int) ((long) TimeUtils.ticksX(sky, SaveData.elapsed) + 72000L), (int) ((long) TimeUtils.ticksY(sky, SaveData.elapsed) + 2880L * (long) TimeUtils.ticksHeight(sky, SaveData.elapsed) / 5760L - 2880L * (long) TimeUtils.ticksHeight(sky, SaveData.lastTime) / 5760L));
        ScriptApi.setSpriteEnabled(SaveData.currentScene = sky.getSprite(SaveData.elapsed), false);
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
        ScriptApi.moveSprite(SaveData.currentScene, ((Integer) SaveData.shopStates.get(SaveData.lastTime)).intValue(), ((Integer) SaveData.menuStates.get(SaveData.lastTime)).intValue());
        hint = (IdTable) SaveData.tutorialStates.get(SaveData.lastTime);
        if (hint.lockDepth > 0) {
            SaveData.tutorialStates.put(SaveData.lastTime, hint.clone());
            hint = (IdTable) SaveData.tutorialStates.get(SaveData.lastTime);
        }
        hint.addWithScene(SaveData.elapsed);
        ScriptApi.fadeSprite(sky, SaveData.currentScene, 17280, true);
        ScriptApi.setSpriteEnabled(SaveData.currentScene, false);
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
        SpriteManager sky = MainCanvas.Session.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setSpriteEnabled(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.setSpriteFlags(sky, SaveData.currentScene, 31, true);
        IntList group = SpriteManager.groups[121];
        int n = 121;
        // Group 121's use count is raised for the length of the loop and lowered after. Entries of
        // -1 are skipped. The clamp keeps the count from going below zero if it was already zero
        // on entry.
        SpriteManager.groupUseCounts[n] = SpriteManager.groupUseCounts[n] + 1;
        for (int i = 0; i < group.count; ++i) {
            if (group.values[i] == -1) continue;
            SaveData.bestTime = group.values[i];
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
        SpriteManager sky = MainCanvas.Session.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setSpriteEnabled(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.spawnEffect(21, SaveData.elapsed, SaveData.currentScene.frame, 50, false);
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    public static final void clearFrame(int slotId) {
        SpriteManager sky = MainCanvas.Session.sky;
        int savedElapsed = SaveData.elapsed;
        int savedBest = SaveData.bestTime;
        IntList savedScreen = SaveData.currentScreen;
        SaveData.elapsed = slotId;
        ScriptApi.setSpriteEnabled(SaveData.currentScene = sky.getSprite(SaveData.elapsed), true);
        ScriptApi.setSpriteFlags(sky, SaveData.currentScene, 31, true);
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutRowsBasic(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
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
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 5760L * (long) TimeUtils.ticksHeight(sky, SaveData.elapsed) / 2880L));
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutRowsExtra(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 8640L * (long) TimeUtils.ticksHeight(sky, SaveData.elapsed) / 2880L));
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 5760L * (long) TimeUtils.ticksHeight(sky, SaveData.elapsed) / 2880L));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutGridA(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1382400 - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleSixtyDayBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed3;
        SaveData.lastTime = last3;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

    private static void layoutGridB(int slotId) {
        int sceneA;
        SpriteManager sky = MainCanvas.Session.sky;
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), 2304000, (int) ((long) 1221120 - 0L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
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
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.ticksWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 0L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed5;
        SaveData.lastTime = last5;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed7 = SaveData.elapsed;
        int last7 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.ticksWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 2880L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed7;
        SaveData.lastTime = last7;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed9 = SaveData.elapsed;
        int last9 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + (long) TimeUtils.ticksWidth(sky, SaveData.elapsed)), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed9;
        SaveData.lastTime = last9;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed11 = SaveData.elapsed;
        int last11 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 5760L * (long) TimeUtils.ticksWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed11;
        SaveData.lastTime = last11;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed13 = SaveData.elapsed;
        int last13 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 8640L * (long) TimeUtils.ticksWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed13;
        SaveData.lastTime = last13;
        sceneA = SceneManager.spawnSprite(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed15 = SaveData.elapsed;
        int last15 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 11520L * (long) TimeUtils.ticksWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 5760L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleHalfWeekBlocks(SaveData.elapsed);
        SaveData.elapsed = elapsed15;
        SaveData.lastTime = last15;
        sceneA = SceneManager.spawnSprite(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);
        int elapsed17 = SaveData.elapsed;
        int last17 = SaveData.lastTime;
        SaveData.lastTime = SaveData.elapsed;
        SaveData.elapsed = sceneA;
        SceneManager.updateObject(SaveData.elapsed);
        ScriptApi.moveSprite(SaveData.currentScene = sky.getSprite(SaveData.elapsed), (int) ((long) 2304000 + 11520L * (long) TimeUtils.ticksWidth(sky, SaveData.elapsed) / 2880L), (int) ((long) 1221120 - 8640L * (long) SaveData.counters[5] / 2880L - (long) TimeUtils.ticksHeight(sky, SaveData.elapsed)));
        SlotScheduler.scheduleFourWeekBlock(SaveData.elapsed);
        SaveData.elapsed = elapsed17;
        SaveData.lastTime = last17;
        SaveData.elapsed = savedElapsed;
        SaveData.bestTime = savedBest;
        SaveData.currentScreen = savedScreen;
    }

}
