/*
 * Keeps a singleton queue of TimerEvent records in a Stack sorted by descending remaining time, so
 * the soonest event sits on top. addEvent replaces any queued event with the same type, object id
 * and stamp, then inserts the new one by time. onTick first drops queued events that match entries
 * in MainCanvas.instance.pendingEvents, then pops and dispatches every event whose time is at most
 * delta, then subtracts delta from whatever is left. An event reaches its handler only while its
 * object's sprite exists and the sprite's serial equals the event's stamp; the handler is chosen
 * by type 0 to 21, and many handlers queue follow-up events through ScriptApi.addTimerEvent.
 * Handlers share global state in SaveData (currentSlot, otherSlot, parentSlot, currentSprite,
 * counters and per-slot maps) and the SpriteManager group lists, and getInstance(world, canvas)
 * must run before the no-argument getInstance, which otherwise returns null.
 */
package app.timer;

import app.engine.SaveData;
import app.engine.TimeUtils;
import app.engine.TimeListener;
import app.engine.ScriptApi;
import app.engine.ScaleUtils;
import app.engine.IntList;
import app.engine.CityFactory;
import app.engine.Clamp;
import app.schedule.SlotScheduler;
import app.schedule.SceneManager;
import app.schedule.MainCanvas;
import app.schedule.SpriteManager;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Sorted time-event queue that drives gameplay timers.
 */
public final class TimerQueue implements TimeListener {

    /**
     * Stays null until the first call of getInstance(world, canvas); after that it is never reset
     * in this class.
     */
    private static TimerQueue instance = null;

    /**
     * Raw Stack of TimerEvent. Index 0 holds the latest remaining time and the top (last index)
     * holds the earliest. addEvent keeps this order, and both onTick and nextEventTime rely on it.
     */
    private Stack events = new Stack();
    /**
     * Source of sprites, renderers and new layers for every handler; getSprite here is also how
     * onTick checks whether an event's object is still current.
     */
    private SpriteManager world;
    private MainCanvas canvas;

    private TimerQueue(SpriteManager world, MainCanvas canvas) {
        this.world = world;
        this.canvas = canvas;
    }

    /**
     * Returns null until the two-argument overload has created the instance.
     */
    public static TimerQueue getInstance() {
        return instance;
    }

    /**
     * Only the first call's arguments are kept; later calls ignore world and canvas and return the
     * existing instance.
     */
    public static TimerQueue getInstance(SpriteManager world, MainCanvas canvas) {
        if(instance == null) {
            instance = new TimerQueue(world, canvas);
        }
        return instance;
    }

    /**
     * Every handler follows this pattern: SaveData.currentSlot holds the acting object id while the
     * handler runs and is restored on exit, so nested handlers and the caller keep their own
     * value.
     */
    private static void startRunTimers(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;
        // initSchedule runs while currentSlot names the event's object, and the caller's
        // currentSlot comes back right after.
        SlotScheduler.initSchedule(id);
        SaveData.currentSlot = saved;
    }

    /**
     * Acts only when counters[7] equals 2880. It then spawns through SlotScheduler and re-queues a
     * type-0 event for the same object, using a delay rolled from the bounds 2880000 and 10080000
     * and passed through roundTicks. When counters[7] holds any other value, nothing is re-queued
     * and the type-0 chain for this object ends.
     */
    private final void spawnType39To41(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if (SaveData.counters[7] == 2880) {
            SlotScheduler.spawnRandomType39To41(SaveData.currentSlot);

            // The serial is read after the spawn call, so the new event carries the sprite's
            // serial at this point; onTick will drop the event if that serial has changed by the
            // time it comes due.
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            int target = SaveData.currentSlot;
            int version = SaveData.currentSprite.serial;
            // rollTicks sets the value that rolledTicks then reads, so the roll must come
            // before the addTimerEvent call below.
            TimeUtils.rollTicks(2880000L, 10080000L);
            ScriptApi.addTimerEvent(0, target, version, ScaleUtils.roundTicks(TimeUtils.rolledTicks()), true);
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Gated on counters[7] being 2880 like the other spawn handlers, but this handler queues no
     * event of its own; any follow-up comes from spawnLayoutAndRequeue.
     */
    private static void spawnObstacles(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if (SaveData.counters[7] == 2880) {
            SlotScheduler.spawnLayoutAndRequeue(SaveData.currentSlot);
        }

        SaveData.currentSlot = saved;
    }

    /**
     * With counters[7] at 2880 this picks a layout and re-queues type 6 after 2500, so crates keep
     * coming every 2500 until a run finds the gate closed and the chain stops.
     */
    private final void spawnCrates(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if (SaveData.counters[7] == 2880) {
            SlotScheduler.pickTier3Layout(SaveData.currentSlot);

            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            ScriptApi.addTimerEvent(6, SaveData.currentSlot, SaveData.currentSprite.serial, 2500, true);
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Adds 2880 to counters[8], re-queues type 2, shows the new total on every member of group 23
     * and then runs checkTimeouts. Like the other gated handlers, the chain stops on the first run
     * where counters[7] is not 2880.
     */
    private final void addScore(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if (SaveData.counters[7] == 2880) {
            SaveData.counters[8] += 2880;

            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            // The delay is 2149908480000000 / counters[0] / 2880, rounded. For example,
            // counters[0] = 1440000 gives 1492992000, then 518400. A larger counters[0] means a
            // shorter delay, and a counters[0] of 0 makes the long division throw
            // ArithmeticException.
            ScriptApi.addTimerEvent(2, SaveData.currentSlot, SaveData.currentSprite.serial, ScaleUtils.roundTicks(2149908480000000L / SaveData.counters[0] / 2880L), true);
            // Group walk pattern used throughout: the group's use count is raised while its
            // IntList is walked and lowered afterwards, entries of -1 are skipped, and the count
            // is clamped so it never ends below 0.
            IntList group = SpriteManager.entryLists[23];
            SpriteManager.groupUseCounts[23]++;
            for (int index = 0; index < group.size; index++) {
                if (group.items[index] != -1) {
                    SaveData.otherSlot = group.items[index];
                    // Each label gets counters[8] passed through roundTicks and formatted as a
                    // decimal string. After the loop, otherSlot is left naming the last member
                    // walked.
                    this.world.getRenderer(SaveData.otherSlot).setLabel(0, Integer.toString(ScaleUtils.roundTicks((long) SaveData.counters[8])));
                }
            }
            SpriteManager.groupUseCounts[23]--;

            if(SpriteManager.groupUseCounts[23] < 0) {
                SpriteManager.groupUseCounts[23] = 0;
            }

            SlotScheduler.checkTimeouts(SaveData.currentSlot);
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Lowers the event and item states by 2880 when they are positive, grows counters[0] while it
     * is below 1440000, and always re-queues type 3 after 5000.
     */
    private final void speedUp(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // There is no floor, so a positive value below 2880 goes negative. For example, 1000
        // becomes -1880, and that value is then skipped on later runs.
        if(((Integer)SaveData.eventStates.get(SaveData.currentSlot)).intValue() > 0L) {
            SaveData.eventStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.eventStates.get(SaveData.currentSlot)).intValue() - 2880));
        }

        if(((Integer)SaveData.itemStates.get(SaveData.currentSlot)).intValue() > 0L) {
            SaveData.itemStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.itemStates.get(SaveData.currentSlot)).intValue() - 2880));
        }

        // Once counters[0] reaches 1440000 the scaling stops, and group 20's jump states are no
        // longer rescaled either.
        if(SaveData.counters[0] < 1440000L) {
            IntList group = SpriteManager.entryLists[20];
            SpriteManager.groupUseCounts[20]++;
            for (int index = 0; index < group.size; index++) {
                if (group.items[index] != -1) {
                    SlotScheduler.scaleJumpStates(SaveData.otherSlot = group.items[index]);
                }
            }
            SpriteManager.groupUseCounts[20]--;

            if(SpriteManager.groupUseCounts[20] < 0) {
                SpriteManager.groupUseCounts[20] = 0;
            }

            // Computes counters[0] × 870912000 / 288000 / 2880 in long arithmetic, which is a 1.05
            // factor truncated. For example, 1000000 becomes 1050000, and 1400000 becomes 1470000,
            // after which the check above fails.
            SaveData.counters[0] = (int)(870912000L * SaveData.counters[0] / 288000L / 2880L);
        }

        SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
        // Always reschedules type 3 after 5000, so the speed-up repeats for as long as the
        // object's version stays the same.
        ScriptApi.addTimerEvent(3, SaveData.currentSlot, SaveData.currentSprite.serial, 5000, true);
        SaveData.currentSlot = saved;
    }

    private static void clearTrackState(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // Unconditionally writes 0 for this object, whatever the previous track state was.
        SaveData.trackStates.put(SaveData.currentSlot, Integer.valueOf(0));

        SaveData.currentSlot = saved;
    }

    /**
     * Reads the acting object's puzzle state and, when it is zero, ends the chain; otherwise it
     * re-queues a check and switches state.
     */
    private final void checkJumpRelease(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // A zero puzzle state (jump control released) stops group 35 and switches animation
        // without rescheduling; otherwise a type-8 event is queued 300 later.
        if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 0L) {
            IntList group = SpriteManager.entryLists[35];
            SpriteManager.groupUseCounts[35]++;
            for (int index = 0; index < group.size; index++) {
                if (group.items[index] != -1) {
                    SaveData.otherSlot = group.items[index];
                    // currentSprite is overwritten for each group member here and reset to the
                    // acting object below before setAnimation uses it.
                    ScriptApi.setActorVelocity(SaveData.currentSprite = this.world.getSprite(SaveData.otherSlot), (int) Clamp.minValue(), -(int) Clamp.maxValue());
                }
            }
            SpriteManager.groupUseCounts[35]--;

            if(SpriteManager.groupUseCounts[35] < 0) {
                SpriteManager.groupUseCounts[35] = 0;
            }

            SlotScheduler.swapGroup36For52(SaveData.currentSlot);
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            ScriptApi.stopAnimation(this.world, SaveData.currentSprite, 17);
        } else {
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            // The type-8 event is queued before the animation and the group swap, and it uses the
            // serial of the acting object's sprite.
            ScriptApi.addTimerEvent(8, SaveData.currentSlot, SaveData.currentSprite.serial, 300, true);
            ScriptApi.playAnimation(this.world, SaveData.currentSprite, 13, true);
            SlotScheduler.swapGroup36For68(SaveData.currentSlot);
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Performs only the velocity part of checkJumpRelease's released branch. It never queues an
     * event, so each type-8 event fires at most once.
     */
    private final void stopRiseIfReleased(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 0L) {
            IntList group = SpriteManager.entryLists[35];
            SpriteManager.groupUseCounts[35]++;
            for (int index = 0; index < group.size; index++) {
                if (group.items[index] != -1) {
                    SaveData.otherSlot = group.items[index];
                    ScriptApi.setActorVelocity(SaveData.currentSprite = this.world.getSprite(SaveData.otherSlot), (int) Clamp.minValue(), -(int) Clamp.maxValue());
                }
            }
            SpriteManager.groupUseCounts[35]--;

            if(SpriteManager.groupUseCounts[35] < 0) {
                SpriteManager.groupUseCounts[35] = 0;
            }
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Re-queues type 9 first and unconditionally, with a delay rolled from 2160000 and 3600000, so
     * the check repeats for as long as the serial matches. Animation 21 starts only on runs where
     * the sprite's frame is 5.
     */
    private final void playAnimation21AtFrame5(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
        int target = SaveData.currentSlot;
        int version = SaveData.currentSprite.serial;
        TimeUtils.rollTicks(2160000L, 3600000L);
        ScriptApi.addTimerEvent(9, target, version, ScaleUtils.roundTicks(TimeUtils.rolledTicks()), true);

        if(TimeUtils.spriteFrame(this.world, SaveData.currentSlot) == 5) {
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            ScriptApi.playAnimation(this.world, SaveData.currentSprite, 21, true);
        }
        SaveData.currentSlot = saved;
    }

    /**
     * Adds a layer built from tileSets[34], sets it up as the current object, places it beside its
     * parent and gives it a horizontal velocity.
     */
    private final void launchType56(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // The layer is created at viewX and viewY and then repositioned relative to the parent
        // further down, so the creation position does not matter once setup finishes.
        int spawnedId = this.world.addLayer(CityFactory.create(SaveData.tileSets[34], 56, 5, 58, 9, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
        // These nested saves let the new layer act as currentSlot and otherSlot while setup runs, with
        // the parent reachable as parentSlot.
        int savedCurrent = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        int savedOther = SaveData.otherSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawnedId;
        SaveData.otherSlot = spawnedId;
        // The new sprite's scratch value starts at 2880.
        SaveData.scratch.put(SaveData.otherSlot, Integer.valueOf(2880));
        // updateObject runs after the scratch value is set, so the new object's setup sees 2880
        // there.
        SceneManager.updateObject(spawnedId);
        // place the new sprite at the parent's x, vertically centred on the parent
        ScriptApi.setActorPosition(SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot), TimeUtils.spriteAbsX(this.world, SaveData.parentSlot),
                (int) (TimeUtils.spriteAbsY(this.world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(this.world, SaveData.parentSlot) / 5760L - 2880L * TimeUtils.spriteHeight(this.world, SaveData.currentSlot) / 5760L));
        // The horizontal velocity is -720000 - counters[0], so a larger counters[0] pushes it
        // further negative.
        ScriptApi.setActorVelocityX(SaveData.currentSprite, (int) (-720000L - SaveData.counters[0]));
        // The inner saves are restored first, then the handler's own saved slot. Since
        // savedCurrent already equals id, the final currentSlot is the caller's value.
        SaveData.currentSlot = savedCurrent;
        SaveData.parentSlot = savedParent;
        SaveData.otherSlot = savedOther;
        SaveData.currentSlot = saved;
    }

    /**
     * Spawns a type-59 sprite and places it directly above the acting object. Unlike launchType56,
     * otherSlot is not redirected to the new sprite.
     */
    private final void spawnType59Above(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        int spawnedId = SceneManager.spawnSimpleSprite(59, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, true);
        int savedCurrent = SaveData.currentSlot;
        int savedParent = SaveData.parentSlot;
        SaveData.parentSlot = SaveData.currentSlot;
        SaveData.currentSlot = spawnedId;
        SceneManager.updateObject(spawnedId);
        // x matches the parent and y is the parent's y minus the new sprite's own height. For
        // example, parent y 50000 and height 12000 gives 38000.
        ScriptApi.setActorPosition(SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot), TimeUtils.spriteAbsX(this.world, SaveData.parentSlot),
                (int) ((long) TimeUtils.spriteAbsY(this.world, SaveData.parentSlot) - TimeUtils.spriteHeight(this.world, SaveData.currentSlot)));
        SaveData.currentSlot = savedCurrent;
        SaveData.parentSlot = savedParent;
        SaveData.currentSlot = saved;
    }

    private final void removeObject(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // Removal goes through ScriptApi. Any later event for this slot is dispatched only if
        // getSprite still returns a sprite whose serial equals the event's stamp.
        ScriptApi.removeSprite(this.world, SaveData.currentSlot);
        SaveData.currentSlot = saved;
    }

    private static void setBossState(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // Sets the wave budget that spawnCrateWave spends 2880 at a time.
        SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(2880));

        SaveData.currentSlot = saved;
    }

    /**
     * While the boss state is positive, each run builds the wave matching the puzzle value (2880
     * to 17280 in steps of 2880), spends 2880 of the boss state and re-queues type 14. Delays are
     * 2500 for the first two values, 3000 for 8640 and 3500 for the rest. For example, a boss
     * state of 5760 gives two waves, and the third run takes the else branch.
     */
    private final void spawnCrateWave(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        if(SaveData.counters[7] == 2880) {
            // With a positive boss state each matching puzzle value stacks crates and
            // takes 2880 off; the checks are separate ifs, but only one puzzle value can match per
            // run.
            if(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() > 0L) {
                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 2880L) {
                    SlotScheduler.stackCratesForRound(SaveData.currentSlot, 2880L, 0L);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 2500, true);
                }

                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 5760L) {
                    SlotScheduler.stackCratesForRound(SaveData.currentSlot, 5760L, 0L);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 2500, true);
                }

                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 8640L) {
                    SlotScheduler.stackCratesForRound(SaveData.currentSlot, 8640L, 0L);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 3000, true);
                }

                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 11520L) {
                    int target = SaveData.currentSlot;
                    // Rolled range 14400..20160 becomes the crate stack height, read right after the
                    // roll.
                    TimeUtils.rollTicks(14400L, 20160L);
                    SlotScheduler.stackCratesForRound(target, TimeUtils.rolledTicks(), 2880L);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 3500, true);
                }

                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 14400L) {
                    SlotScheduler.layoutSlots(SaveData.currentSlot);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 3500, true);
                }

                if(((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 17280L) {
                    SlotScheduler.layoutTwoSlots(SaveData.currentSlot);
                    SaveData.bossStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() - 2880));
                    SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
                    ScriptApi.addTimerEvent(14, SaveData.currentSlot, SaveData.currentSprite.serial, 3500, true);
                }
            } else {
                // Once the budget is spent, group 20's timers are refreshed and no type-14 event
                // is queued, which ends the chain.
                IntList group = SpriteManager.entryLists[20];
                SpriteManager.groupUseCounts[20]++;
                for (int index = 0; index < group.size; index++) {
                    if (group.items[index] != -1) {
                        SlotScheduler.refreshTimers(SaveData.otherSlot = group.items[index]);
                    }
                }
                SpriteManager.groupUseCounts[20]--;

                if(SpriteManager.groupUseCounts[20] < 0) {
                    SpriteManager.groupUseCounts[20] = 0;
                }
            }
        }
        SaveData.currentSlot = saved;
    }

    private final void stopAnimation35(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
        // Like stopAnimation36 below, this only reloads currentSprite and stops one animation id,
        // with no rescheduling.
        ScriptApi.stopAnimation(this.world, SaveData.currentSprite, 35);
        SaveData.currentSlot = saved;
    }

    private static void requestNextRoom(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // Asks for the state one past the canvas's current room. requestState receives that number
        // and no room change happens in this class.
        MainCanvas.instance.requestState(MainCanvas.instance.currentRoom + 1);

        SaveData.currentSlot = saved;
    }

    private final void stopAnimation36(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
        ScriptApi.stopAnimation(this.world, SaveData.currentSprite, 36);
        SaveData.currentSlot = saved;
    }

    /**
     * Raises the scratch value, passes the new value to processTimedExpiry and re-queues type 19
     * after 300 while the limit allows.
     */
    private final void raiseRevealLimit(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // The limit rises by 14400 per run and rescheduling stops once it exceeds 288000, so starting
        // from 0 there are 20 runs that reschedule before the 21st ends the chain.
        SaveData.scratch.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue() + 14400));
        // processTimedExpiry always receives the already raised value, for example 14400 on the
        // first run from 0.
        SlotScheduler.processTimedExpiry(SaveData.currentSlot, ((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue());

        if(((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue() <= 288000L) {
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            ScriptApi.addTimerEvent(19, SaveData.currentSlot, SaveData.currentSprite.serial, 300, false);
        }

        SaveData.currentSlot = saved;
    }

    private static void requestRoom2(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // The target comes from roundTicks(5760) rather than from currentRoom, so this requests
        // the same state wherever it is triggered.
        MainCanvas.instance.requestState(ScaleUtils.roundTicks(5760L));

        SaveData.currentSlot = saved;
    }

    /**
     * Walks group 125 and then group 122, using the same use-count guard for each. otherSlot ends
     * up naming the last member of group 122 that was walked.
     */
    private static void showGroups125And122(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        IntList group = SpriteManager.entryLists[125];
        SpriteManager.groupUseCounts[125]++;
        for (int index = 0; index < group.size; index++) {
            if (group.items[index] != -1) {
                SlotScheduler.showAndPlay31(SaveData.otherSlot = group.items[index]);
            }
        }
        SpriteManager.groupUseCounts[125]--;

        if(SpriteManager.groupUseCounts[125] < 0) {
            SpriteManager.groupUseCounts[125] = 0;
        }

        IntList visibleGroup = SpriteManager.entryLists[122];
        SpriteManager.groupUseCounts[122]++;
        for (int index = 0; index < visibleGroup.size; index++) {
            if (visibleGroup.items[index] != -1) {
                SlotScheduler.showAndRemoveMatching121(SaveData.otherSlot = visibleGroup.items[index]);
            }
        }
        SpriteManager.groupUseCounts[122]--;

        if(SpriteManager.groupUseCounts[122] < 0) {
            SpriteManager.groupUseCounts[122] = 0;
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Re-queues type 21 with delay roundTicks(124800), raises scratch and updates the bar.
     * Starting from 0, runs 1 to 15 reschedule, run 14 reaches 40320 and spawns two side pieces,
     * and run 16 finds 43200 and does nothing.
     */
    private final void widenBar(int id) {
        int saved = SaveData.currentSlot;
        SaveData.currentSlot = id;

        // The step rises 2880 per run and stops once it reaches 43200.
        if(((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue() < 43200L) {
            SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot);
            // The event is queued before scratch is raised, so the run that lifts scratch from
            // 40320 to 43200 still schedules one more run; that run then fails the check.
            ScriptApi.addTimerEvent(21, SaveData.currentSlot, SaveData.currentSprite.serial, ScaleUtils.roundTicks(124800L), false);
            SaveData.scratch.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue() + 2880));
            SlotScheduler.setTierCost(SaveData.currentSlot, ((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue());

            // Frame value 1 is width/2 - puzzle/2. For example, width 57600 with puzzle state
            // 28800 gives 14400. Frame values 2 and 3 are then 0 and the puzzle state itself.
            this.world.getRenderer(SaveData.currentSlot).setFrameValue(1, (int)(2880L * TimeUtils.spriteWidth(this.world, SaveData.currentSlot) / 5760L - 2880L * ((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() / 5760L));
            this.world.getRenderer(SaveData.currentSlot).setFrameValue(2, 0);
            this.world.getRenderer(SaveData.currentSlot).setFrameValue(3, ((Integer)SaveData.puzzleStates.get(SaveData.currentSlot)).intValue());

            // Tested after the increment, so the spawn happens only in the run that produces
            // exactly 40320, once per chain.
            if(((Integer)SaveData.scratch.get(SaveData.currentSlot)).intValue() == 40320L) {
                IntList group = SpriteManager.entryLists[120];
                SpriteManager.groupUseCounts[120]++;
                for (int index = 0; index < group.size; index++) {
                    if (group.items[index] != -1) {
                        // Every group-120 member receives the acting object's track state.
                        // currentSlot still names the acting object at this point.
                        SlotScheduler.applyToMatchingList(SaveData.otherSlot = group.items[index], ((Integer)SaveData.trackStates.get(SaveData.currentSlot)).intValue());
                    }
                }
                SpriteManager.groupUseCounts[120]--;

                if(SpriteManager.groupUseCounts[120] < 0) {
                    SpriteManager.groupUseCounts[120] = 0;
                }

                // The first piece built from tileSets[1] becomes the current object for setup, and
                // the acting object is the parent.
                int firstId = this.world.addLayer(CityFactory.create(SaveData.tileSets[1], 124, 2, 145, 145, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
                int savedCurrent = SaveData.currentSlot;
                int savedParent = SaveData.parentSlot;
                int savedOther = SaveData.otherSlot;
                SaveData.parentSlot = SaveData.currentSlot;
                SaveData.currentSlot = firstId;
                SaveData.otherSlot = firstId;
                SceneManager.updateObject(firstId);
                // x is parent x minus 74880, and y is vertically centred on the parent and then
                // raised by 8640. Depth is 11520, and the track state is copied from the parent.
                ScriptApi.setActorPosition(SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot), (int) (TimeUtils.spriteAbsX(this.world, SaveData.parentSlot) - 74880L),
                        (int) (TimeUtils.spriteAbsY(this.world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(this.world, SaveData.parentSlot) / 5760L - 2880L * TimeUtils.spriteHeight(this.world, SaveData.currentSlot) / 5760L - 8640L));
                ScriptApi.setSpriteDepth(this.world, SaveData.currentSprite, 11520, true);
                SaveData.trackStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.trackStates.get(SaveData.parentSlot)).intValue()));
                SaveData.currentSlot = savedCurrent;
                SaveData.parentSlot = savedParent;
                SaveData.otherSlot = savedOther;

                // The second piece, built from tileSets[2], is right-aligned 57600 inside the
                // parent's right edge, is vertically centred, gets depth 20160 and copies the
                // parent's track state.
                int secondId = this.world.addLayer(CityFactory.create(SaveData.tileSets[2], 122, 2, 277, 63, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
                int savedCurrent2 = SaveData.currentSlot;
                int savedParent2 = SaveData.parentSlot;
                int savedOther2 = SaveData.otherSlot;
                SaveData.parentSlot = SaveData.currentSlot;
                SaveData.currentSlot = secondId;
                SaveData.otherSlot = secondId;
                SceneManager.updateObject(secondId);
                ScriptApi.setActorPosition(SaveData.currentSprite = this.world.getSprite(SaveData.currentSlot), (int) ((long) TimeUtils.spriteAbsX(this.world, SaveData.parentSlot) + TimeUtils.spriteWidth(this.world, SaveData.parentSlot) - TimeUtils.spriteWidth(this.world, SaveData.currentSlot) - 57600L),
                        (int) (TimeUtils.spriteAbsY(this.world, SaveData.parentSlot) + 2880L * TimeUtils.spriteHeight(this.world, SaveData.parentSlot) / 5760L - 2880L * TimeUtils.spriteHeight(this.world, SaveData.currentSlot) / 5760L));
                ScriptApi.setSpriteDepth(this.world, SaveData.currentSprite, 20160, true);
                SaveData.trackStates.put(SaveData.currentSlot, Integer.valueOf(((Integer)SaveData.trackStates.get(SaveData.parentSlot)).intValue()));
                SaveData.currentSlot = savedCurrent2;
                SaveData.parentSlot = savedParent2;
                SaveData.otherSlot = savedOther2;
            }
        }

        SaveData.currentSlot = saved;
    }

    /**
     * Removes every queued event for objectId regardless of type or stamp. The index advances only
     * past events that are kept, so the element that shifts into a removed slot is still checked,
     * and the order of the survivors is unchanged.
     */
    public final void removeEventsFor(int objectId) {
        int index = 0;

        while(true) {
            if(index < this.events.size()) {
                TimerEvent event = (TimerEvent)this.events.elementAt(index);
                if(event.objectId != objectId) {
                    ++index;
                    continue;
                }

                this.events.removeElementAt(index);
                continue;
            }

            return;
        }
    }

    /**
     * Event times are remaining delays rather than absolute times. For example, with queued times
     * 100 and 400 and a delta of 250, the first event is dispatched and the second becomes 150.
     */
    @Override
    public final void onTick(long delta) {
        // drop queued events that the canvas still holds as pending
        Enumeration pending = MainCanvas.instance.pendingEvents.elements();

        while(pending.hasMoreElements()) {
            TimerEvent pendingEvent = (TimerEvent)pending.nextElement();

            // Only the first queued event matching on object id, type and stamp is removed for
            // each pending entry.
            for(int index = 0; index < this.events.size(); ++index) {
                TimerEvent queued = (TimerEvent)this.events.elementAt(index);
                if(queued.objectId == pendingEvent.objectId && queued.type == pendingEvent.type && queued.stamp == pendingEvent.stamp) {
                    this.events.removeElementAt(index);
                    break;
                }
            }
        }

        // nextEventTime returns Long.MAX_VALUE on an empty stack, so the loop stops once the queue
        // is empty. Because the stack is sorted, each pop yields the earliest remaining event.
        while(this.nextEventTime() <= delta) {
            TimerEvent event = (TimerEvent)this.events.pop();
            // Sprites are CityFactory instances; a null sprite or a changed serial means the event
            // is popped and silently dropped.
            CityFactory target = this.world.getSprite(event.objectId);
            // events for a removed or replaced object are discarded
            if(target != null && target.serial == event.stamp) {
                switch(event.type) {
                case 0:
                    this.spawnType39To41(event.objectId);
                    break;
                case 1:
                    spawnObstacles(event.objectId);
                    break;
                case 2:
                    this.addScore(event.objectId);
                    break;
                case 3:
                    this.speedUp(event.objectId);
                    break;
                case 4:
                    clearTrackState(event.objectId);
                    break;
                case 5:
                    startRunTimers(event.objectId);
                    break;
                case 6:
                    this.spawnCrates(event.objectId);
                    break;
                case 7:
                    this.checkJumpRelease(event.objectId);
                    break;
                case 8:
                    this.stopRiseIfReleased(event.objectId);
                    break;
                case 9:
                    this.playAnimation21AtFrame5(event.objectId);
                    break;
                case 10:
                    this.launchType56(event.objectId);
                    break;
                case 11:
                    this.spawnType59Above(event.objectId);
                    break;
                case 12:
                    this.removeObject(event.objectId);
                    break;
                case 13:
                    setBossState(event.objectId);
                    break;
                case 14:
                    this.spawnCrateWave(event.objectId);
                    break;
                case 15:
                    this.stopAnimation35(event.objectId);
                    break;
                case 16:
                    requestNextRoom(event.objectId);
                    break;
                case 17:
                    this.stopAnimation36(event.objectId);
                    break;
                case 18:
                    requestRoom2(event.objectId);
                    break;
                case 19:
                    this.raiseRevealLimit(event.objectId);
                    break;
                case 20:
                    showGroups125And122(event.objectId);
                    break;
                case 21:
                    this.widenBar(event.objectId);
                    break;
                default:
                    // A type outside 0 to 21 throws, but only for events that passed the sprite
                    // and serial check above.
                    throw new RuntimeException("Invalid timer exception - no such timer" + event.type);
                }
            }
        }

        // The delta is subtracted only after dispatch, from every event still in the stack at this
        // point, whenever it was added.
        for(int index = 0; index < this.events.size(); ++index) {
            TimerEvent remaining = (TimerEvent)this.events.elementAt(index);
            remaining.time -= delta;
        }

    }

    /**
     * Replaces any queued event with the same type, object id and stamp, then inserts the new
     * event by its time.
     */
    public final void addEvent(TimerEvent newEvent) {
        int size = this.events.size();

        for(int index = 0; index < size; ++index) {
            TimerEvent queued = (TimerEvent)this.events.elementAt(index);
            if(queued.type == newEvent.type && queued.objectId == newEvent.objectId && queued.stamp == newEvent.stamp) {
                this.events.removeElementAt(index);
                // size is lowered so the insertion loop below covers only the elements that
                // remain.
                --size;
            }
        }

        // kept in descending time order so the earliest event is on top of the stack
        for(int index = 0; index < size; ++index) {
            // Scans from the latest event at index 0 and inserts before the first event whose time
            // is not greater. For example, [900, 400, 100] plus 250 gives [900, 400, 250, 100]. An
            // equal time goes below the existing event, so ties pop in the order they were added.
            if(newEvent.time >= ((TimerEvent)this.events.elementAt(index)).time) {
                this.events.insertElementAt(newEvent, index);
                return;
            }
        }
        // A time smaller than every queued time, or an empty stack, puts the event on top, so it
        // becomes the next one due.
        this.events.push(newEvent);
    }

    public final void clear() {
        // Drops every queued event without running any handler.
        this.events.removeAllElements();
    }

    /**
     * Scans from the top down, so this returns the remaining time of the soonest event whose
     * flagged field is set, or Long.MAX_VALUE when the queue is empty or no queued event is
     * flagged.
     */
    public final long peekFlaggedTime() {
        if(this.events.size() == 0) {
            return Long.MAX_VALUE;
        } else {
            for(int index = this.events.size() - 1; index >= 0; --index) {
                TimerEvent event = (TimerEvent)this.events.elementAt(index);
                if(event.flagged) {
                    return event.time;
                }
            }

            return Long.MAX_VALUE;
        }
    }

    public final long nextEventTime() {
        // The top of the stack is the smallest remaining time, given the order kept by addEvent.
        return this.events.size() == 0?Long.MAX_VALUE:((TimerEvent)this.events.peek()).time;
    }
}
