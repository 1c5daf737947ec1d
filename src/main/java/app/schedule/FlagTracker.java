/*
 * Each tick, onTick walks entry lists 32, 33, 20, 43, 51, 53 and 57 and computes, for every
 * present chunk, 16 edge flags describing its position relative to the screen and the world. Only
 * flags that were not set on the chunk's previous measurement are reported, so each effect fires
 * on the tick a chunk first crosses an edge. computedFlags caches each key's packed result for the
 * current tick, so a chunk in several lists is measured once; at the end of onTick the cache
 * becomes previousFlags and is cleared. Keys passed to markDirty report 0 until flushDirty
 * measures them with force, which records their current flags without reporting them.
 */
package app.schedule;

import app.engine.Actor;
import app.engine.CityFactory;
import app.engine.IntList;
import app.engine.KeyIterator;
import app.engine.LevelState;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeListener;
import app.engine.TimeUtils;

// Computes per-chunk edge flags each tick and applies effects to chunks that have left the bounds

public final class FlagTracker implements TimeListener {
    /**
     * Static per-tick cache from key to rawFlags in the low 16 bits and reported flags in the high
     * 16 bits. It is shared by all instances and replaced by reset.
     */
    private static LevelState computedFlags;
    /**
     * Set by each constructor, so getInstance returns the most recently built tracker, or null
     * before the first one.
     */
    private static FlagTracker instance;

    /**
     * Stored but not read by any method here; the scene size used as the world limits comes from
     * MainCanvas.instance instead.
     */
    private MainCanvas context;
    /**
     * Provides each chunk's actor and groups, and is the target of removals and placements.
     */
    private SpriteManager chunkMap;
    /**
     * Packed values from each key's last measured tick. Entries stay until reset or
     * clearPreviousFlags, so a key skipped for several ticks is still masked by its older value.
     */
    private LevelState previousFlags;
    /**
     * Keys queued by markDirty; only presence matters, and the stored value is this tracker.
     */
    private LevelState dirtyPositions;
    /**
     * Bits 0-7 describe the world edges and bits 8-15 the screen edges, as labelled in
     * computeFlags.
     */
    private final int BIT_0 = 1 << 0;
    private final int BIT_1 = 1 << 1;
    private final int BIT_2 = 1 << 2;
    private final int BIT_3 = 1 << 3;
    private final int BIT_4 = 1 << 4;
    private final int BIT_5 = 1 << 5;
    private final int BIT_6 = 1 << 6;
    private final int BIT_7 = 1 << 7;
    private final int BIT_8 = 1 << 8;
    private final int BIT_9 = 1 << 9;
    private final int BIT_10 = 1 << 10;
    private final int BIT_11 = 1 << 11;
    private final int BIT_12 = 1 << 12;
    private final int BIT_13 = 1 << 13;
    private final int BIT_14 = 1 << 14;
    private final int BIT_15 = 1 << 15;

    static {
        computedFlags = new LevelState();
    }
    private static Object lock = new Object();

    /**
     * The static computedFlags cache is not cleared here, so a new instance picks up entries an
     * older one left in the same tick.
     */
    public FlagTracker(MainCanvas context, SpriteManager chunkMap) {
        this.chunkMap = chunkMap;
        this.context = context;
        this.previousFlags = new LevelState();
        this.dirtyPositions = new LevelState();
        instance = this;
    }

    // Low 16 bits hold the raw edge flags, high 16 bits the flags reported for this tick
    private int computeFlags(int key, boolean force) {
        // A dirty key asked without force returns 0 and caches nothing, so every list holding it
        // sees no flags until flushDirty runs.
        if (!dirtyPositions.containsKey(key) || force == true) {
            Integer existing = (Integer)computedFlags.get(key);
            int newFlags = 0;
            int rawFlags;
            // A second call in the same tick returns the cached reported flags without
            // remeasuring, even when force is true.
            if (existing != null) {
                newFlags = existing.intValue() >>> 16;
            } else {
                // The chunk must exist and have an actor here; callers check getSprite for null
                // before calling.
                Actor actor = chunkMap.getSprite(key).actor;
                int absX = actor.getAbsX();
                int absY = actor.getAbsY();
                int localX = actor.getLocalX();
                int localY = actor.getLocalY();
                int spanX = actor.getBaseWidth();
                int spanY = actor.getBaseHeight();
                int limitX = MainCanvas.instance.sceneWidth;
                int limitY = MainCanvas.instance.sceneHeight;
                // This first assignment initialises rawFlags for every path. For example, localX
                // -100 with spanX 50 ends at -50, which sets both BIT_14 and BIT_10.
                if (localX < 0) {
                    rawFlags = BIT_14; // crosses left edge of screen
                    if (localX + spanX < 0) {
                        rawFlags = BIT_14 | BIT_10;  // entirely left of screen
                    }
                } else {
                    rawFlags = 0;
                }

                if (localY < 0) {
                    rawFlags = rawFlags | BIT_12; // crosses top edge of screen
                    if (localY + spanY < 0) {
                        rawFlags = rawFlags | BIT_8; // entirely above screen
                    }
                }

                // The screen is 2304000 by 1382400 in the same units as the actor offsets; a
                // right or bottom span touching the limit already counts as crossing.
                if (localX + spanX >= 2304000) {
                    rawFlags = rawFlags | BIT_13; // crosses right edge of screen
                    if (localX >= 2304000) {
                        rawFlags = rawFlags | BIT_9;  // entirely right of screen
                    }
                }

                if (localY + spanY >= 1382400) {
                    rawFlags = rawFlags | BIT_15; // crosses bottom edge of screen
                    if (localY >= 1382400) {
                        rawFlags = rawFlags | BIT_11;  // entirely below screen
                    }
                }

                if (absX < 0) {
                    rawFlags = rawFlags | BIT_6; // crosses left edge of world
                    if (absX + spanX < 0) {
                        rawFlags = rawFlags | BIT_2;  // entirely left of world
                    }
                }

                if (absY < 0) {
                    rawFlags = rawFlags | BIT_4; // crosses top edge of world
                    if (absY + spanY < 0) {
                        rawFlags = rawFlags | BIT_0; // entirely above world
                    }
                }

                // World limits are the scene size of the current MainCanvas, so they follow
                // whatever scene size is current at compute time.
                if (absX + spanX >= limitX) {
                    rawFlags = rawFlags | BIT_5; // crosses right edge of world
                    if (absX >= limitX) {
                        rawFlags = rawFlags | BIT_1;  // entirely right of world
                    }
                }

                if (absY + spanY >= limitY) {
                    rawFlags = rawFlags | BIT_7; // crosses bottom edge of world
                    if (absY >= limitY) {
                        rawFlags = rawFlags | BIT_3;  // entirely below world
                    }
                }

                // The previous tick's whole packed value is the mask; only its low 16 bits matter,
                // because rawFlags never has bits above 15.
                Integer previous = (Integer)previousFlags.get(key);
                if (previous != null) {
                    // Only newly set bits are reported. If the last tick held BIT_14 and this tick
                    // holds BIT_14 and BIT_10, only BIT_10 is returned. If both held already, 0 is
                    // returned and no effect repeats.
                    newFlags = rawFlags & ~(previous.intValue());
                } else if (force) {
                    // A forced first measurement reports nothing, so a chunk measured through
                    // flushDirty does not trigger effects for edges it is already beyond.
                    newFlags = 0;
                } else {
                    // The first unforced measurement of a key reports every raw flag as new.
                    newFlags = rawFlags;
                }

                // newFlags is a subset of rawFlags and so fits in bits 0-15; shifting it by 16
                // cannot collide with the raw half.
                computedFlags.put(key, new Integer(rawFlags | (newFlags << 16)));
            }
            return newFlags;
        }
        return 0;
    }

    public static FlagTracker getInstance() {
        return instance;
    }

    /**
     * Only chunks that exist and have an actor are queued, matching what computeFlags requires
     * when it measures them.
     */
    public final void markDirty(int index) {
        CityFactory chunk = chunkMap.getSprite(index);
        if (chunk != null && chunk.actor != null) {
            dirtyPositions.put(index, this);
        }
    }

    @Override
    public final void onTick(long millis) {
        // Each block below follows the same steps: skip empty groups and -1 holes, skip keys
        // without a chunk, measure, and act on one or two reported bits.
        SaveData.currentGroup = SpriteManager.entryLists[32];
        String groupList;
        if (SaveData.currentGroup.count != 0) {
            int index;
            int flags;
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    // SaveData.currentSlot is the shared "current key" for the script calls that
                    // follow; it is reassigned from the list after each effect because the effect
                    // may change it.
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        try {
                            // Any exception from measuring is rethrown as a RuntimeException whose
                            // message names the key and lists its groups, each prefixed with ", ".
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        // BIT_10 is in the reported half, so removal happens only on the first
                        // tick the chunk is entirely left of the screen.
                        if ((flags & BIT_10) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            // currentSlot is set back to the list's key because removal may leave
                            // a different value in the shared field.
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                        if ((flags & BIT_11) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        // List 33 reacts only to the chunk becoming entirely left of the screen.
        SaveData.currentGroup = SpriteManager.entryLists[33];
        if (SaveData.currentGroup.count != 0) {
            for(int index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        int flags;
                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_10) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        // List 20 reacts only to BIT_11: the chunk is removed and a new type 44 sprite is spawned
        // and placed in its stead.
        SaveData.currentGroup = SpriteManager.entryLists[20];
        if (SaveData.currentGroup.count != 0) {
            int index;
            int flags;
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_11) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            // Spawning and placing reuse SaveData.currentSlot and parentSlot, so both
                            // are saved first and restored after.
                            int spawned = SceneManager.spawnSprite(44, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 5, true);
                            int savedCurrent = SaveData.currentSlot;
                            int savedParent = SaveData.parentSlot;
                            SaveData.parentSlot = SaveData.currentSlot;
                            SaveData.currentSlot = spawned;
                            SceneManager.updateObject(spawned);
                            SaveData.currentSprite = chunkMap.getSprite(SaveData.currentSlot);
                            // The X value is 1152000 minus half the sprite width, since 2880 * w /
                            // 5760 = w / 2. This centres it on 1152000, half of the 2304000 screen
                            // width in computeFlags. For example, a width of 115200 gives X
                            // 1094400. Y is fixed at 144000.
                            ScriptApi.setActorPosition(SaveData.currentSprite, (int)(1152000L - 2880L * TimeUtils.spriteWidth(chunkMap, SaveData.currentSlot) / 5760L), 144000);
                            // Runs with currentSlot still pointing at the spawned sprite and
                            // parentSlot at the removed key, before both are restored.
                            SlotScheduler.placeLinkedPair(SaveData.currentSlot);
                            SaveData.currentSlot = savedCurrent;
                            SaveData.parentSlot = savedParent;
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        // List 43 removes its chunks on the first tick they are entirely below the screen.
        SaveData.currentGroup = SpriteManager.entryLists[43];
        if (SaveData.currentGroup.count != 0) {
            int index;
            int flags;
            for(index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_11) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        SaveData.currentGroup = SpriteManager.entryLists[51];
        if (SaveData.currentGroup.count != 0) {
            for(int index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        int flags;
                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_10) != 0) {
                            // This walks the same list 51 that the outer loop is iterating,
                            // passing each live entry through otherSlot with the current chunk's
                            // puzzleStates value. The current chunk needs a puzzleStates entry, or
                            // unboxing throws NullPointerException.
                            IntList linked = SpriteManager.entryLists[51];
                            ++SpriteManager.groupUseCounts[51];
                            for (int j = 0; j < linked.size; ++j) {
                                if (linked.items[j] != -1) {
                                    SaveData.otherSlot = linked.items[j];
                                    SlotScheduler.recordMatchingStamp(SaveData.otherSlot, ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue());
                                }
                            }

                            --SpriteManager.groupUseCounts[51];
                            if (SpriteManager.groupUseCounts[51] < 0) {
                                SpriteManager.groupUseCounts[51] = 0;
                            }

                            SaveData.currentSprite = chunkMap.getSprite(SaveData.currentSlot);
                            // The chunk is moved rather than removed, to X = counters[1] + width -
                            // 5760. For example, counters[1] of 2000000 and a width of 57600 give
                            // 2051840.
                            ScriptApi.setActorX(SaveData.currentSprite, (int) (SaveData.counters[1] + TimeUtils.spriteWidth(chunkMap, SaveData.currentSlot) - 5760L));
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        // Lists 53 and 57 both remove their chunks on the first tick they are entirely left of the
        // screen.
        SaveData.currentGroup = SpriteManager.entryLists[53];
        if (SaveData.currentGroup.count != 0) {
            for(int index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        int flags;
                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_10) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        SaveData.currentGroup = SpriteManager.entryLists[57];
        if (SaveData.currentGroup.count != 0) {
            for(int index = 0; index < SaveData.currentGroup.size; ++index) {
                if (SaveData.currentGroup.items[index] != -1) {
                    SaveData.currentSlot = SaveData.currentGroup.items[index];
                    if (chunkMap.getSprite(SaveData.currentSlot) != null) {
                        groupList = "";

                        int flags;
                        try {
                            flags = this.computeFlags(SaveData.currentSlot, false);
                        } catch (Exception e) {
                            for(int i = 0; i < chunkMap.getSprite(SaveData.currentSlot).groups.length; ++i) {
                                groupList = groupList +  ", " + chunkMap.getSprite(SaveData.currentSlot).groups[i];
                            }
                            throw new RuntimeException("Position issue - " + SaveData.currentSlot + " groups - " + groupList);
                        }

                        if ((flags & BIT_10) != 0) {
                            ScriptApi.removeSprite(chunkMap, SaveData.currentSlot);
                            SaveData.currentSlot = SaveData.currentGroup.items[index];
                        }
                    }
                }
            }
        }

        // this tick's flags become the masks for the next tick
        KeyIterator enumerator = computedFlags.keys();

        // Keys measured this tick overwrite their previous values; keys not measured keep their
        // older entries.
        while(enumerator.hasMoreElements()) {
            int key = enumerator.next();
            previousFlags.put(key, computedFlags.get(key));
        }

        // Clearing the cache forces a fresh measurement on the next tick instead of reusing this
        // tick's cached values.
        computedFlags.clear();
    }

    /**
     * Replaces all three maps, including the shared static cache. Every key's next measurement is
     * then a first sighting, and all its raw flags are reported unless forced.
     */
    public final void reset() {
        previousFlags = new LevelState();
        computedFlags = new LevelState();
        dirtyPositions = new LevelState();
    }

    /**
     * Removes one key's mask, so its next unforced measurement reports every raw flag as new, and
     * a forced one reports none.
     */
    public final void clearPreviousFlags(int key) {
        previousFlags.remove(key);
    }

    /**
     * Measures every queued key with force, then empties the queue. Results go into computedFlags,
     * so the next onTick reuses them for these keys, reports nothing new for them on that tick,
     * and then copies their raw flags into previousFlags.
     */
    public final void flushDirty() {
        KeyIterator enumerator = dirtyPositions.keys();

        while(enumerator.hasMoreElements()) {
            int index = enumerator.next();
            // A chunk removed since it was marked has nothing left to compute.
            CityFactory chunk = chunkMap.getSprite(index);
            if (chunk != null && chunk.actor != null) {
                computeFlags(index, true);
            }
        }

        // Once the queue is emptied, later onTick calls measure these keys normally instead of
        // returning 0.
        dirtyPositions.clear();
    }
}
