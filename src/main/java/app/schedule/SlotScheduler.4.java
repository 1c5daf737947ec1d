package app.schedule;

import app.engine.CityFactory;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeUtils;

/**
 * Each method here points the shared SaveData cursor (elapsed) at one slot and restores elapsed,
 * bestTime and currentScreen on exit, so callers see those globals unchanged. currentScene is
 * never restored and is left on the last instance touched. Coordinates and most stored values are
 * multiples of 2880.
 */
public final class SlotScheduler {

	private static void scheduleEventsA(final int slot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Each block below makes one new instance. It saves elapsed and lastTime, then sets
		// lastTime to this slot and elapsed to the new index. Inside the block, lastTime is the
		// owner and elapsed is the child, and helpers called there see the child as elapsed. The
		// pair is restored before the next block.
		final int dawnIndex = LookupTable.create(43,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = dawnIndex;
		LookupTable.setUp(dawnIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				2355840, (int) (1221120L - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int sunsetIndex = LookupTable.create(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sunsetIndex;
		LookupTable.setUp(sunsetIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				2304000, (int) (1221120L - SaveData.counters[6] - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		placeSegment(SaveData.elapsed);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		final int duskIndex = LookupTable.create(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = duskIndex;
		LookupTable.setUp(duskIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - SaveData.counters[6] - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		placeSegment(SaveData.elapsed);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;

		final int nightIndex = LookupTable.create(43,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = nightIndex;
		LookupTable.setUp(nightIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				(int) (2355840L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void scheduleEventsB(final int slot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		final int sunsetIndex = LookupTable.create(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sunsetIndex;
		LookupTable.setUp(sunsetIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				2304000, (int) (1221120L - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		placeSegment(SaveData.elapsed);
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int secondSunsetIndex = LookupTable.create(46,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondSunsetIndex;
		LookupTable.setUp(secondSunsetIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				(int) (2304000L + SaveData.counters[5]),
				(int) (1221120L - TimeUtils.heightOf(metrics, SaveData.elapsed)));
		placeSegment(SaveData.elapsed);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		final int skyBlockIndex = LookupTable.create(42,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = skyBlockIndex;
		LookupTable.setUp(skyBlockIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.setLayer(SaveData.currentScene, 3);
		ScriptApi.moveTo(SaveData.currentScene,
				2304000,
				(int) (1215360L - SaveData.counters[5] * 11520L / 2880L
						- TimeUtils.heightOf(metrics, SaveData.elapsed)));
		refreshAllSlots(SaveData.elapsed);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;

		final int skyFollowIndex = LookupTable.create(42,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 5, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = skyFollowIndex;
		LookupTable.setUp(skyFollowIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.setLayer(SaveData.currentScene, 3);
		final CityFactory followScene = SaveData.currentScene;
		// The follower starts one width of itself to the right of x = 2304000.
		final int followX = (int) (2304000L + TimeUtils.widthOf(metrics, SaveData.elapsed));
		// setRandomRange must come before randomValue for the range to take effect on this draw.
		TimeUtils.setRandomRange(2880L);
		ScriptApi.moveTo(followScene,
				followX,
				(int) (1215360L - SaveData.counters[5]
						* (11520L - TimeUtils.randomValue()) / 2880L
						- TimeUtils.heightOf(metrics, SaveData.elapsed)));
		refreshAllSlots(SaveData.elapsed);
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void initSchedule(final int slot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// The random start value stored in bossStates decides the branch completeSchedule takes.
		// Only an exact 0 applies action 15 there.
		TimeUtils.setRandomRange(11520L);
		SaveData.bossStates.put(
				SaveData.elapsed,
				new Integer((int) (0L + TimeUtils.randomValue())));
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		// Alarms 0 to 4 on this slot get delays of 50, 500, 250, 5000 and 20000.
		ScriptApi.setAlarm(0, SaveData.elapsed, SaveData.currentScene.data,
				50, true);
		ScriptApi.setAlarm(1, SaveData.elapsed, SaveData.currentScene.data,
				500, true);
		ScriptApi.setAlarm(2, SaveData.elapsed, SaveData.currentScene.data,
				250, true);
		ScriptApi.setAlarm(3, SaveData.elapsed, SaveData.currentScene.data,
				5000, true);
		ScriptApi.setAlarm(4, SaveData.elapsed, SaveData.currentScene.data,
				20000, true);
		SaveData.counters[7] = 2880;
		ScriptApi.refresh();

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void completeSchedule(final int slot, final long condition) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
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
					SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
					ScriptApi.applyAction(metrics,
							SaveData.currentScene, 15);
					applyFlagZeroState(SaveData.elapsed);
				} else {
					SaveData.aiStates.put(SaveData.elapsed, new Integer(TimeUtils.ticksOf(GlyphEntry.shared)));
					SaveData.enemyStates.put(SaveData.elapsed,
							new Integer(0));
				}
			} else {
				SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
				ScriptApi.applyAction(metrics,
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
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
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
			final int hourlyIndex = LookupTable.create(46,
					TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
					Integer.MAX_VALUE, false, 5, true);
			final int savedElapsed2 = SaveData.elapsed;
			final int savedLastTime = SaveData.lastTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = hourlyIndex;
			LookupTable.setUp(hourlyIndex);
			SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
			ScriptApi.moveTo(SaveData.currentScene, 2304000,
					(int) (1221120L - TimeUtils.heightOf(metrics, SaveData.elapsed)
							* (SaveData.counters[3] + baseOffset) / 2880L));
			placeSegment(SaveData.elapsed);
			SaveData.elapsed = savedElapsed2;
			SaveData.lastTime = savedLastTime;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	public static final void finishSchedule(final int slot, final long counterGoal, final long remaining, final long advance) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// Runs only when the slot's trackStates entry equals counterGoal exactly. A missing entry
		// throws on unboxing.
		if (((Integer) SaveData.trackStates.get(SaveData.elapsed)).intValue() == counterGoal) {
			SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
			// 2880 * w / 5760 is w / 2, so (remaining, advance) becomes the centre of the
			// instance. For example, width 11520 gives 5760.
			final int centerDist = (int) (remaining
					- 2880L * TimeUtils.widthOf(metrics,
							SaveData.elapsed) / 5760L);
			final int centerYDist = (int) (advance
					- 2880L * TimeUtils.heightOf(metrics,
							SaveData.elapsed) / 5760L);
			ScriptApi.moveTo(SaveData.currentScene,
					centerDist, centerYDist);
			ScriptApi.setVisible(SaveData.currentScene, true);
			ScriptApi.setAlarm(20, SaveData.elapsed,
					SaveData.currentScene.data, 1600, false);
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void startRound(final int slot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		// 1036800 is 360 * 2880.
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		// Visit every live entry of list 51, tracking the nesting depth while iterating
		final IntList clearList = GlyphMetrics.objectLists[51];
		// The depth counter is raised around the walk and clamped at 0 after it drops. Entries of
		// -1 are empty and skipped, and count is reread on every pass.
		GlyphMetrics.iterationDepths[51]++;
		for (int entry = 0; entry < clearList.count; entry++) {
			if (clearList.items[entry] != -1) {
				// bestTime is set to each entry before the call, so clearSlot sees it as the
				// current item.
				clearSlot(SaveData.bestTime = clearList.items[entry]);
			}
		}
		GlyphMetrics.iterationDepths[51]--;
		if (GlyphMetrics.iterationDepths[51] < 0) {
			GlyphMetrics.iterationDepths[51] = 0;
		}
		final IntList itemList = GlyphMetrics.objectLists[20];
		GlyphMetrics.iterationDepths[20]++;
		for (int entry = 0; entry < itemList.count; entry++) {
			if (itemList.items[entry] != -1) {
				SaveData.bestTime = itemList.items[entry];
				// Every list-20 entry is marked 2880 before the activation pass below runs over
				// the same list.
				SaveData.itemStates.put(SaveData.bestTime, new Integer(2880));
			}
		}
		GlyphMetrics.iterationDepths[20]--;
		if (GlyphMetrics.iterationDepths[20] < 0) {
			GlyphMetrics.iterationDepths[20] = 0;
		}
		// 14400 is 5 * 2880. startLongRound is identical except that it stores 17280 (6 * 2880).
		SaveData.progressStates.put(SaveData.elapsed, new Integer(14400));
		SaveData.timerStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.setAlarm(14, SaveData.elapsed, SaveData.currentScene.data, 1000, true);
		final IntList activateList = GlyphMetrics.objectLists[20];
		GlyphMetrics.iterationDepths[20]++;
		for (int entry = 0; entry < activateList.count; entry++) {
			if (activateList.items[entry] != -1) {
				activateSlot(SaveData.bestTime = activateList.items[entry]);
			}
		}
		GlyphMetrics.iterationDepths[20]--;
		if (GlyphMetrics.iterationDepths[20] < 0) {
			GlyphMetrics.iterationDepths[20] = 0;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void startLongRound(final int slot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		SaveData.counters[0] = 1036800;
		SaveData.counters[7] = 2880;
		final IntList clearList = GlyphMetrics.objectLists[51];
		GlyphMetrics.iterationDepths[51]++;
		for (int entry = 0; entry < clearList.count; entry++) {
			if (clearList.items[entry] != -1) {
				clearSlot(SaveData.bestTime = clearList.items[entry]);
			}
		}
		GlyphMetrics.iterationDepths[51]--;
		if (GlyphMetrics.iterationDepths[51] < 0) {
			GlyphMetrics.iterationDepths[51] = 0;
		}
		final IntList itemList = GlyphMetrics.objectLists[20];
		GlyphMetrics.iterationDepths[20]++;
		for (int entry = 0; entry < itemList.count; entry++) {
			if (itemList.items[entry] != -1) {
				SaveData.bestTime = itemList.items[entry];
				SaveData.itemStates.put(SaveData.bestTime, new Integer(2880));
			}
		}
		GlyphMetrics.iterationDepths[20]--;
		if (GlyphMetrics.iterationDepths[20] < 0) {
			GlyphMetrics.iterationDepths[20] = 0;
		}
		// This is the only difference from startRound: progress starts at 17280 instead of 14400.
		SaveData.progressStates.put(SaveData.elapsed, new Integer(17280));
		SaveData.timerStates.put(SaveData.elapsed, new Integer(8640));
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.setAlarm(14, SaveData.elapsed, SaveData.currentScene.data, 1000, true);
		final IntList activateList = GlyphMetrics.objectLists[20];
		GlyphMetrics.iterationDepths[20]++;
		for (int entry = 0; entry < activateList.count; entry++) {
			if (activateList.items[entry] != -1) {
				activateSlot(SaveData.bestTime = activateList.items[entry]);
			}
		}
		GlyphMetrics.iterationDepths[20]--;
		if (GlyphMetrics.iterationDepths[20] < 0) {
			GlyphMetrics.iterationDepths[20] = 0;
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
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = slot;
		final int leftIndex = LookupTable.create(92,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = leftIndex;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		// The left piece shares the owner's x and is centred vertically on it: ownerY + ownerH / 2
		// - childH / 2.
		ScriptApi.moveTo(SaveData.currentScene, TimeUtils.xOf(metrics, SaveData.lastTime),
				(int) (TimeUtils.yOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.heightOf(metrics, SaveData.lastTime) / 5760L
						- 2880L * TimeUtils.heightOf(metrics, SaveData.elapsed) / 5760L));
		// The owner's bossStates becomes the left piece's width minus 2880. The eight pieces below
		// start at that x offset.
		SaveData.bossStates.put(SaveData.lastTime,
				new Integer((int) (TimeUtils.widthOf(metrics, SaveData.elapsed) - 2880L)));
		SaveData.bossStates.put(SaveData.elapsed, new Integer(28800));
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;

		final int rightIndex = LookupTable.create(92,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 37, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = rightIndex;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				(int) ((long) TimeUtils.xOf(metrics, SaveData.lastTime) + TimeUtils.widthOf(metrics, SaveData.lastTime)
						- TimeUtils.widthOf(metrics, SaveData.elapsed)),
				(int) (TimeUtils.yOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.heightOf(metrics, SaveData.lastTime) / 5760L
						- 2880L * TimeUtils.heightOf(metrics, SaveData.elapsed) / 5760L));
		ScriptApi.applyAction(metrics, SaveData.currentScene, 38);
		SaveData.bossStates.put(SaveData.elapsed, new Integer(288000));
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;

		// progressStates of the burst slot counts pieces in steps of 2880. It is reset here and
		// bumped after each piece, so piece k reads k * 2880.
		SaveData.progressStates.put(SaveData.elapsed, new Integer(0));
		for (int piece = 0; piece < 8; piece++) {
			// Inside the loop, lastTime is the burst slot, not the previous piece. bestTime is
			// also saved because it is pointed at the new piece.
			final int pieceIndex = metrics.register(CityFactory.build(SaveData.resources[22], 93, 2, 41, 18,
					TimeUtils.elapsedTicks(), TimeUtils.currentTicks(), Integer.MAX_VALUE, null, false));
			final int savedElapsed4 = SaveData.elapsed;
			final int savedLastTime3 = SaveData.lastTime;
			final int savedBestTime2 = SaveData.bestTime;
			SaveData.lastTime = SaveData.elapsed;
			SaveData.elapsed = pieceIndex;
			SaveData.bestTime = pieceIndex;
			SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
			ScriptApi.moveTo(SaveData.currentScene,
					(int) ((long) TimeUtils.xOf(metrics, SaveData.lastTime)
							+ ((Integer) SaveData.bossStates.get(SaveData.lastTime)).intValue()
							+ (long) TimeUtils.widthOf(metrics, SaveData.elapsed)
									* ((Integer) SaveData.progressStates.get(SaveData.lastTime)).intValue() / 2880L),
					(int) (TimeUtils.yOf(metrics, SaveData.lastTime) + 2880L * TimeUtils.heightOf(metrics, SaveData.lastTime) / 5760L
							- 2880L * TimeUtils.heightOf(metrics, SaveData.elapsed) / 5760L));
			// Stores (progress + 5760) * 10. Piece 0 gets 57600 and piece 7 gets (20160 + 5760) *
			// 10 = 259200.
			SaveData.bossStates.put(SaveData.elapsed,
					new Integer((int) ((((Integer) SaveData.progressStates.get(SaveData.lastTime)).intValue() + 5760L)
							* 28800L / 2880L)));
			SaveData.elapsed = savedElapsed4;
			SaveData.lastTime = savedLastTime3;
			SaveData.bestTime = savedBestTime2;
			// This runs after elapsed is restored, so it bumps the burst slot's counter, not the
			// piece's.
			SaveData.progressStates.put(SaveData.elapsed,
					new Integer(((Integer) SaveData.progressStates.get(SaveData.elapsed)).intValue() + 2880));
		}
		final IntList hideList = GlyphMetrics.objectLists[89];
		GlyphMetrics.iterationDepths[89]++;
		for (int entry = 0; entry < hideList.count; entry++) {
			if (hideList.items[entry] != -1) {
				SaveData.bestTime = hideList.items[entry];
				// currentScene is left on the last hidden entry of list 89.
				ScriptApi.setVisible(SaveData.currentScene = metrics.instanceFor(SaveData.bestTime), false);
			}
		}
		GlyphMetrics.iterationDepths[89]--;
		if (GlyphMetrics.iterationDepths[89] < 0) {
			GlyphMetrics.iterationDepths[89] = 0;
		}

		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

	private static void scheduleHourlyEvents(final int referenceSlot) {
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;

		SaveData.elapsed = referenceSlot;
		final int firstIndex = LookupTable.create(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed2 = SaveData.elapsed;
		final int savedLastTime = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = firstIndex;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				50 * 2880, 5 * 2880);
		scheduleOffsetEvent(SaveData.elapsed);
		SaveData.elapsed = savedElapsed2;
		SaveData.lastTime = savedLastTime;
		final int secondIndex = LookupTable.create(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed3 = SaveData.elapsed;
		final int savedLastTime2 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = secondIndex;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				120 * 2880, 200 * 2880);
		SaveData.elapsed = savedElapsed3;
		SaveData.lastTime = savedLastTime2;
		final int thirdIndex = LookupTable.create(99,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed4 = SaveData.elapsed;
		final int savedLastTime3 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = thirdIndex;
		// Unlike the first block, the layer is set before currentScene is fetched.
		// scheduleOffsetEvent restores elapsed, so the instanceFor below still reads thirdIndex.
		scheduleOffsetEvent(thirdIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				600 * 2880, 20 * 2880);
		SaveData.elapsed = savedElapsed4;
		SaveData.lastTime = savedLastTime3;
		final int fourthIndex = LookupTable.create(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed5 = SaveData.elapsed;
		final int savedLastTime4 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fourthIndex;
		// runDayPhaseThree runs before moveTo with elapsed set to the new index. The second and
		// fifth instances get neither the layer nor the phase call.
		runDayPhaseThree(fourthIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				200 * 2880, 160 * 2880);
		SaveData.elapsed = savedElapsed5;
		SaveData.lastTime = savedLastTime4;
		final int fifthIndex = LookupTable.create(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed6 = SaveData.elapsed;
		final int savedLastTime5 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = fifthIndex;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				720 * 2880, 100 * 2880);
		SaveData.elapsed = savedElapsed6;
		SaveData.lastTime = savedLastTime5;
		final int sixthIndex = LookupTable.create(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed7 = SaveData.elapsed;
		final int savedLastTime6 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = sixthIndex;
		runDayPhaseThree(sixthIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				500 * 2880, 280 * 2880);
		SaveData.elapsed = savedElapsed7;
		SaveData.lastTime = savedLastTime6;
		final int seventhIndex = LookupTable.create(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed8 = SaveData.elapsed;
		final int savedLastTime7 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = seventhIndex;
		runDayPhaseThree(seventhIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
				250 * 2880, 290 * 2880);
		SaveData.elapsed = savedElapsed8;
		SaveData.lastTime = savedLastTime7;
		final int eighthIndex = LookupTable.create(114,
				TimeUtils.elapsedTicks(), TimeUtils.currentTicks(),
				Integer.MAX_VALUE, false, 2, true);
		final int savedElapsed9 = SaveData.elapsed;
		final int savedLastTime8 = SaveData.lastTime;
		SaveData.lastTime = SaveData.elapsed;
		SaveData.elapsed = eighthIndex;
		runDayPhaseThree(eighthIndex);
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.moveTo(SaveData.currentScene,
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
		final GlyphMetrics metrics = GlyphEntry.shared.sky;
		final int savedElapsed = SaveData.elapsed;
		final int savedBestTime = SaveData.bestTime;
		final IntList savedScreen = SaveData.currentScreen;
		SaveData.elapsed = slot;
		SaveData.currentScene = metrics.instanceFor(SaveData.elapsed);
		ScriptApi.setLayer(SaveData.currentScene,
				2);
		SaveData.elapsed = savedElapsed;
		SaveData.bestTime = savedBestTime;
		SaveData.currentScreen = savedScreen;
	}

}
