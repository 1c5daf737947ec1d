package app.schedule;

import app.engine.CityFactory;
import app.engine.Clamp;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

/**
 * Every method here follows one contract. It saves SaveData.elapsed, bestTime and currentScreen,
 * points elapsed at the given slot, and restores all three before returning. Nothing is in a
 * finally block, so the restore happens only on a normal return.
 */
public final class SlotScheduler {

	private GlyphMetrics holder;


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
		GlyphMetrics sky = GlyphEntry.shared.sky;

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
					SaveData.currentScene = sky.getScene(tmpSlot);
					ScriptApi.setVisible(SaveData.currentScene, true);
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
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// Granting is one-time: it needs the flag to exist and not yet be set. The flag is set
		// before the spawn, so any later call sees it set and skips the whole block.
		if (ScriptApi.hasFlag("YellowBelt") && !ScriptApi.isFlagSet("YellowBelt")) {
			ScriptApi.setFlag("YellowBelt");

			// Spawn pattern: previousTime is set to the calling slot and elapsed to the new slot,
			// so lookups on previousTime read the parent. Both are put back before the outer
			// restore.
			int spawnSlot = LookupTable.findSlot(120, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 9, true);
			int prevResBestTime = SaveData.elapsed;
			int prevResPrev = SaveData.previousTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.previousTime = tmpElapsed;
			SaveData.elapsed = spawnSlot;
			LookupTable.activate(spawnSlot);
			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.setStage(sky, SaveData.currentScene, 10);

			int spawnedSlot = SaveData.elapsed;
			int fValueBefore = ((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue();
			SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
			// The change is reported only when the boss state really moves to 2880. A slot that
			// already held 2880 gets no notification.
			if (fValueBefore != 2880) {
				GlyphEntry.shared.notifyChange(1, spawnedSlot);
			}

			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(5760));
			SaveData.cameraStates.put(SaveData.elapsed, new Integer(0));

			SaveData.elapsed = prevResBestTime;
			SaveData.previousTime = prevResPrev;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void applyIfFlagged(int slot, long value) {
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
					activateEntry(SaveData.bestTime);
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
		GlyphMetrics sky = GlyphEntry.shared.sky;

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
				int myNewLevel = GlyphEntry.shared.level + 1;
				GlyphEntry.shared.setLevel(myNewLevel);
			} else {
				SaveData.flags[1] = 0;
				GlyphEntry.shared.setLevel(ScaleUtils.roundTicks(14400L));
			}
		} else {
			int prevResOrigin = sky.insertEntry(CityFactory.build(SaveData.tileSets[43], 71, 7, 464, 453, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, SaveData.objectSets[2], false));
			int prevResWithSprite = SaveData.elapsed;
			int tmpRes048 = SaveData.previousTime;
			int tmpRes049 = SaveData.bestTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.previousTime = tmpElapsed;
			SaveData.elapsed = prevResOrigin;
			// bestTime must hold the new entry before getEntry(bestTime) sets its sprite.
			SaveData.bestTime = prevResOrigin;
			sky.getEntry(SaveData.bestTime).setSprite(SaveData.spriteSets[10]);

			LookupTable.activate(prevResOrigin);

			SaveData.elapsed = prevResWithSprite;
			SaveData.previousTime = tmpRes048;
			SaveData.bestTime = tmpRes049;
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void scheduleUpkeep(int slot, long value) {
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		if (((Integer) SaveData.levelStates.get(SaveData.elapsed)).intValue() == value) {
			int tmpRes039 = sky.insertEntry(CityFactory.build(SaveData.tileSets[0], 126, 2, 391, 91, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
			int prevResSpawnSlot = SaveData.elapsed;
			int tmpRes041 = SaveData.previousTime;
			int tmpRes042 = SaveData.bestTime;
			int tmpElapsed = SaveData.elapsed;
			SaveData.previousTime = tmpElapsed;
			SaveData.elapsed = tmpRes039;
			SaveData.bestTime = tmpRes039;
			LookupTable.activate(tmpRes039);

			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.moveTo(SaveData.currentScene, TimeUtils.getX(sky, SaveData.previousTime), TimeUtils.getY(sky, SaveData.previousTime));
			// Width is read from the parent, with 2880 added, before the cast to int.
			ScriptApi.placeSprite(sky, SaveData.currentScene, (int) (TimeUtils.getWidth(sky, SaveData.previousTime) + 2880L), true);
			// The new entry inherits the parent's level state, read through previousTime while
			// that still holds the parent slot.
			SaveData.levelStates.put(SaveData.elapsed, new Integer(((Integer) SaveData.levelStates.get(SaveData.previousTime)).intValue()));

			SaveData.elapsed = prevResSpawnSlot;
			SaveData.previousTime = tmpRes041;
			SaveData.bestTime = tmpRes042;

			// elapsed is back on the original slot here, so the parent scene is refreshed, not the
			// spawned one.
			ScriptApi.refreshScene(sky, SaveData.elapsed);
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void markBase(int slot) {
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		if (0L==2880L) {
			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.setStage(sky, SaveData.currentScene, 3);
		} else {
			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.setStage(sky, SaveData.currentScene, 14);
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
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;

		// progressStates is set to 2880 in both branches. The scene walks only run when the boss
		// state is not 2880.
		if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue()==2880L) {
			SaveData.progressStates.put(SaveData.elapsed, new Integer(2880));
		} else {
			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.setStage(sky, SaveData.currentScene, 8);

			SaveData.progressStates.put(SaveData.elapsed, new Integer(2880));

			// the active count guards the list while it is walked; -1 marks a free entry
			IntList iList002 = GlyphMetrics.entryLists[0];
			// The count is raised around the walk and floored at zero afterwards, so an unbalanced
			// decrement cannot leave it negative.
			GlyphMetrics.activeCounts[0]++;
			for (int i = 0; i < iList002.size; i++) {
				if (iList002.values[i] == -1) { continue; }
				// bestTime is overwritten for each entry and is only put back by the final
				// restore.
				SaveData.bestTime = iList002.values[i];

				SaveData.currentScene = sky.getScene(SaveData.bestTime);
				ScriptApi.clearScene(SaveData.currentScene, 0, 0);
			}
			GlyphMetrics.activeCounts[0]--;
			if (GlyphMetrics.activeCounts[0] < 0) { GlyphMetrics.activeCounts[0] = 0; }
			SaveData.counters[11] = (int) Clamp.clamp(SaveData.counters[11] + 2880L, 14400L);
			IntList iList003 = GlyphMetrics.entryLists[62];
			GlyphMetrics.activeCounts[62]++;
			for (int i = 0; i < iList003.size; i++) {
				if (iList003.values[i] == -1) { continue; }
				SaveData.bestTime = iList003.values[i];

				stepStage(SaveData.bestTime);
			}
			GlyphMetrics.activeCounts[62]--;
			if (GlyphMetrics.activeCounts[62] < 0) { GlyphMetrics.activeCounts[62] = 0; }
		}

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void placeTimedItem(int slot, long value) {
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[2] = (int) value;

		int slot026a = LookupTable.findSlot(42, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		int prevResV251 = SaveData.elapsed;
		int prevResV252 = SaveData.previousTime;

		int tmpValue = SaveData.elapsed;
		SaveData.previousTime = tmpValue;

		SaveData.elapsed = slot026a;

		LookupTable.activate(slot026a);

		SaveData.currentScene = sky.getScene(SaveData.elapsed);
		// The cast to long comes before the multiply, so counters[5] * counters[2] cannot overflow
		// int. Example: counters[5]=2880 and counters[2]=5760 give y = 1221120 - 5760 - depth.
		ScriptApi.moveTo(SaveData.currentScene, 2292480,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.getDepth(sky, SaveData.elapsed)));

		scheduleFourWeekBlock(SaveData.elapsed);

		SaveData.elapsed = prevResV251;
		SaveData.previousTime = prevResV252;

		// This runs after the spawn context is restored, so it acts on the original slot and not
		// the new entry.
		advanceProgress(SaveData.elapsed, SaveData.counters[2], 0L);

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void refreshFlags(int slot) {
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// First every entry in list 36 is hidden, then the list 52 entries are shown.
		IntList iList004 = GlyphMetrics.entryLists[36];
		GlyphMetrics.activeCounts[36]++;
		for (int i = 0; i < iList004.size; i++) {
			if (iList004.values[i] == -1) { continue; }
			SaveData.bestTime = iList004.values[i];

			SaveData.currentScene = sky.getScene(SaveData.bestTime);
			ScriptApi.setVisible(SaveData.currentScene, false);
		}
		GlyphMetrics.activeCounts[36]--;
		if (GlyphMetrics.activeCounts[36] < 0) { GlyphMetrics.activeCounts[36] = 0; }

		IntList iList005 = GlyphMetrics.entryLists[52];
		GlyphMetrics.activeCounts[52]++;
		for (int i = 0; i < iList005.size; i++) {
			if (iList005.values[i] == -1) { continue; }
			SaveData.bestTime = iList005.values[i];

			SaveData.currentScene = sky.getScene(SaveData.bestTime);
			ScriptApi.setVisible(SaveData.currentScene, true);
			// Positions come from the slot in elapsed, not from the entry. Every shown entry gets
			// the same offset from that slot.
			int tmpRes022b = (int) (TimeUtils.getX(sky, SaveData.elapsed) + 46080L);
			int tmpRes023 = (int) (TimeUtils.getY(sky, SaveData.elapsed) + 31680L);
			ScriptApi.moveTo(SaveData.currentScene, tmpRes022b, tmpRes023);
		}
		GlyphMetrics.activeCounts[52]--;
		if (GlyphMetrics.activeCounts[52] < 0) { GlyphMetrics.activeCounts[52] = 0; }
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}


	private static void placeDualItems(int slot, long value) {
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[2] = (int) value;

		// Unlike placeTimedItem, progress is advanced before the two entries are spawned.
		advanceProgress(SaveData.elapsed, SaveData.counters[2], 0L);

		int slot026c = LookupTable.findSlot(43, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		int prevResV251 = SaveData.elapsed;
		int prevResV252 = SaveData.previousTime;

		int tmpValue = SaveData.elapsed;
		SaveData.previousTime = tmpValue;

		SaveData.elapsed = slot026c;

		LookupTable.activate(slot026c);

		SaveData.currentScene = sky.getScene(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene, 2355840,
			(int) (1221120L - (long) SaveData.counters[5] * SaveData.counters[2] / 2880L - TimeUtils.getDepth(sky, SaveData.elapsed)));
		SaveData.elapsed = prevResV251;
		SaveData.previousTime = prevResV252;

		int slot026d = LookupTable.findSlot(46, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, false, 5, true);

		prevResV251 = SaveData.elapsed;
		prevResV252 = SaveData.previousTime;

		tmpValue = SaveData.elapsed;
		SaveData.previousTime = tmpValue;

		SaveData.elapsed = slot026d;

		LookupTable.activate(slot026d);

		SaveData.currentScene = sky.getScene(SaveData.elapsed);
		// The int-by-long product is done in long. Example: counters[5]=2880 and counters[2]=2880
		// give 1221120 - 5760 - counters[6].
		ScriptApi.moveTo(SaveData.currentScene, 2304000,
			(int) (1221120L - SaveData.counters[5] * (SaveData.counters[2] + 2880L) / 2880L - SaveData.counters[6]));

		setupPairedItem(SaveData.elapsed);

		SaveData.elapsed = prevResV251;
		SaveData.previousTime = prevResV252;

		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void refreshPalette(int slot) {
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// Same hide-then-show order as refreshFlags, but using list 68 and offsets of 51840 and
		// 46080.
		IntList iList004 = GlyphMetrics.entryLists[36];
		GlyphMetrics.activeCounts[36]++;
		for (int i = 0; i < iList004.size; i++) {
			if (iList004.values[i] == -1) { continue; }
			SaveData.bestTime = iList004.values[i];

			SaveData.currentScene = sky.getScene(SaveData.bestTime);
			ScriptApi.setVisible(SaveData.currentScene, false);
		}
		GlyphMetrics.activeCounts[36]--;
		if (GlyphMetrics.activeCounts[36] < 0) { GlyphMetrics.activeCounts[36] = 0; }

		IntList iList005 = GlyphMetrics.entryLists[68];
		GlyphMetrics.activeCounts[68]++;
		for (int i = 0; i < iList005.size; i++) {
			if (iList005.values[i] == -1) { continue; }
			SaveData.bestTime = iList005.values[i];

			SaveData.currentScene = sky.getScene(SaveData.bestTime);
			ScriptApi.setVisible(SaveData.currentScene, true);
			int tmpRes022b = (int) (TimeUtils.getX(sky, SaveData.elapsed) + 51840L);
			int tmpRes023 = (int) (TimeUtils.getY(sky, SaveData.elapsed) + 46080L);
			ScriptApi.moveTo(SaveData.currentScene, tmpRes022b, tmpRes023);
		}
		GlyphMetrics.activeCounts[68]--;
		if (GlyphMetrics.activeCounts[68] < 0) { GlyphMetrics.activeCounts[68] = 0; }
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
		TimeUtils.setWindow(2880L, 5760L);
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
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;
		SaveData.elapsed = slot;

		// The stage is shown before the daily checks are scheduled, and the slot is refreshed
		// last.
		ScriptApi.showStage(4, 43, 0, false);
		scheduleDailyChecks(SaveData.elapsed);
		ScriptApi.refreshScene(sky, SaveData.elapsed);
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
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		int prevResOrigin = sky.insertEntry(CityFactory.build(SaveData.tileSets[38], 49, 5, 96, 96, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
		int prevResWithSprite = SaveData.elapsed;
		int tmpRes048 = SaveData.previousTime;
		int tmpRes049 = SaveData.bestTime;
		int tmpElapsed = SaveData.elapsed;
		SaveData.previousTime = tmpElapsed;
		SaveData.elapsed = prevResOrigin;
		SaveData.bestTime = prevResOrigin;
		SaveData.currentScene = sky.getScene(SaveData.elapsed);

		int tmpRes038v4 = (int) (TimeUtils.getX(sky, SaveData.previousTime) + 288000L);
		// Parent y plus parent depth, minus own depth, lines up the two depth edges before the
		// 72000 shift.
		int tmpRes0386 = (int) ((long) TimeUtils.getY(sky, SaveData.previousTime) + TimeUtils.getDepth(sky, SaveData.previousTime) - TimeUtils.getDepth(sky, SaveData.elapsed) - 72000L);
		ScriptApi.moveTo(SaveData.currentScene, tmpRes038v4, tmpRes0386);
		SaveData.elapsed = prevResWithSprite;
		SaveData.previousTime = tmpRes048;
		SaveData.bestTime = tmpRes049;
		// This insert runs after elapsed was restored, so the second entry also gets the original
		// slot as its parent.
		int prevResOrigin2 = sky.insertEntry(CityFactory.build(SaveData.tileSets[39], 50, 5, 96, 96, TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
		int prevResWithSprite2 = SaveData.elapsed;
		int tmpRes063 = SaveData.previousTime;
		int tmpRes064 = SaveData.bestTime;
		int tmpElapsed2 = SaveData.elapsed;
		SaveData.previousTime = tmpElapsed2;
		SaveData.elapsed = prevResOrigin2;
		SaveData.bestTime = prevResOrigin2;
		SaveData.currentScene = sky.getScene(SaveData.elapsed);

		// The second entry is placed from the parent's far edge. Parent x plus parent height,
		// minus its own height, minus 288000 mirrors the first entry's +288000 offset.
		int tmpRes071v4 = (int) ((long) TimeUtils.getX(sky, SaveData.previousTime) + TimeUtils.getHeight(sky, SaveData.previousTime) - TimeUtils.getHeight(sky, SaveData.elapsed) - 288000L);
		int tmpRes075 = (int) ((long) TimeUtils.getY(sky, SaveData.previousTime) + TimeUtils.getDepth(sky, SaveData.previousTime) - TimeUtils.getDepth(sky, SaveData.elapsed) - 72000L);
		ScriptApi.moveTo(SaveData.currentScene, tmpRes071v4, tmpRes075);
		SaveData.elapsed = prevResWithSprite2;
		SaveData.previousTime = tmpRes063;
		SaveData.bestTime = tmpRes064;
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	private static void hideIfBelow(int slot, long value) {
		GlyphMetrics sky = GlyphEntry.shared.sky;
		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		int tmpRes022 = ((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue();
		// The scene is made visible when the boss state is at most value. Otherwise visibility is
		// left untouched.
		if (tmpRes022<=value) {
			SaveData.currentScene = sky.getScene(SaveData.elapsed);
			ScriptApi.setVisible(SaveData.currentScene, true);
		}
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}

	public static final void hideSlot(int slot) {
		GlyphMetrics sky = GlyphEntry.shared.sky;

		int prevIdx = SaveData.elapsed;
		int prevRes0 = SaveData.bestTime;
		IntList prevRes1 = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.currentScene = sky.getScene(SaveData.elapsed);

		// Only the offset is changed. Visibility is not touched.
		ScriptApi.setOffset(SaveData.currentScene, -288000);
		SaveData.elapsed = prevIdx;
		SaveData.bestTime = prevRes0;
		SaveData.currentScreen = prevRes1;
	}
}
