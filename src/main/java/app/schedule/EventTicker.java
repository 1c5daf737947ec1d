/*
 * Each tick, onTick walks SpriteManager entry lists 19, 20 and 120 and tests one condition per
 * pass for every key that is not -1 and not in SpriteManager.levelState. Each pass has a static
 * LevelState that stores the elapsedTicks value from when its condition last fired for that key.
 * The first true check stores the time and runs stage 0. A true check more than 100 elapsed units
 * after the stored time refreshes it and runs stage 1, and the first false check removes the entry
 * and runs stage 2. The runStage methods act only on stage 0 and read the key from
 * SaveData.currentSlot.
 */
package app.schedule;

import app.engine.IdTable;
import app.engine.IntList;
import app.engine.LevelState;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeListener;
import app.engine.TimeUtils;
import app.engine.Clamp;
import platforms.text.Engine;

// Tracks per-entity timers each tick and runs stage actions when their conditions start, persist or end

public final class EventTicker implements TimeListener {
    /**
     * Static map from key to the elapsedTicks value when the counters[13] condition last fired for
     * that key. An entry means the condition held when the key was last checked. Being static, it
     * is shared by every EventTicker and never cleared by the constructor, while elapsedTicks
     * belongs to each instance.
     */
    public static LevelState timerA = new LevelState();
    /**
     * Same role for the counters[14] condition over group 19, driving runStageB.
     */
    public static LevelState timerB = new LevelState();
    /**
     * Same role for the group 20 test on itemStates, vertical velocity and position that drives
     * runStageC.
     */
    public static LevelState timerC = new LevelState();
    /**
     * Same role for the group 20 test that also requires bossStates and drives runStageD.
     */
    public static LevelState timerD = new LevelState();
    /**
     * Same role for the group 120 test on bonusStates and cardStates that drives runStageE.
     */
    public static LevelState timerE = new LevelState();
    /**
     * Supplies sprites to the stage methods and is passed to TimeUtils for each key's geometry.
     */
    private SpriteManager chunks;
    /**
     * Sum of every delta passed to onTick, not a count of calls.
     */
    private long elapsedTicks = 0L;
    private MainCanvas context;

    /**
     * Only stores the references; the static timer maps keep whatever entries earlier instances
     * left in them.
     */
    public EventTicker(MainCanvas context, SpriteManager chunks) {
        this.chunks = chunks;
        this.context = context;
    }

    /**
     * Stage 0 plays a sound, clears counters[13] and calls refreshPlanetaryBodies for each live
     * entry of list 79. Stages 1 and 2 match no case and do nothing.
     */
    private static void runStageA(int stage) {
        switch(stage) {
            case 0:
                ScriptApi.playSound(Engine.texts[160]);
                // Clearing counters[13] makes the shared group 19 condition false for every key
                // still to be checked in this pass. A later key with a timer entry has it removed
                // and reaches stage 2, and on the next tick this key's own entry is removed the
                // same way.
                SaveData.counters[13] = 0;
                IntList list = SpriteManager.entryLists[79];
                // The group's use count is raised for the length of the walk and lowered
                // afterwards, then clamped so it never stays below zero.
                ++SpriteManager.groupUseCounts[79];

                for(int index = 0; index < list.size; ++index) {
                    if (list.items[index] != -1) {
                        // Each live entry is published in SaveData.otherSlot before the call,
                        // which overwrites the key onTick stored there. The stage key itself stays
                        // in currentSlot.
                        SaveData.otherSlot = list.items[index];
                        SlotScheduler.refreshPlanetaryBodies(SaveData.otherSlot);
                    }
                }

                --SpriteManager.groupUseCounts[79];
                if (SpriteManager.groupUseCounts[79] < 0) {
                    SpriteManager.groupUseCounts[79] = 0;
                }
        }

    }

    /**
     * Stage 0 plays a different sound, calls refreshOuterPlanets for each live entry of list 85,
     * then clears counters[14]. Stages 1 and 2 do nothing.
     */
    private static void runStageB(int stage) {
        switch(stage) {
            case 0:
                ScriptApi.playSound(Engine.texts[159]);
                IntList list = SpriteManager.entryLists[85];
                ++SpriteManager.groupUseCounts[85];

                for(int index = 0; index < list.size; ++index) {
                    if (list.items[index] != -1) {
                        SaveData.otherSlot = list.items[index];
                        SlotScheduler.refreshOuterPlanets(SaveData.otherSlot);
                    }
                }

                --SpriteManager.groupUseCounts[85];
                if (SpriteManager.groupUseCounts[85] < 0) {
                    SpriteManager.groupUseCounts[85] = 0;
                }

                // Because counters[14] is cleared only after the walk, any value the walk leaves
                // there is replaced with 0. The group 19 condition in the B pass then ends for the
                // remaining keys.
                SaveData.counters[14] = 0;
        }

    }

    /**
     * Stage 0 stops animation 17 on the current key's sprite. The sprite is also left in
     * SaveData.currentSprite for later script calls.
     */
    private void runStageC(int stage) {
        switch(stage) {
            case 0:
                SaveData.currentSprite = chunks.getSprite(SaveData.currentSlot);
                ScriptApi.stopAnimation(chunks, SaveData.currentSprite, 17);
        }

    }

    /**
     * Stage 0 snaps the sprite to a fixed Y and clears counters[12] and the key's bossStates. It
     * then picks one of three branches: shopStates equal to 2880, a recent enemyStates stamp, or
     * the fallback that halts group 35 and may consult aiStates.
     */
    private void runStageD(int stage) {
        switch(stage) {
            case 0:
                SaveData.currentSprite = chunks.getSprite(SaveData.currentSlot);
                // The new Y makes the sprite's bottom sit at 1215360. For example, a height of
                // 57600 gives Y = 1215360 - 57600 = 1157760.
                ScriptApi.setActorY(SaveData.currentSprite, (int)(1215360L - TimeUtils.spriteHeight(chunks, SaveData.currentSlot)));
                // Putting 0 here makes the D pass condition false on the next check, because that
                // condition requires bossStates to equal 2880. The timer entry is then removed
                // through stage 2.
                SaveData.bossStates.put(SaveData.currentSlot, new Integer(0));
                SaveData.counters[12] = 0;
                // Every key reaching this point needs a shopStates entry; a missing one yields a
                // null Integer, and intValue throws NullPointerException.
                if (((Integer)SaveData.shopStates.get(SaveData.currentSlot)).intValue() == 2880L) {
                    IntList list = SpriteManager.entryLists[52];
                    ++SpriteManager.groupUseCounts[52];

                    int index;
                    for(index = 0; index < list.size; ++index) {
                        if (list.items[index] != -1) {
                            SaveData.otherSlot = list.items[index];
                            // currentSprite is reused for each group 52 entry, so it no longer
                            // refers to the stage key after this loop.
                            SaveData.currentSprite = chunks.getSprite(SaveData.otherSlot);
                            ScriptApi.setActorY(SaveData.currentSprite, 1031040);
                        }
                    }

                    --SpriteManager.groupUseCounts[52];
                    if (SpriteManager.groupUseCounts[52] < 0) {
                        SpriteManager.groupUseCounts[52] = 0;
                    }

                    list = SpriteManager.entryLists[35];
                    ++SpriteManager.groupUseCounts[35];

                    for(index = 0; index < list.size; ++index) {
                        if (list.items[index] != -1) {
                            SaveData.otherSlot = list.items[index];
                            SaveData.currentSprite = chunks.getSprite(SaveData.otherSlot);
                            ScriptApi.setActorVelocity(SaveData.currentSprite, (int)Clamp.minValue(), -(int)Clamp.maxValue());
                        }
                    }

                    --SpriteManager.groupUseCounts[35];
                    if (SpriteManager.groupUseCounts[35] < 0) {
                        SpriteManager.groupUseCounts[35] = 0;
                    }

                    list = SpriteManager.entryLists[20];
                    ++SpriteManager.groupUseCounts[20];

                    for(index = 0; index < list.size; ++index) {
                        if (list.items[index] != -1) {
                            SaveData.otherSlot = list.items[index];
                            // refreshTimers is called with otherSlot set to each live group 20
                            // entry, which can include the key being processed.
                            SlotScheduler.refreshTimers(SaveData.otherSlot);
                        }
                    }

                    --SpriteManager.groupUseCounts[20];
                    if (SpriteManager.groupUseCounts[20] < 0) {
                        SpriteManager.groupUseCounts[20] = 0;
                    }
                } else if (((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue() != 0L && Math.abs((long)TimeUtils.stageTicks(MainCanvas.instance) - ((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue()) <= 576000L) {
                    SlotScheduler.handleControl21(SaveData.currentSlot, 2880L);
                } else {
                    // Fallback: every live group 35 sprite has its Y acceleration zeroed and its
                    // velocity set. The aiStates stamp then chooses the next step.
                    IntList list = SpriteManager.entryLists[35];
                    ++SpriteManager.groupUseCounts[35];

                    int index;
                    for(index = 0; index < list.size; ++index) {
                        if (list.items[index] != -1) {
                            SaveData.otherSlot = list.items[index];
                            SaveData.currentSprite = chunks.getSprite(SaveData.otherSlot);
                            ScriptApi.setActorAccelY(SaveData.currentSprite, 0);
                            ScriptApi.setActorVelocity(SaveData.currentSprite, (int)Clamp.minValue(), -(int)Clamp.maxValue());
                        }
                    }

                    --SpriteManager.groupUseCounts[35];
                    if (SpriteManager.groupUseCounts[35] < 0) {
                        SpriteManager.groupUseCounts[35] = 0;
                    }

                    // Uses the same 576000 window as the enemyStates test. After handleControl22
                    // the stamp is reset to 0, so a later stage 0 for this key cannot take this
                    // branch again until the stamp is set again.
                    if (((Integer)SaveData.aiStates.get(SaveData.currentSlot)).intValue() != 0L && Math.abs((long)TimeUtils.stageTicks(MainCanvas.instance) - ((Integer)SaveData.aiStates.get(SaveData.currentSlot)).intValue()) <= 576000L) {
                        SlotScheduler.handleControl22(SaveData.currentSlot, 2880L);
                        SaveData.aiStates.put(SaveData.currentSlot, new Integer(0));
                    } else {
                        // No recent aiStates stamp: group 52 sprites are placed at Y 1031040 and
                        // animation 4 is stopped on the stage key's sprite.
                        list = SpriteManager.entryLists[52];
                        ++SpriteManager.groupUseCounts[52];

                        for(index = 0; index < list.size; ++index) {
                            if (list.items[index] != -1) {
                                SaveData.otherSlot = list.items[index];
                                SaveData.currentSprite = chunks.getSprite(SaveData.otherSlot);
                                ScriptApi.setActorY(SaveData.currentSprite, 1031040);
                            }
                        }

                        --SpriteManager.groupUseCounts[52];
                        if (SpriteManager.groupUseCounts[52] < 0) {
                            SpriteManager.groupUseCounts[52] = 0;
                        }

                        // Re-fetched because the group 52 loop left currentSprite pointing at the
                        // last group entry rather than the stage key.
                        SaveData.currentSprite = chunks.getSprite(SaveData.currentSlot);
                        ScriptApi.stopAnimation(chunks, SaveData.currentSprite, 4);
                    }
                }
        }

    }

    /**
     * Stage 0 calls resetTransform for each active slot in the IdTable stored under the current
     * key in aiStates. Stages 1 and 2 do nothing.
     */
    private static void runStageE(int stage) {
        switch(stage) {
            case 0:
                int savedOther = SaveData.otherSlot;
                // The current key's aiStates value must be an IdTable here, or the cast throws
                // ClassCastException.
                IdTable table = (IdTable)SaveData.aiStates.get(SaveData.currentSlot);
                // The table is locked while iterating its slots and unlocked after; otherSlot is
                // restored because resetTransform runs with it set.
                table.lock();

                // Indices run from 0 to table.size() - 1, and positions that are not active are
                // skipped.
                for(int index = 0; index < table.size(); ++index) {
                    if (table.isActive(index)) {
                        SaveData.otherSlot = table.getSlotId(index);
                        SlotScheduler.resetTransform(SaveData.otherSlot);
                    }
                }

                table.unlock();
                SaveData.otherSlot = savedOther;
        }

    }

    /**
     * Runs five passes in a fixed order: A and B over group 19, C and D over group 20, and E over
     * group 120. Because stage code changes shared SaveData state, a later pass sees what earlier
     * passes wrote in the same tick.
     */
    @Override
    public final void onTick(long delta) {
        // The sum is updated before any check, so timestamps stored this tick use the new total.
        // For example, with an entry stored at 50 and deltas of 30, checks at 80, 110 and 140 fail
        // (90 is not over 100), and at 170 stage 1 runs and stores 170.
        this.elapsedTicks += delta;
        SaveData.currentGroup = SpriteManager.entryLists[19];
        int index;
        // An empty group (count of zero) skips the walk. Otherwise every position below size is
        // visited, and -1 holes are skipped.
        if (SaveData.currentGroup.count != 0) {
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                // Slots of -1 and keys in SpriteManager.levelState are skipped, so a suppressed key
                // keeps its timer until it is checked again.
                if (SaveData.currentGroup.items[index] != -1 && !SpriteManager.levelState.containsKey(SaveData.currentGroup.items[index])) {
                    // Both shared fields are set to the key, because stage code reads currentSlot
                    // while list walks inside it overwrite otherSlot.
                    SaveData.currentSlot = SaveData.otherSlot = SaveData.currentGroup.items[index];
                    // counters[13] is the same for every key, so all group 19 keys share this
                    // condition, yet each key keeps its own timer entry.
                    if (SaveData.counters[13] == 2880) {
                        if (!timerA.containsKey(SaveData.otherSlot)) {
                            timerA.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageA(0);
                        } else if (this.elapsedTicks - ((Long)timerA.get(SaveData.otherSlot)) > 100L) {
                            timerA.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageA(1);
                        }
                    } else if (timerA.containsKey(SaveData.otherSlot)) {
                        timerA.remove(SaveData.otherSlot);
                        runStageA(2);
                    }
                }
            }
        }

        // currentGroup is set again before each pass. This pass walks the same group 19 against
        // counters[14].
        SaveData.currentGroup = SpriteManager.entryLists[19];
        if (SaveData.currentGroup.count != 0) {
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1 && !SpriteManager.levelState.containsKey(SaveData.currentGroup.items[index])) {
                    SaveData.currentSlot = SaveData.otherSlot = SaveData.currentGroup.items[index];
                    if (SaveData.counters[14] == 2880) {
                        if (!timerB.containsKey(SaveData.otherSlot)) {
                            timerB.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageB(0);
                        } else if (this.elapsedTicks - ((Long)timerB.get(SaveData.otherSlot)) > 100L) {
                            timerB.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageB(1);
                        }
                    } else if (timerB.containsKey(SaveData.otherSlot)) {
                        timerB.remove(SaveData.otherSlot);
                        runStageB(2);
                    }
                }
            }
        }

        // Passes C and D both walk group 20, and C runs first. When both conditions start on the
        // same tick for a key, runStageC acts before runStageD moves that key's sprite.
        SaveData.currentGroup = SpriteManager.entryLists[20];
        if (SaveData.currentGroup.count != 0) {
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1 && !SpriteManager.levelState.containsKey(SaveData.currentGroup.items[index])) {
                    SaveData.currentSlot = SaveData.otherSlot = SaveData.currentGroup.items[index];
                    // The key needs itemStates equal to 2880, positive Y velocity, and absY above
                    // 1215360 minus its height minus 57600. With a height of 57600 the threshold
                    // is 1100160, so an absY of 1110000 qualifies. A missing itemStates entry
                    // throws NullPointerException on unboxing.
                    if ((Integer)SaveData.itemStates.get(SaveData.currentSlot) == 2880L && TimeUtils.spriteVelocityY(chunks, SaveData.currentSlot) > 0L && TimeUtils.spriteAbsY(chunks, SaveData.currentSlot) > 1215360L - TimeUtils.spriteHeight(chunks, SaveData.currentSlot) - 57600L) {
                        if (!timerC.containsKey(SaveData.otherSlot)) {
                            timerC.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            this.runStageC(0);
                        } else if (this.elapsedTicks - ((Long)timerC.get(SaveData.otherSlot)) > 100L) {
                            timerC.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            this.runStageC(1);
                        }
                    } else if (timerC.containsKey(SaveData.otherSlot)) {
                        timerC.remove(SaveData.otherSlot);
                        this.runStageC(2);
                    }
                }
            }
        }

        SaveData.currentGroup = SpriteManager.entryLists[20];
        if (SaveData.currentGroup.count != 0) {
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1 && !SpriteManager.levelState.containsKey(SaveData.currentGroup.items[index])) {
                    SaveData.currentSlot = SaveData.otherSlot = SaveData.currentGroup.items[index];
                    // This requires both itemStates and bossStates to equal 2880, positive Y
                    // velocity, and a bottom edge (absY + height) past 1195200. For example,
                    // 1150000 + 57600 = 1207600 qualifies. Stage 0 then zeroes bossStates, so the
                    // condition ends on the following check.
                    if ((Integer)SaveData.itemStates.get(SaveData.currentSlot) == 2880L && (Integer)SaveData.bossStates.get(SaveData.currentSlot) == 2880L && TimeUtils.spriteVelocityY(chunks, SaveData.currentSlot) > 0L && (long)TimeUtils.spriteAbsY(chunks, SaveData.currentSlot) + TimeUtils.spriteHeight(chunks, SaveData.currentSlot) > 1195200L) {
                        if (!timerD.containsKey(SaveData.otherSlot)) {
                            timerD.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageD(0);
                        } else if (this.elapsedTicks - ((Long)timerD.get(SaveData.otherSlot)) > 100L) {
                            timerD.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageD(1);
                        }
                    } else if (timerD.containsKey(SaveData.otherSlot)) {
                        timerD.remove(SaveData.otherSlot);
                        runStageD(2);
                    }
                }
            }
        }

        SaveData.currentGroup = SpriteManager.entryLists[120];
        if (SaveData.currentGroup.count != 0) {
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1 && !SpriteManager.levelState.containsKey(SaveData.currentGroup.items[index])) {
                    SaveData.currentSlot = SaveData.otherSlot = SaveData.currentGroup.items[index];
                    // The condition holds while bonusStates equals 2880 and cardStates equals 0.
                    // Both entries must exist for the key, or unboxing throws
                    // NullPointerException.
                    if ((Integer)SaveData.bonusStates.get(SaveData.currentSlot) == 2880L && (Integer)SaveData.cardStates.get(SaveData.currentSlot) == 0L) {
                        if (!timerE.containsKey(SaveData.otherSlot)) {
                            timerE.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageE(0);
                        } else if (this.elapsedTicks - ((Long)timerE.get(SaveData.otherSlot)) > 100L) {
                            timerE.put(SaveData.otherSlot, new Long(this.elapsedTicks));
                            runStageE(1);
                        }
                    } else if (timerE.containsKey(SaveData.otherSlot)) {
                        timerE.remove(SaveData.otherSlot);
                        runStageE(2);
                    }
                }
            }
        }

    }
}
