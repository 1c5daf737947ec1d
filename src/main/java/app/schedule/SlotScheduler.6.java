package app.schedule;

import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.Scene;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

public final class SlotScheduler {
   private static SlotScheduler instance = null;

   /**
    * Places four child scenes from list 53 under id, then runs drawIfUnmarked over every live
    * entry of that list. Callers get elapsed, bestTime and currentScreen back. Each block restores
    * lastTime itself. currentScene is left at the last scene set.
    */
   private static void scheduleWeekBlocks(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // Each block sets elapsed and lastTime back before the next allocate, so all four are placed
      // against the same parent.
      int slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      // The parent moves into lastTime and the new slot into elapsed. From here, the TimeUtils
      // calls on lastTime read the parent, and spriteAt(elapsed) reads the child.
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      Scene scene = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
      int start = TimeUtils.startOf(metrics, SaveData.lastTime);
      // The first two blocks start 86400 before the parent start and end at the parent end. The
      // subtraction is done in long and narrowed back to int.
      ScriptApi.place(scene, (int)((long)start - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      scene = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
      start = TimeUtils.startOf(metrics, SaveData.lastTime);
      ScriptApi.place(scene, (int)((long)start - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      scene = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
      start = TimeUtils.startOf(metrics, SaveData.lastTime);
      // The last two blocks start at parent start plus parent span. They end one third of the
      // parent duration after parent end (2880/8640). The product is formed in long before
      // dividing, and the division truncates: a duration of 8641 adds 2880.
      ScriptApi.place(scene, (int)((long)start + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.durationOf(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      scene = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
      start = TimeUtils.startOf(metrics, SaveData.lastTime);
      ScriptApi.place(scene, (int)((long)start + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + TimeUtils.durationOf(metrics, SaveData.lastTime) * 2880L / 8640L));
      // Unlike the other three blocks, this one uses 57600 rather than 86400.
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      IntList entries = GlyphMetrics.entryLists[53];
      // The counter is raised for the length of the walk and lowered after it. The clamp keeps it
      // from ending below zero.
      GlyphMetrics.activeCounts[53]++;

      // entries.size is re-read on every pass, so entries appended during the walk are visited
      // too. Values of -1 are skipped and never reach drawIfUnmarked.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.values[index] != -1) {
            SaveData.bestTime = entries.values[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      GlyphMetrics.activeCounts[53]--;
      if(GlyphMetrics.activeCounts[53] < 0) {
         GlyphMetrics.activeCounts[53] = 0;
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Places the same four blocks as scheduleWeekBlocks. First, every live entry of list 53 is
    * shifted by -counters[0], before the first new slot is placed. Entries still in state 0 then
    * get shift called a second time from drawIfUnmarked.
    */
   private static void scheduleWeekBlocksSweep(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      IntList entries = GlyphMetrics.entryLists[53];
      GlyphMetrics.activeCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.values[index] != -1) {
            SaveData.bestTime = entries.values[index];
            ScriptApi.shift(SaveData.currentScene = metrics.spriteAt(SaveData.bestTime), TimeUtils.positionOf(metrics, SaveData.bestTime) + (int)(0L - SaveData.counters[0]));
         }
      }

      GlyphMetrics.activeCounts[53]--;
      if(GlyphMetrics.activeCounts[53] < 0) {
         GlyphMetrics.activeCounts[53] = 0;
      }

      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)((long)TimeUtils.startOf(metrics, SaveData.lastTime) + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.durationOf(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)((long)TimeUtils.startOf(metrics, SaveData.lastTime) + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + TimeUtils.durationOf(metrics, SaveData.lastTime) * 2880L / 8640L));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      // The list is fetched again after the four allocations, so the walk uses whatever
      // entryLists[53] holds now.
      entries = GlyphMetrics.entryLists[53];
      GlyphMetrics.activeCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.values[index] != -1) {
            SaveData.bestTime = entries.values[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      GlyphMetrics.activeCounts[53]--;
      if(GlyphMetrics.activeCounts[53] < 0) {
         GlyphMetrics.activeCounts[53] = 0;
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
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      IntList entries = GlyphMetrics.entryLists[53];
      GlyphMetrics.activeCounts[53]++;

      // Shift every live entry of list 53 back by the first counter.
      for(int index = 0; index < entries.size; ++index) {
         if(entries.values[index] != -1) {
            SaveData.bestTime = entries.values[index];
            ScriptApi.shift(SaveData.currentScene = metrics.spriteAt(SaveData.bestTime), TimeUtils.positionOf(metrics, SaveData.bestTime) + (int)(0L - SaveData.counters[0]));
         }
      }

      GlyphMetrics.activeCounts[53]--;
      if(GlyphMetrics.activeCounts[53] < 0) {
         GlyphMetrics.activeCounts[53] = 0;
      }

      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[4], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) - 86400L), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[5], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)((long)TimeUtils.startOf(metrics, SaveData.lastTime) + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.durationOf(metrics, SaveData.lastTime) / 8640L));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[6], 86400);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      slot = LookupTable.allocate(53, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 2, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)((long)TimeUtils.startOf(metrics, SaveData.lastTime) + TimeUtils.spanOf(metrics, SaveData.lastTime)), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + TimeUtils.durationOf(metrics, SaveData.lastTime) * 2880L / 8640L));
      ScriptApi.setDuration(SaveData.currentScene, SaveData.objectSets[7], 57600);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      entries = GlyphMetrics.entryLists[53];
      GlyphMetrics.activeCounts[53]++;

      for(int index = 0; index < entries.size; ++index) {
         if(entries.values[index] != -1) {
            SaveData.bestTime = entries.values[index];
            drawIfUnmarked(SaveData.bestTime);
         }
      }

      GlyphMetrics.activeCounts[53]--;
      if(GlyphMetrics.activeCounts[53] < 0) {
         GlyphMetrics.activeCounts[53] = 0;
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
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = LookupTable.allocateDefault(47, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) + 40320L), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + 40320L));
      ScriptApi.shift(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Adds count sprites under id. Each is placed from the parent start to the parent end plus
    * remaining ticks, moved inside fixed windows and given expiry 864000. elapsed, lastTime and
    * bestTime are restored every iteration, so each sprite uses id as parent.
    */
   private static void scheduleDailyChecks(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      TimeUtils.setWindow(23040L, 34560L);
      // The sprite count is fixed here from the 23040..34560 window. The setWindow calls inside
      // the loop do not change how many sprites are made.
      int count = ScaleUtils.roundTicks(0L + TimeUtils.remainingTicks());

      for(int index = 0; index < count; ++index) {
         int slot = metrics.addSprite(Scene.create(SaveData.tileSets[40], 69, 2, 32, 33, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, null, false));
         int prevElapsed = SaveData.elapsed;
         int prevLastTime = SaveData.lastTime;
         int prevBestTime = SaveData.bestTime;
         SaveData.lastTime = SaveData.elapsed;
         SaveData.elapsed = slot;
         SaveData.bestTime = slot;
         LookupTable.touch(slot);
         Scene scene = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
         int start = TimeUtils.startOf(metrics, SaveData.lastTime);
         // The offset is the parent duration minus the new sprite's duration, taken in long.
         // Durations 9000 and 3000 give 6000. It is set before the remainingTicks read that forms
         // the end. Keep each setWindow or setOffset directly ahead of the remainingTicks read
         // that follows it.
         TimeUtils.setOffset((long)TimeUtils.durationOf(metrics, SaveData.lastTime) - TimeUtils.durationOf(metrics, SaveData.elapsed));
         ScriptApi.place(scene, start, (int)(0L + TimeUtils.endOf(metrics, SaveData.lastTime) + TimeUtils.remainingTicks()));
         Scene current = SaveData.currentScene;
         // The upper bound grows by counters[0], and the same amount is taken off the x result.
         // With counters[0] = 500 the window is -201600..202100 and 500 is subtracted.
         TimeUtils.setWindow(-201600L, 201600L + SaveData.counters[0]);
         int offsetX = (int)(0L + TimeUtils.remainingTicks() - SaveData.counters[0]) + 0;
         TimeUtils.setWindow(-144000L, 43200L);
         ScriptApi.moveTo(current, offsetX, (int)(0L + TimeUtils.remainingTicks()) + 0);
         ScriptApi.setExpiry(SaveData.currentScene, 864000);
         // A new sprite that starts too early gets moved once more.
         if(TimeUtils.startOf(metrics, SaveData.elapsed) < (long)TimeUtils.startOf(metrics, SaveData.lastTime) - TimeUtils.durationOf(metrics, SaveData.elapsed)) {
            Scene next = SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
            // The x window here and the y window below both lie wholly below zero.
            TimeUtils.setWindow(-201600L, -86400L);
            int nextX = (int)(0L + TimeUtils.remainingTicks()) + 0;
            TimeUtils.setWindow(-144000L, -57600L);
            ScriptApi.moveTo(next, nextX, (int)(0L + TimeUtils.remainingTicks()) + 0);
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
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = LookupTable.allocateDefault(61, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      // Parent end 10000, parent duration 50000 and child duration 20000 give an end of 16960.
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), TimeUtils.startOf(metrics, SaveData.lastTime), (int)((long)TimeUtils.endOf(metrics, SaveData.lastTime) + TimeUtils.durationOf(metrics, SaveData.lastTime) - TimeUtils.durationOf(metrics, SaveData.elapsed) - 23040L));
      ScriptApi.shift(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      // The second block spans exactly the parent's start..end before its shift.
      slot = LookupTable.allocate(45, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 7, true);
      prevElapsed = SaveData.elapsed;
      prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), TimeUtils.startOf(metrics, SaveData.lastTime), TimeUtils.endOf(metrics, SaveData.lastTime));
      ScriptApi.shift(SaveData.currentScene, (int)(0L - SaveData.counters[0]) + 0);
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void scheduleOffsetBlock(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = metrics.addSprite(Scene.create(SaveData.tileSets[35], 57, 5, 12, 21, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, null, false));
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      int prevBestTime = SaveData.bestTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      SaveData.bestTime = slot;
      LookupTable.touch(slot);
      // Start is parent start minus child span plus 2880. End is parent end plus half the parent
      // duration minus half the child duration, with each half truncated separately. Parent end
      // 100 with durations 6000 and 2000 gives 2100; durations 5761 and 1 give 2980.
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)((long)TimeUtils.startOf(metrics, SaveData.lastTime) - TimeUtils.spanOf(metrics, SaveData.elapsed) + 2880L), (int)(TimeUtils.endOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.durationOf(metrics, SaveData.lastTime) / 5760L - 2880L * TimeUtils.durationOf(metrics, SaveData.elapsed) / 5760L));
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.bestTime = prevBestTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void drawIfUnmarked(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // Only entries still in state 0 are shifted and then marked with 2880.
      if(((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
         ScriptApi.shift(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), TimeUtils.positionOf(metrics, SaveData.elapsed) + (int)(0L - SaveData.counters[0]));
         SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
      }

      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void scheduleSixtyDayBlock(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      int slot = LookupTable.allocateDefault(60, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, true);
      int prevElapsed = SaveData.elapsed;
      int prevLastTime = SaveData.lastTime;
      SaveData.lastTime = SaveData.elapsed;
      SaveData.elapsed = slot;
      LookupTable.touch(slot);
      // Start is parent start plus half the parent span minus half the child span: start 0 with
      // spans 100 and 40 gives 30. The end is 1382400 minus the child's duration and does not
      // depend on the parent.
      ScriptApi.place(SaveData.currentScene = metrics.spriteAt(SaveData.elapsed), (int)(TimeUtils.startOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.spanOf(metrics, SaveData.lastTime) / 5760L - 2880L * TimeUtils.spanOf(metrics, SaveData.elapsed) / 5760L), (int)(1382400L - TimeUtils.durationOf(metrics, SaveData.elapsed)));
      SaveData.elapsed = prevElapsed;
      SaveData.lastTime = prevLastTime;
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   /**
    * Writes 11520 before refreshState runs. Unlike grantWhiteBeltReward, no event is posted here
    * even when the state changes.
    */
   private static void markAndRefresh(int id) {
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
      refreshState(SaveData.elapsed);
      SaveData.elapsed = savedElapsed;
      SaveData.bestTime = savedBestTime;
      SaveData.currentScreen = savedScreen;
   }

   private static void grantWhiteBeltReward(int id) {
      GlyphMetrics metrics = GlyphEntry.shared.metrics;
      int savedElapsed = SaveData.elapsed;
      int savedBestTime = SaveData.bestTime;
      IntList savedScreen = SaveData.currentScreen;
      SaveData.elapsed = id;
      // setFlag runs first in the branch, so the flag stays set even if a later step throws.
      if(ScriptApi.hasFlag("WhiteBelt") && !ScriptApi.isSet("WhiteBelt")) {
         ScriptApi.setFlag("WhiteBelt");
         int slot = LookupTable.allocate(120, TimeUtils.defaultStart(), TimeUtils.defaultEnd(), Integer.MAX_VALUE, false, 9, true);
         int prevElapsed = SaveData.elapsed;
         int prevLastTime = SaveData.lastTime;
         SaveData.lastTime = SaveData.elapsed;
         SaveData.elapsed = slot;
         LookupTable.touch(slot);
         SaveData.currentScene = metrics.spriteAt(SaveData.elapsed);
         ScriptApi.register(metrics, SaveData.currentScene, 30);
         int changedId = SaveData.elapsed;
         // Unboxing throws NullPointerException if the new slot has no bossStates entry.
         int previousState = ((Integer)SaveData.bossStates.get(SaveData.elapsed)).intValue();
         SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
         // previousState is read before the put. Reading it afterwards would always give 11520, so
         // the event would never fire. Event 1 is posted only when this slot's state actually
         // changes to 11520.
         if(previousState != 11520) {
            GlyphEntry.shared.postEvent(1, changedId);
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

}
