package app.schedule;

import app.engine.CityFactory;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

// This file shows the final part of the SlotScheduler class: scheduling windows, timed state
// changes and slot layouts. Members it uses that are declared in the other parts:
//   private static void applyWindowExtra(int slot)
//   private static void applyWindowFinal(int slot)
//   private static void markAndRefresh(int slot)
//   private static void scheduleHalfWeekBlocks(int slot)
//   private static void scheduleOffsetBlock(int slot)
//   private static void completeSlot(int slot)
//   private static void grantWhiteBeltReward(int slot)
//   private static void applyWindowShort(int slot)
//   private static void applyWindowMedium(int slot)
//   private static void applyWindowLong(int slot)
//   private static void applyWindowMax(int slot)
public final class SlotScheduler {
	// Creates a row of type-97 entries across the slot's width; with tips == 5760 every active
	// type-97 entry is then sent event 31.
	private static void scheduleWindow(int slot, long tips) {
		MapAccess map = GlyphEntry.shared.sky;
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
		firstSlot = LookupTable.create(97, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 2, true);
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
						/ TimeUtils.widthOf(map, SaveData.elapsed) / 2880L * 2880L + 2880L)));
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene, 0, 0);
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
			nextSlot = LookupTable.create(97, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 2, true);
			int elapsedBeforeNext;
			elapsedBeforeNext = SaveData.elapsed;
			int lastBeforeNext;
			lastBeforeNext = SaveData.lastTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = nextSlot;
			SaveData.currentScene = map.sceneAt(SaveData.elapsed);
			// x is (width - 2880) times puzzleStates / 2880, read from the caller slot through
			// lastTime, with the width taken from the new entry. With width 100000 the loop
			// entries land at 97120, then 194240, after the first entry at 0.
			ScriptApi.setPosition(SaveData.currentScene, (int) ((TimeUtils.widthOf(map, SaveData.elapsed) - 2880L)
					* ((Integer) SaveData.puzzleStates.get(SaveData.lastTime)).intValue() / 2880L), 0);
			SaveData.elapsed = elapsedBeforeNext;
			SaveData.lastTime = lastBeforeNext;
			SaveData.puzzleStates.put(SaveData.elapsed, new Integer(
					((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue() + 2880));
		}
		if (tips == 5760L) {
			IntList active;
			active = MapAccess.entryLists[97];
			// Every walk of entryLists[n] raises activeCounts[n] before and lowers it after,
			// clamped at zero, and skips slots holding -1. Keep the pair together when editing any
			// walk.
			MapAccess.activeCounts[97]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					// bestTime is overwritten for each entry and only restored at the end of the
					// method.
					SaveData.bestTime = active.items[i];
					SaveData.currentScene = map.sceneAt(SaveData.bestTime);
					ScriptApi.sendEvent(map, SaveData.currentScene, 31);
				}
			}
			MapAccess.activeCounts[97]--;
			if (MapAccess.activeCounts[97] < 0) {
				MapAccess.activeCounts[97] = 0;
			}
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = returnScreen;
	}

	public static final void refreshSlot(int slot) {
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setState(SaveData.currentScene, 0);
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
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowShort(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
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
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 2880L) {
					IntList active;
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowMedium(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 5760L) {
					IntList active;
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowLong(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 8640L) {
					IntList active;
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowMax(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 11520L) {
					IntList active;
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowExtra(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 14400L) {
					IntList active;
					active = MapAccess.entryLists[31];
					MapAccess.activeCounts[31]++;
					for (int i = 0; i < active.size; i++) {
						if (active.items[i] != -1) {
							SaveData.bestTime = active.items[i];
							applyWindowFinal(SaveData.bestTime);
						}
					}
					MapAccess.activeCounts[31]--;
					if (MapAccess.activeCounts[31] < 0) {
						MapAccess.activeCounts[31] = 0;
					}
					int savePuzzle;
					savePuzzle = SaveData.elapsed;
					int saveW;
					saveW = ((Integer) SaveData.puzzleStates.get(SaveData.elapsed)).intValue();
					SaveData.puzzleStates.put(SaveData.elapsed, new Integer(0));
					if (saveW != 0) {
						GlyphEntry.shared.postEvent(10, savePuzzle);
					}
				} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 17280L) {
					// Only this stage leaves puzzleStates at 2880, so every later call sets the
					// delay again.
					GlyphEntry.shared.setDelay(ScaleUtils.roundTicks(8640L));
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
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		IntList active;
		active = MapAccess.entryLists[31];
		MapAccess.activeCounts[31]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.bestTime = active.items[i];
				markAndRefresh(SaveData.bestTime);
			}
		}
		MapAccess.activeCounts[31]--;
		if (MapAccess.activeCounts[31] < 0) {
			MapAccess.activeCounts[31] = 0;
		}
		// This check runs before the stage ladder below, so the build happens on the call that
		// finds 14400, the same call that moves it to 17280.
		if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 14400L
				&& SaveData.counters[1] == 0L) {
			int created;
			created = map.add(CityFactory.build(SaveData.tileSets[31], 63, 25, 412, 263, TimeUtils.originX(), (TimeUtils.originY()),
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
			map.entryAt(SaveData.elapsed).applySprites(SaveData.spriteSets[4]);
			LookupTable.activate(SaveData.elapsed);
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
				GlyphEntry.shared.postEvent(10, savePuzzle);
			}
		}
		// This is set on every call, so the build branch runs at most once until counters[1] is 0
		// again.
		SaveData.counters[1] = -2880;
		if (2880L == 2880L) {
			if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 0L) {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[15]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 2880L) {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[17]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 5760L) {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[19]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(8640));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 8640L) {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[21]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(11520));
			} else if (((Integer) SaveData.bossStates.get(SaveData.elapsed)).intValue() == 11520L) {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[22]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(14400));
			} else {
				map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[23]);
				SaveData.bossStates.put(SaveData.elapsed, new Integer(17280));
				IntList active2;
				active2 = MapAccess.entryLists[31];
				MapAccess.activeCounts[31]++;
				for (int i = 0; i < active2.size; i++) {
					if (active2.items[i] != -1) {
						SaveData.bestTime = active2.items[i];
						grantWhiteBeltReward(SaveData.bestTime);
					}
				}
				MapAccess.activeCounts[31]--;
				if (MapAccess.activeCounts[31] < 0) {
					MapAccess.activeCounts[31] = 0;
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
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		if (((Integer) SaveData.itemStates.get(SaveData.elapsed)).intValue() == 2880L) {
			IntList active;
			active = MapAccess.entryLists[62];
			MapAccess.activeCounts[62]++;
			for (int i = 0; i < active.size; i++) {
				if (active.items[i] != -1) {
					SaveData.bestTime = active.items[i];
					completeSlot(SaveData.bestTime);
				}
			}
			MapAccess.activeCounts[62]--;
			if (MapAccess.activeCounts[62] < 0) {
				MapAccess.activeCounts[62] = 0;
			}
		} else {
			IntList active3;
			active3 = MapAccess.entryLists[31];
			MapAccess.activeCounts[31]++;
			for (int i = 0; i < active3.size; i++) {
				if (active3.items[i] != -1) {
					SaveData.bestTime = active3.items[i];
					SaveData.eventStates.put(SaveData.bestTime, new Integer(2880));
				}
			}
			MapAccess.activeCounts[31]--;
			if (MapAccess.activeCounts[31] < 0) {
				MapAccess.activeCounts[31] = 0;
			}
			IntList active4;
			active4 = MapAccess.entryLists[62];
			MapAccess.activeCounts[62]++;
			for (int i = 0; i < active4.size; i++) {
				if (active4.items[i] != -1) {
					SaveData.bestTime = active4.items[i];
					stepStage(SaveData.bestTime);
				}
			}
			MapAccess.activeCounts[62]--;
			if (MapAccess.activeCounts[62] < 0) {
				MapAccess.activeCounts[62] = 0;
			}
		}
		// Uses elapsed as the slot, which holds because stepStage restores elapsed before
		// returning.
		ScriptApi.refresh(map, SaveData.elapsed);
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Shows frame 27, puts the slot back at stage 0 (the start of the stepStage ladder) and sends
	 * event 27.
	 */
	public static final void markSlotDone(int slot) {
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		if (2880L == 2880L) {
			map.entryAt(SaveData.elapsed).setFrame(0, platforms.text.Engine.frames[27]);
			SaveData.bossStates.put(SaveData.elapsed, new Integer(0));
			SaveData.currentScene = map.sceneAt(SaveData.elapsed);
			ScriptApi.sendEvent(map, SaveData.currentScene, 27);
		} else {
			SaveData.currentScene = map.sceneAt(SaveData.elapsed);
			ScriptApi.sendEvent(map, SaveData.currentScene, 26);
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	/**
	 * Zeroes counters 0, 8 and 9 and sets counters[10] to 2880, the same step size the stage
	 * values use.
	 */
	public static final void resetCounters(int slot) {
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
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = LookupTable.create(51, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setX(SaveData.currentScene, 0);
		// In creation order the three entries get bossStates 2880, 5760, 8640 and puzzleStates
		// 8640, 2880, 5760.
		SaveData.bossStates.put(SaveData.elapsed, new Integer(2880));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = LookupTable.create(51, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		// Each x uses the width of the entry being placed. The second goes at width - 2880 and the
		// third at 2 * width - 5760, twice that step. Width 100000 gives 97120 and 194240.
		ScriptApi.setX(SaveData.currentScene, (int) (TimeUtils.widthOf(map, SaveData.elapsed) - 2880L));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(5760));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(2880));
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		int thirdSlot;
		thirdSlot = LookupTable.create(51, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 7, true);
		int elapsedBeforeThird;
		elapsedBeforeThird = SaveData.elapsed;
		int lastBeforeThird;
		lastBeforeThird = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setX(SaveData.currentScene, (int) (TimeUtils.widthOf(map, SaveData.elapsed) * 5760L / 2880L - 5760L));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.puzzleStates.put(SaveData.elapsed, new Integer(5760));
		SaveData.elapsed = elapsedBeforeThird;
		SaveData.lastTime = lastBeforeThird;
		IntList active;
		active = MapAccess.entryLists[51];
		MapAccess.activeCounts[51]++;
		for (int i = 0; i < active.size; i++) {
			if (active.items[i] != -1) {
				SaveData.bestTime = active.items[i];
				SaveData.currentScene = map.sceneAt(SaveData.bestTime);
				// Applies to every active type-51 entry, including ones that existed before this
				// call.
				ScriptApi.setY(SaveData.currentScene, 544320);
			}
		}
		MapAccess.activeCounts[51]--;
		if (MapAccess.activeCounts[51] < 0) {
			MapAccess.activeCounts[51] = 0;
		}
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Creates two type-46 entries; the first is placed higher by twice its height.
	public static final void layoutTwoSlots(int slot) {
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = LookupTable.create(46,
				(TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene,
				2304000, (int) (1221120L
						- TimeUtils.heightOf(map, SaveData.elapsed) * 5760L / 2880L));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		scheduleOffsetBlock(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = LookupTable.create(46, (TimeUtils.originX()), (TimeUtils.originY()),
				Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene, 2304000,
				(int) (1221120L - TimeUtils.heightOf(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

	// Creates three columns of a type-43 and a type-46 entry, each column shifted right by counters[5].
	public static final void layoutSlots(int slot) {
		MapAccess map = GlyphEntry.shared.sky;
		int saveElapsed = SaveData.elapsed;
		int saveSlot = SaveData.bestTime;
		IntList cursor = SaveData.currentScreen;
		SaveData.elapsed = slot;
		int firstSlot;
		firstSlot = LookupTable.create(43, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFirst;
		elapsedBeforeFirst = SaveData.elapsed;
		int lastBeforeFirst;
		lastBeforeFirst = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		// A type-43 sits 51840 right of the type-46 in the same column and rests on 1221120. Its
		// partner type-46 is lifted further by counters[6].
		ScriptApi.setPosition(SaveData.currentScene, 2355840,
				(int) (1221120L - TimeUtils.heightOf(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeFirst;
		SaveData.lastTime = lastBeforeFirst;
		int secondSlot;
		secondSlot = LookupTable.create(46, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSecond;
		elapsedBeforeSecond = SaveData.elapsed;
		int lastBeforeSecond;
		lastBeforeSecond = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene, 2304000,
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.heightOf(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeSecond;
		SaveData.lastTime = lastBeforeSecond;
		int thirdSlot;
		thirdSlot = LookupTable.create(46, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeThird;
		elapsedBeforeThird = SaveData.elapsed;
		int lastBeforeThird;
		lastBeforeThird = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene, (int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.heightOf(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeThird;
		SaveData.lastTime = lastBeforeThird;
		int fourthSlot;
		fourthSlot = LookupTable.create(43, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFourth;
		elapsedBeforeFourth = SaveData.elapsed;
		int lastBeforeFourth;
		lastBeforeFourth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fourthSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene, (int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.heightOf(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeFourth;
		SaveData.lastTime = lastBeforeFourth;
		int fifthSlot;
		fifthSlot = LookupTable.create(46, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeFifth;
		elapsedBeforeFifth = SaveData.elapsed;
		int lastBeforeFifth;
		lastBeforeFifth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fifthSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		// Column k (0, 1, 2) adds k * counters[5] to x; "* 5760L / 2880L" doubles it. With
		// counters[5] = 100000 the type-46 x values are 2304000, 2404000, 2504000. Positions are
		// narrowed to int after the sum.
		ScriptApi.setPosition(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - SaveData.counters[6]
						- TimeUtils.heightOf(map, SaveData.elapsed)));
		scheduleHalfWeekBlocks(SaveData.elapsed);
		SaveData.elapsed = elapsedBeforeFifth;
		SaveData.lastTime = lastBeforeFifth;
		int sixthSlot;
		sixthSlot = LookupTable.create(43, (TimeUtils.originX()), (TimeUtils.originY()), Integer.MAX_VALUE, false, 5, true);
		int elapsedBeforeSixth;
		elapsedBeforeSixth = SaveData.elapsed;
		int lastBeforeSixth;
		lastBeforeSixth = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sixthSlot;
		LookupTable.activate(SaveData.elapsed);
		SaveData.currentScene = map.sceneAt(SaveData.elapsed);
		ScriptApi.setPosition(SaveData.currentScene,
				(int) (2355840L + SaveData.counters[5] * 5760L / 2880L),
				(int) (1221120L - TimeUtils.heightOf(map, SaveData.elapsed)));
		SaveData.elapsed = elapsedBeforeSixth;
		SaveData.lastTime = lastBeforeSixth;
		SaveData.elapsed = saveElapsed;
		SaveData.bestTime = saveSlot;
		SaveData.currentScreen = cursor;
	}

}
