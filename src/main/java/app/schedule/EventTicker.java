package app.schedule;

import app.engine.IdTable;
import app.engine.IntList;
import app.engine.LevelState;
import app.engine.ScriptApi;
import app.engine.ScriptOps;
import app.engine.TimeListener;
import app.engine.TimeUtils;
import app.engine.Clamp;
import platforms.text.Engine;

// Tracks per-entity timers each tick and runs stage actions when their conditions start, persist or end

public final class EventTicker implements TimeListener {
    /**
     * Per key, the elapsedTicks value when its condition last started or repeated; presence of a
     * key means the condition held on the last check.
     */
    public static LevelState timerA = new LevelState();
    public static LevelState timerB = new LevelState();
    public static LevelState timerC = new LevelState();
    public static LevelState timerD = new LevelState();
    public static LevelState timerE = new LevelState();
    private GlyphMetrics chunks;
    /**
     * Sum of every tick argument passed to onTick, not a count of calls.
     */
    private long elapsedTicks = 0L;
    /**
     * Stored but not read by any method here.
     */
    private GlyphEntry context;

    public EventTicker(GlyphEntry context, GlyphMetrics chunks) {
        this.chunks = chunks;
        this.context = context;
    }

    /**
     * Only stage 0, the start of the condition, does anything; stages 1 and 2 match no case.
     */
    private static void runStageA(int stage) {
        switch(stage) {
            case 0:
                ScriptOps.playMessage(Engine.messages[160]);
                // Resetting counters[13] makes the start condition false on the next tick, which
                // then removes the timer.
                ScriptApi.counters[13] = 0;
                IntList list = GlyphMetrics.entryLists[79];
                // The active count is raised around the walk over list 79 and lowered after,
                // clamped at zero.
                ++GlyphMetrics.activeCounts[79];

                for(int index = 0; index < list.size; ++index) {
                    if (list.data[index] != -1) {
                        ScriptApi.bestTime = list.data[index];
                        SlotScheduler.refreshPlanetaryBodies(ScriptApi.bestTime);
                    }
                }

                --GlyphMetrics.activeCounts[79];
                if (GlyphMetrics.activeCounts[79] < 0) {
                    GlyphMetrics.activeCounts[79] = 0;
                }
        }

    }

    private static void runStageB(int stage) {
        switch(stage) {
            case 0:
                ScriptOps.playMessage(Engine.messages[159]);
                IntList list = GlyphMetrics.entryLists[85];
                ++GlyphMetrics.activeCounts[85];

                for(int index = 0; index < list.size; ++index) {
                    if (list.data[index] != -1) {
                        ScriptApi.bestTime = list.data[index];
                        SlotScheduler.refreshOuterPlanets(ScriptApi.bestTime);
                    }
                }

                --GlyphMetrics.activeCounts[85];
                if (GlyphMetrics.activeCounts[85] < 0) {
                    GlyphMetrics.activeCounts[85] = 0;
                }

                // Cleared after the walk, so refreshOuterPlanets still sees counters[14] at its
                // old value.
                ScriptApi.counters[14] = 0;
        }

    }

    private void runStageC(int stage) {
        switch(stage) {
            case 0:
                ScriptApi.currentScene = chunks.getChunk(ScriptApi.elapsed);
                ScriptOps.applyEffectTo(chunks, ScriptApi.currentScene, 17);
        }

    }

    private void runStageD(int stage) {
        switch(stage) {
            case 0:
                ScriptApi.currentScene = chunks.getChunk(ScriptApi.elapsed);
                // Moves the chunk so its far edge sits at 1215360: position equals 1215360 minus
                // its span.
                ScriptOps.moveTo(ScriptApi.currentScene, (int)(1215360L - TimeUtils.spanOf(chunks, ScriptApi.elapsed)));
                // Zeroing bossStates ends this stage's condition, which requires 2880 there, on
                // the next check.
                ScriptApi.bossStates.put(ScriptApi.elapsed, new Integer(0));
                ScriptApi.counters[12] = 0;
                // An int state widened and compared with 2880.
                if (((Integer)ScriptApi.shopStates.get(ScriptApi.elapsed)).intValue() == 2880L) {
                    IntList list = GlyphMetrics.entryLists[52];
                    ++GlyphMetrics.activeCounts[52];

                    int index;
                    for(index = 0; index < list.size; ++index) {
                        if (list.data[index] != -1) {
                            ScriptApi.bestTime = list.data[index];
                            ScriptApi.currentScene = chunks.getChunk(ScriptApi.bestTime);
                            ScriptOps.moveTo(ScriptApi.currentScene, 1031040);
                        }
                    }

                    --GlyphMetrics.activeCounts[52];
                    if (GlyphMetrics.activeCounts[52] < 0) {
                        GlyphMetrics.activeCounts[52] = 0;
                    }

                    list = GlyphMetrics.entryLists[35];
                    ++GlyphMetrics.activeCounts[35];

                    for(index = 0; index < list.size; ++index) {
                        if (list.data[index] != -1) {
                            ScriptApi.bestTime = list.data[index];
                            ScriptApi.currentScene = chunks.getChunk(ScriptApi.bestTime);
                            ScriptOps.shiftPosition(ScriptApi.currentScene, (int)Clamp.offsetX(), -(int)Clamp.offsetY());
                        }
                    }

                    --GlyphMetrics.activeCounts[35];
                    if (GlyphMetrics.activeCounts[35] < 0) {
                        GlyphMetrics.activeCounts[35] = 0;
                    }

                    list = GlyphMetrics.entryLists[20];
                    ++GlyphMetrics.activeCounts[20];

                    for(index = 0; index < list.size; ++index) {
                        if (list.data[index] != -1) {
                            ScriptApi.bestTime = list.data[index];
                            SlotScheduler.refreshTimers(ScriptApi.bestTime);
                        }
                    }

                    --GlyphMetrics.activeCounts[20];
                    if (GlyphMetrics.activeCounts[20] < 0) {
                        GlyphMetrics.activeCounts[20] = 0;
                    }
                } else if (((Integer)ScriptApi.enemyStates.get(ScriptApi.elapsed)).intValue() != 0L && Math.abs((long)TimeUtils.tickOf(GlyphEntry.current) - ((Integer)ScriptApi.enemyStates.get(ScriptApi.elapsed)).intValue()) <= 576000L) {
                    SlotScheduler.handleStateChange(ScriptApi.elapsed, 2880L);
                } else {
                    IntList list = GlyphMetrics.entryLists[35];
                    ++GlyphMetrics.activeCounts[35];

                    int index;
                    for(index = 0; index < list.size; ++index) {
                        if (list.data[index] != -1) {
                            ScriptApi.bestTime = list.data[index];
                            ScriptApi.currentScene = chunks.getChunk(ScriptApi.bestTime);
                            ScriptOps.setState(ScriptApi.currentScene, 0);
                            ScriptOps.shiftPosition(ScriptApi.currentScene, (int)Clamp.offsetX(), -(int)Clamp.offsetY());
                        }
                    }

                    --GlyphMetrics.activeCounts[35];
                    if (GlyphMetrics.activeCounts[35] < 0) {
                        GlyphMetrics.activeCounts[35] = 0;
                    }

                    // Same 576000-tick window as above, using aiStates; the entry is zeroed after
                    // use so it fires once.
                    if (((Integer)ScriptApi.aiStates.get(ScriptApi.elapsed)).intValue() != 0L && Math.abs((long)TimeUtils.tickOf(GlyphEntry.current) - ((Integer)ScriptApi.aiStates.get(ScriptApi.elapsed)).intValue()) <= 576000L) {
                        SlotScheduler.completeSchedule(ScriptApi.elapsed, 2880L);
                        ScriptApi.aiStates.put(ScriptApi.elapsed, new Integer(0));
                    } else {
                        list = GlyphMetrics.entryLists[52];
                        ++GlyphMetrics.activeCounts[52];

                        for(index = 0; index < list.size; ++index) {
                            if (list.data[index] != -1) {
                                ScriptApi.bestTime = list.data[index];
                                ScriptApi.currentScene = chunks.getChunk(ScriptApi.bestTime);
                                ScriptOps.moveTo(ScriptApi.currentScene, 1031040);
                            }
                        }

                        --GlyphMetrics.activeCounts[52];
                        if (GlyphMetrics.activeCounts[52] < 0) {
                            GlyphMetrics.activeCounts[52] = 0;
                        }

                        ScriptApi.currentScene = chunks.getChunk(ScriptApi.elapsed);
                        ScriptOps.applyEffectTo(chunks, ScriptApi.currentScene, 4);
                    }
                }
        }

    }

    private static void runStageE(int stage) {
        switch(stage) {
            case 0:
                int savedBestTime = ScriptApi.bestTime;
                // Here aiStates holds an IdTable rather than an Integer for this key.
                IdTable forgeTable = (IdTable)ScriptApi.aiStates.get(ScriptApi.elapsed);
                // The table is locked while iterating its slots and unlocked after; bestTime is
                // restored because refreshSlot runs with it set.
                forgeTable.lock();

                for(int index = 0; index < forgeTable.size(); ++index) {
                    if (forgeTable.isActive(index)) {
                        ScriptApi.bestTime = forgeTable.getSlotId(index);
                        SlotScheduler.refreshSlot(ScriptApi.bestTime);
                    }
                }

                forgeTable.unlock();
                ScriptApi.bestTime = savedBestTime;
        }

    }

    @Override
    public final void onTick(long currentTick) {
        this.elapsedTicks += currentTick;
        ScriptApi.currentScreen = GlyphMetrics.entryLists[19];
        int index;
        if (ScriptApi.currentScreen.count != 0) {
            for(index = 0; index < ScriptApi.currentScreen.size; ++index) {
                // Slots of -1 and keys in GlyphMetrics.suppressed are skipped, so a suppressed key
                // keeps its timer until it is checked again.
                if (ScriptApi.currentScreen.data[index] != -1 && !GlyphMetrics.suppressed.containsKey(ScriptApi.currentScreen.data[index])) {
                    // Both shared fields are set to the key, because stage code reads elapsed
                    // while list walks inside it overwrite bestTime.
                    ScriptApi.elapsed = ScriptApi.bestTime = ScriptApi.currentScreen.data[index];
                    if (ScriptApi.counters[13] == 2880) {
                        if (!timerA.containsKey(ScriptApi.bestTime)) {
                            timerA.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageA(0);
                        } else if (this.elapsedTicks - ((Long)timerA.get(ScriptApi.bestTime)) > 100L) {
                            timerA.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageA(1);
                        }
                    } else if (timerA.containsKey(ScriptApi.bestTime)) {
                        timerA.remove(ScriptApi.bestTime);
                        runStageA(2);
                    }
                }
            }
        }

        ScriptApi.currentScreen = GlyphMetrics.entryLists[19];
        if (ScriptApi.currentScreen.count != 0) {
            for(index = 0; index < ScriptApi.currentScreen.size; ++index) {
                if (ScriptApi.currentScreen.data[index] != -1 && !GlyphMetrics.suppressed.containsKey(ScriptApi.currentScreen.data[index])) {
                    ScriptApi.elapsed = ScriptApi.bestTime = ScriptApi.currentScreen.data[index];
                    if (ScriptApi.counters[14] == 2880) {
                        if (!timerB.containsKey(ScriptApi.bestTime)) {
                            timerB.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageB(0);
                        } else if (this.elapsedTicks - ((Long)timerB.get(ScriptApi.bestTime)) > 100L) {
                            timerB.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageB(1);
                        }
                    } else if (timerB.containsKey(ScriptApi.bestTime)) {
                        timerB.remove(ScriptApi.bestTime);
                        runStageB(2);
                    }
                }
            }
        }

        ScriptApi.currentScreen = GlyphMetrics.entryLists[20];
        if (ScriptApi.currentScreen.count != 0) {
            for(index = 0; index < ScriptApi.currentScreen.size; ++index) {
                if (ScriptApi.currentScreen.data[index] != -1 && !GlyphMetrics.suppressed.containsKey(ScriptApi.currentScreen.data[index])) {
                    ScriptApi.elapsed = ScriptApi.bestTime = ScriptApi.currentScreen.data[index];
                    // Starts only when itemStates is 2880, the chunk moves forward, and its
                    // position is past 1215360 minus its span minus 57600.
                    if ((long)(Integer)ScriptApi.itemStates.get(ScriptApi.elapsed) == 2880L && TimeUtils.velocityOf(chunks, ScriptApi.elapsed) > 0L && TimeUtils.positionOf(chunks, ScriptApi.elapsed) > 1215360L - TimeUtils.spanOf(chunks, ScriptApi.elapsed) - 57600L) {
                        if (!timerC.containsKey(ScriptApi.bestTime)) {
                            timerC.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            this.runStageC(0);
                        } else if (this.elapsedTicks - ((Long)timerC.get(ScriptApi.bestTime)) > 100L) {
                            timerC.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            this.runStageC(1);
                        }
                    } else if (timerC.containsKey(ScriptApi.bestTime)) {
                        timerC.remove(ScriptApi.bestTime);
                        this.runStageC(2);
                    }
                }
            }
        }

        ScriptApi.currentScreen = GlyphMetrics.entryLists[20];
        if (ScriptApi.currentScreen.count != 0) {
            for(index = 0; index < ScriptApi.currentScreen.size; ++index) {
                if (ScriptApi.currentScreen.data[index] != -1 && !GlyphMetrics.suppressed.containsKey(ScriptApi.currentScreen.data[index])) {
                    ScriptApi.elapsed = ScriptApi.bestTime = ScriptApi.currentScreen.data[index];
                    // Requires bossStates at 2880 too; stage D zeroes it, so this normally starts
                    // once until something restores it.
                    if ((long)(Integer)ScriptApi.itemStates.get(ScriptApi.elapsed) == 2880L && (Integer)ScriptApi.bossStates.get(ScriptApi.elapsed) == 2880L && TimeUtils.velocityOf(chunks, ScriptApi.elapsed) > 0L && (long)TimeUtils.positionOf(chunks, ScriptApi.elapsed) + TimeUtils.spanOf(chunks, ScriptApi.elapsed) > 1195200L) {
                        if (!timerD.containsKey(ScriptApi.bestTime)) {
                            timerD.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageD(0);
                        } else if (this.elapsedTicks - ((Long)timerD.get(ScriptApi.bestTime)) > 100L) {
                            timerD.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageD(1);
                        }
                    } else if (timerD.containsKey(ScriptApi.bestTime)) {
                        timerD.remove(ScriptApi.bestTime);
                        runStageD(2);
                    }
                }
            }
        }

        ScriptApi.currentScreen = GlyphMetrics.entryLists[120];
        if (ScriptApi.currentScreen.count != 0) {
            for(index = 0; index < ScriptApi.currentScreen.size; ++index) {
                if (ScriptApi.currentScreen.data[index] != -1 && !GlyphMetrics.suppressed.containsKey(ScriptApi.currentScreen.data[index])) {
                    ScriptApi.elapsed = ScriptApi.bestTime = ScriptApi.currentScreen.data[index];
                    // Both itemStates-style lookups are unboxed, so the key must be present in
                    // bonusStates and cardStates.
                    if (((long)(Integer)ScriptApi.bonusStates.get(ScriptApi.elapsed)) == 2880L && (long)(Integer)ScriptApi.cardStates.get(ScriptApi.elapsed) == 0L) {
                        if (!timerE.containsKey(ScriptApi.bestTime)) {
                            timerE.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageE(0);
                        } else if (this.elapsedTicks - ((Long)timerE.get(ScriptApi.bestTime)) > 100L) {
                            timerE.put(ScriptApi.bestTime, new Long(this.elapsedTicks));
                            runStageE(1);
                        }
                    } else if (timerE.containsKey(ScriptApi.bestTime)) {
                        timerE.remove(ScriptApi.bestTime);
                        runStageE(2);
                    }
                }
            }
        }

    }
}
