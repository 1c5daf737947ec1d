/*
 * Detects contact between pairs of game objects on each tick and runs the reaction tied to each
 * pair of object groups. onTick is the entry point. It flushes deferred key removals, then runs up
 * to seven phases, and each phase is a nested loop over two SpriteManager.entryLists that calls
 * computeState for every eligible pair. All seven act when the pair reaches stateActive, and the
 * primary and secondary phases also act on stateDone. computeState reads last tick's pair states
 * from primaryMap and writes this tick's into backMap, and onTick swaps the two maps at the end.
 * Loop cursors, scratch values and maps are all static and shared by the phases, so no phase may
 * start while another is still looping.
 */
package app.schedule;

import app.engine.IdTable;
import app.engine.KeyIterator;
import app.engine.IntList;
import app.engine.CityFactory;
import app.engine.Clamp;
import app.engine.LevelState;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeListener;
import app.engine.TimeUtils;

import java.util.Enumeration;

/**
 * Registered as a TimeListener. The constructor allows one live instance, kept in instance, and
 * all other state is static.
 */
public final class TickScheduler implements TimeListener {
   /**
    * Outer loop cursor shared by every phase. Work done inside a pair's reaction uses spareIndex,
    * tempIndex or tempValue instead, so the outer position is not overwritten.
    */
   private static int slotIndex;
   private static IntList currentList;
   /**
    * Inner loop cursor shared by every phase, paired with subList.
    */
   private static int itemIndex;
   private static IntList subList;
   private static int tempIndex;
   private static IntList tempList;
   /**
    * Scratch slots for the save, swap and restore of SaveData slot ids around ScriptApi calls.
    * They are reused across phases and only hold meaning inside one block.
    */
   private static int savedB;
   private static int tempValue;
   private static IdTable tempSet;
   private static int spareIndex;
   /**
    * Pair states from the previous tick, keyed by packKey. computeState treats a missing key as
    * stateIdle.
    */
   private static LevelState primaryMap;
   /**
    * Per-key counter. It is raised by 100 for each key found in pendingKeys, and the entry is
    * dropped when a pair moves from stateX or stateY to stateDone, or when flushRemovals runs.
    */
   private static LevelState delayMap;
   /**
    * Pair states computed during the current tick. It doubles as a cache, so a pair reached by two
    * phases in one tick is evaluated against primaryMap only once.
    */
   private static LevelState backMap;
   /**
    * Keys queued by removeEntriesFor and deleted from primaryMap and delayMap at the start of the
    * next onTick.
    */
   private static IntList removalList;
   /**
    * Keys whose delayMap counter onTick raises once and then clears.
    */
   private static LevelState pendingKeys;
   private static Object lock = new Object();
   private static TickScheduler instance = null;
   /**
    * Running sum of the delta values passed to onTick, narrowed back to int after each addition.
    */
   private static int elapsed = 0;
   /**
    * The five states are compared by identity (==) throughout. Only these exact instances may be
    * stored in the maps; an equal-valued new Integer would match no branch, and nextState would
    * throw "Unknown state".
    */
   private static Integer stateIdle = new Integer(1);
   private static Integer stateActive = new Integer(2);
   private static Integer stateDone = new Integer(3);
   private static Integer stateX = new Integer(4);
   private static Integer stateY = new Integer(5);
   private SpriteManager context;
   private MainCanvas host;

   /**
    * Allocates the four shared tables and the removal list, then records this object as the single
    * instance. A second construction throws RuntimeException.
    */
   public TickScheduler(MainCanvas host, SpriteManager context) {
      this.context = context;
      this.host = host;
      primaryMap = new LevelState(100, 100);
      delayMap = new LevelState(100, 100);
      backMap = new LevelState(100, 100);
      removalList = new IntList();
      pendingKeys = new LevelState();
      if(instance != null) {
         throw new RuntimeException("Only one instance is allowed");
      } else {
         instance = this;
      }
   }

   // Larger id goes into the low bits (shifted by 1), smaller id into the bits from 17 up.
   private static int packKey(int first, int second) {
      // Example: ids 3 and 5, in either order, give (5<<1)+(3<<17) = 10+393216 = 393226, so the
      // key does not depend on argument order. extractLow and extractHigh recover 5 and 3 only
      // while the larger id fits in 16 bits.
      return (Math.max(first, second) << 1) + (Math.min(first, second) << 17);
   }

   /**
    * Returns this tick's state for the pair. The first call in a tick advances the pair from its
    * primaryMap state with a fresh collision test and stores the result in backMap. Later calls in
    * the same tick reuse that stored value, unless one object is now disabled.
    */
   private static Integer computeState(SpriteManager metrics, int first, int second) {
      int key = packKey(first, second);
      CityFactory firstObject = metrics.getSprite(first);
      CityFactory secondObject = metrics.getSprite(second);
      // A hit means an earlier phase or pair visit already evaluated this pair during this tick.
      Integer state = (Integer)backMap.get(key);
      if(state != null) {
         // If either object is disabled, the pair is advanced again from last tick's state as not
         // touching. This replaces whatever an earlier phase cached this tick.
         if(firstObject.disabled || secondObject.disabled) {
            state = (Integer)primaryMap.get(key);
            if(state == null) {
               state = stateIdle;
            }

            Integer next = nextState(state, false);
            // States are shared constants, so this identity test writes only when the state
            // actually changes.
            if(next != backMap.get(key)) {
               backMap.put(key, next);
            }
            state = next;
         }
      } else {
         // First evaluation this tick. A pair with no history starts from stateIdle.
         Integer previous = (Integer)primaryMap.get(key);
         if(previous == null) {
            previous = stateIdle;
         }

         if(!firstObject.disabled && !secondObject.disabled) {
            state = nextState(previous, firstObject.actor.collidesWith(secondObject.actor, false));
            // Idle staying Idle is stored and returned at once, skipping the delayMap check below.
            if(previous == state && state == stateIdle) {
               backMap.put(key, stateIdle);
               return stateIdle;
            }

            // A pair leaving stateX or stateY for stateDone loses its delayMap entry. Example:
            // previous stateX with no collision gives nextState(stateX, false) = stateDone, so the
            // key is removed from delayMap.
            if(previous == stateX || previous == stateY) {
               if(state == stateDone) {
                  delayMap.remove(key);
               }
            }
         } else {
            // A disabled object counts as not touching. stateActive, stateX and stateY become
            // stateDone, while stateIdle and stateDone become stateIdle.
            state = nextState(previous, false);
         }

         // Storing the state here is what lets later phases in this tick reuse it, and what the
         // end-of-tick swap turns into next tick's history.
         backMap.put(key, state);
      }

      return state;
   }

   /**
    * Two-row table. From stateIdle or stateDone, contact gives stateActive and no contact gives
    * stateIdle. From stateActive, stateX or stateY, contact gives stateX and no contact gives
    * stateDone. Example: Idle, then touching for three ticks, then apart, runs
    * Idle→Active→X→X→Done→Idle. stateY is accepted as input but never returned.
    */
   private static Integer nextState(Integer current, boolean active) {
      Integer result;
      if(current != stateIdle && current != stateDone) {
         if(current != stateActive && current != stateX && current != stateY) {
            throw new RuntimeException("Unknown state");
         }

         result = active?stateX:stateDone;
      } else {
         result = active?stateActive:stateIdle;
      }

      return result;
   }

   /**
    * For every live id in list 20, paired with every live id in list 33 (excluding itself), this
    * phase reacts to contact start and contact end. Slots holding -1 or ids in levelState are
    * skipped.
    */
   public static final void processPrimaryPhase() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[20];
      // groupUseCounts marks a list as being iterated. Each increment is matched by a decrement
      // after the loop, and the decrement is clamped at zero.
      SpriteManager.groupUseCounts[20]++;

      // Slots holding -1 and ids in levelState are skipped. The bound is re-read on each pass, so
      // the list can change size while the reactions below run.
      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            // Published in SaveData so that ScriptApi and the helpers below act on this outer id.
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[33];
            SpriteManager.groupUseCounts[33]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  // When processingDirty is set, a pair is skipped only if both objects are
                  // disabled.
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled)) {
                     // computeState is reached only through the filter above. A pair filtered out
                     // for a tick gets no backMap entry, so after the swap it has no history and
                     // starts again from stateIdle.
                     Integer state = computeState(metrics, SaveData.currentSlot, SaveData.contactSlot);
                     if(state == stateActive) {
                        // counters[1] ends at 0 when the current object's frame is 15 and at 2880
                        // otherwise. Only 2880 leads to the two spawns below. Example: frame 15
                        // means nothing is spawned on this contact.
                        SaveData.counters[1] = 0;
                        if(TimeUtils.spriteFrame(metrics, SaveData.currentSlot) == 15L) {
                           SaveData.counters[1] = 0;
                        } else {
                           SaveData.counters[1] = 2880;
                        }

                        if(SaveData.counters[1] == 2880L) {
                           // Creates a new object at the view position and keeps its id in
                           // tempValue for the swap that follows.
                           tempValue = metrics.addLayer(CityFactory.create(SaveData.tileSets[109], 54, 5, 40, 44, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));
                           // SaveData.currentSlot, parentSlot and otherSlot hold the ids that the
                           // ScriptApi calls act on. They are saved here and restored below, so
                           // the outer loop still sees its own pair ids.
                           savedB = SaveData.currentSlot;
                           tempIndex = SaveData.parentSlot;
                           spareIndex = SaveData.otherSlot;
                           SaveData.parentSlot = SaveData.currentSlot;
                           SaveData.currentSlot = tempValue;
                           SaveData.otherSlot = tempValue;
                           SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                           // The new object is placed at +77760 on x and -66240 on y relative to
                           // the object in parentSlot.
                           ScriptApi.setActorPosition(SaveData.currentSprite, (int)(TimeUtils.spriteAbsX(metrics, SaveData.parentSlot) + 77760L), (int)(TimeUtils.spriteAbsY(metrics, SaveData.parentSlot) - 66240L));
                           // Copying the parent's velocity and vertical acceleration makes the new
                           // object move with the object in parentSlot from the moment it appears.
                           ScriptApi.setActorVelocity(SaveData.currentSprite, TimeUtils.spriteVelocityX(metrics, SaveData.parentSlot), TimeUtils.spriteVelocityY(metrics, SaveData.parentSlot));
                           ScriptApi.setActorAccelY(SaveData.currentSprite, TimeUtils.spriteAccelY(metrics, SaveData.parentSlot));
                           SaveData.currentSlot = savedB;
                           SaveData.parentSlot = tempIndex;
                           SaveData.otherSlot = spareIndex;
                           // The same save, swap and restore pattern is used around the second
                           // spawned object. It must end before the loop reads SaveData.currentSlot
                           // again.
                           tempIndex = SceneManager.spawnSprite(55, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 18, true);
                           savedB = SaveData.currentSlot;
                           tempValue = SaveData.parentSlot;
                           SaveData.parentSlot = SaveData.currentSlot;
                           SaveData.currentSlot = tempIndex;
                           // updateObject runs before getSprite, so the sprite fetched next
                           // belongs to the freshly spawned id.
                           SceneManager.updateObject(tempIndex);
                           SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                           // The second spawned object sits exactly on the parent's absolute
                           // position and plays animation 18.
                           ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(metrics, SaveData.parentSlot), TimeUtils.spriteAbsY(metrics, SaveData.parentSlot));
                           ScriptApi.playAnimation(metrics, SaveData.currentSprite, 18, true);
                           SaveData.currentSlot = savedB;
                           SaveData.parentSlot = tempValue;
                        }
                     }

                     // When the pair reaches stateDone, every live object in list 54 is removed.
                     if(state == stateDone) {
                        tempList = SpriteManager.entryLists[54];
                        SpriteManager.groupUseCounts[54]++;
                        tempValue = 0;

                        // Same bounded walk used throughout: the use count for the list is raised
                        // before the loop and lowered before the break, and -1 slots are skipped.
                        while(true) {
                           if(tempValue >= tempList.size) {
                              SpriteManager.groupUseCounts[54]--;
                              if(SpriteManager.groupUseCounts[54] < 0) {
                                 SpriteManager.groupUseCounts[54] = 0;
                              }
                              break;
                           }

                           if(tempList.items[tempValue] != -1) {
                              SaveData.otherSlot = tempList.items[tempValue];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++tempValue;
                        }
                     }
                  }
               }
            }

            SpriteManager.groupUseCounts[33]--;
            if(SpriteManager.groupUseCounts[33] < 0) {
               SpriteManager.groupUseCounts[33] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[20]--;
      if(SpriteManager.groupUseCounts[20] < 0) {
         SpriteManager.groupUseCounts[20] = 0;
      }
   }

   /**
    * Queues every primaryMap key that involves id. Nothing is deleted here. Keys are taken from
    * primaryMap as it stands now, and flushRemovals deletes them from whichever map is primaryMap
    * at the start of the next onTick, and from delayMap.
    */
   public static void removeEntriesFor(int id) {
      Enumeration keys = primaryMap.keys();

      while(keys.hasMoreElements()) {
         int key = ((Integer)keys.nextElement()).intValue();
         // extractHigh yields the smaller id and extractLow the larger, so testing both finds id
         // on either side of the pair.
         if(extractHigh(key) == id || extractLow(key) == id) {
            removalList.add(key);
         }
      }

   }

   private static int extractHigh(int key) {
      // Arithmetic shift. Example: 393226 >> 17 = 3, the smaller id of the pair 3 and 5.
      return key >> 17;
   }

   /**
    * Pairs list 20 with list 34. On stateActive it records the contact object in the current
    * object's IdTable, and, when the conditions hold, realigns the list 35 objects and picks one
    * of three follow-ups. On stateDone it removes the contact from that table, and when the table
    * has no active entries left it re-arms bossStates and adjusts list 35.
    */
   public static final void processSecondaryPhase() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[20];
      SpriteManager.groupUseCounts[20]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[34];
            SpriteManager.groupUseCounts[34]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled)) {
                     Integer state = computeState(metrics, SaveData.currentSlot, SaveData.contactSlot);
                     if(state == stateActive) {
                        // Copies the contact's bossStates value into the current object's
                        // enemyStates. The lookup is unboxed directly, so a missing entry throws
                        // NullPointerException.
                        SaveData.enemyStates.put(SaveData.currentSlot, new Integer(((Integer)SaveData.bossStates.get(SaveData.contactSlot)).intValue()));
                        // Copy on write: while the table's lockDepth is above zero, a clone
                        // replaces it in cardStates and only the clone is changed, so the locked
                        // instance stays as it was.
                        tempSet = (IdTable)SaveData.cardStates.get(SaveData.currentSlot);
                        if(tempSet.lockDepth > 0) {
                           SaveData.cardStates.put(SaveData.currentSlot, tempSet.clone());
                           tempSet = (IdTable)SaveData.cardStates.get(SaveData.currentSlot);
                        }

                        tempSet.addWithScene(SaveData.contactSlot);
                        if(TimeUtils.spriteVelocityY(metrics, SaveData.currentSlot) > 0L && ((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 2880L) {
                           tempList = SpriteManager.entryLists[35];
                           SpriteManager.groupUseCounts[35]++;
                           tempValue = 0;

                           while(true) {
                              if(tempValue >= tempList.size) {
                                 SpriteManager.groupUseCounts[35]--;
                                 if(SpriteManager.groupUseCounts[35] < 0) {
                                    SpriteManager.groupUseCounts[35] = 0;
                                 }
                                 break;
                              }

                              if(tempList.items[tempValue] != -1) {
                                 SaveData.otherSlot = tempList.items[tempValue];
                                 SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                                 // Places each list 35 object relative to the contact. Example:
                                 // contact absY 100000 and current height 20000 give 100000 -
                                 // 20000 + 5760 = 85760.
                                 ScriptApi.setActorY(SaveData.currentSprite, (int)((long)TimeUtils.spriteAbsY(metrics, SaveData.contactSlot) - TimeUtils.spriteHeight(metrics, SaveData.currentSlot) + 5760L));
                              }

                              ++tempValue;
                           }

                           // Clearing bossStates keeps this block from running again on later
                           // contacts until the stateDone path below sets it back to 2880.
                           SaveData.bossStates.put(SaveData.currentSlot, new Integer(0));
                           // This counts as a recent mark only when enemyStates is non-zero and lies
                           // within 576000 of the current time. A zero mark always takes the else
                           // path.
                           if(((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue() != 0L && Math.abs((long)TimeUtils.stageTicks(MainCanvas.instance) - ((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue()) <= 576000L) {
                              // Example: stageTicks 1000000 with a mark of 500000 gives a
                              // difference of 500000, within 576000, so handleControl21 runs. A
                              // mark of 300000 gives 700000 and falls to the else path.
                              SlotScheduler.handleControl21(SaveData.currentSlot, 2880L);
                           } else {
                              tempList = SpriteManager.entryLists[35];
                              SpriteManager.groupUseCounts[35]++;
                              tempIndex = 0;

                              // The else path first zeroes the Y velocity and Y acceleration of
                              // every list 35 object, then chooses between handleControl22 and
                              // stopping animation 4 on the current object.
                              while(true) {
                                 if(tempIndex >= tempList.size) {
                                    SpriteManager.groupUseCounts[35]--;
                                    if(SpriteManager.groupUseCounts[35] < 0) {
                                       SpriteManager.groupUseCounts[35] = 0;
                                    }

                                    // The same recency test is repeated after list 35 has been
                                    // stopped, because SlotScheduler.handleControl21 isn't
                                    // called on this path.
                                    if(((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue() != 0L && Math.abs((long)TimeUtils.stageTicks(MainCanvas.instance) - ((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue()) <= 576000L) {
                                       SlotScheduler.handleControl22(SaveData.currentSlot, 2880L);
                                    } else {
                                       SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                                       ScriptApi.stopAnimation(metrics, SaveData.currentSprite, 4);
                                    }
                                    break;
                                 }

                                 if(tempList.items[tempIndex] != -1) {
                                    SaveData.otherSlot = tempList.items[tempIndex];
                                    SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                                    ScriptApi.setActorVelocityY(SaveData.currentSprite, 0);
                                    ScriptApi.setActorAccelY(SaveData.currentSprite, 0);
                                 }

                                 ++tempIndex;
                              }
                           }
                        }
                     }

                     // Contact end for this pair.
                     if(state == stateDone) {
                        // Both the itemStates and enemyStates values of the current object must
                        // equal 2880. Either lookup throws NullPointerException if the entry is
                        // missing.
                        if(((Integer)SaveData.itemStates.get(SaveData.currentSlot)).intValue() == 2880L && ((Integer)SaveData.enemyStates.get(SaveData.currentSlot)).intValue() == 2880L) {
                           SaveData.enemyStates.put(SaveData.currentSlot, new Integer(0));
                           tempList = SpriteManager.entryLists[31];
                           SpriteManager.groupUseCounts[31]++;
                           tempIndex = 0;

                           while(true) {
                              if(tempIndex >= tempList.size) {
                                 SpriteManager.groupUseCounts[31]--;
                                 if(SpriteManager.groupUseCounts[31] < 0) {
                                    SpriteManager.groupUseCounts[31] = 0;
                                 }

                                 // Once list 31 is processed, each list 19 object receives
                                 // grantYellowBelt, but only when counters[10] is 0.
                                 if(SaveData.counters[10] == 0L) {
                                    tempList = SpriteManager.entryLists[19];
                                    SpriteManager.groupUseCounts[19]++;
                                    tempIndex = 0;

                                    while(true) {
                                       if(tempIndex >= tempList.size) {
                                          SpriteManager.groupUseCounts[19]--;
                                          if(SpriteManager.groupUseCounts[19] < 0) {
                                             SpriteManager.groupUseCounts[19] = 0;
                                          }
                                          break;
                                       }

                                       if(tempList.items[tempIndex] != -1) {
                                          SaveData.otherSlot = tempList.items[tempIndex];
                                          SlotScheduler.grantYellowBelt(SaveData.otherSlot);
                                       }

                                       ++tempIndex;
                                    }
                                 }

                                 // Spawns a sprite with the same save, swap and restore as in the
                                 // primary phase, placed on the current object and playing
                                 // animation 19.
                                 tempIndex = SceneManager.spawnSprite(55, TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, false, 18, true);
                                 savedB = SaveData.currentSlot;
                                 tempValue = SaveData.parentSlot;
                                 SaveData.parentSlot = SaveData.currentSlot;
                                 SaveData.currentSlot = tempIndex;
                                 SceneManager.updateObject(tempIndex);
                                 SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                                 ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(metrics, SaveData.parentSlot), TimeUtils.spriteAbsY(metrics, SaveData.parentSlot));
                                 ScriptApi.playAnimation(metrics, SaveData.currentSprite, 19, true);
                                 SaveData.currentSlot = savedB;
                                 SaveData.parentSlot = tempValue;
                                 break;
                              }

                              if(tempList.items[tempIndex] != -1) {
                                 SaveData.otherSlot = tempList.items[tempIndex];
                                 // Each list 31 object's eventStates value grows by 2880. Example:
                                 // 5760 becomes 8640.
                                 SaveData.eventStates.put(SaveData.otherSlot, new Integer(((Integer)SaveData.eventStates.get(SaveData.otherSlot)).intValue() + 2880));
                              }

                              ++tempIndex;
                           }
                        }

                        // Same copy on write as above, applied before the removal.
                        tempSet = (IdTable)SaveData.cardStates.get(SaveData.currentSlot);
                        if(tempSet.lockDepth > 0) {
                           SaveData.cardStates.put(SaveData.currentSlot, tempSet.clone());
                           tempSet = (IdTable)SaveData.cardStates.get(SaveData.currentSlot);
                        }

                        tempSet.removeById(SaveData.contactSlot);
                        // The product is zero when countActive() is 0, so this branch runs when
                        // the contact just removed was the last active entry.
                        if(((IdTable)SaveData.cardStates.get(SaveData.currentSlot)).countActive() * 2880 == 0L) {
                           SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
                           tempList = SpriteManager.entryLists[35];
                           SpriteManager.groupUseCounts[35]++;
                           tempIndex = 0;

                           while(true) {
                              if(tempIndex >= tempList.size) {
                                 SpriteManager.groupUseCounts[35]--;
                                 if(SpriteManager.groupUseCounts[35] < 0) {
                                    SpriteManager.groupUseCounts[35] = 0;
                                 }

                                 SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                                 // After list 35 is handled, animation 17 is stopped on the
                                 // current object.
                                 ScriptApi.stopAnimation(metrics, SaveData.currentSprite, 17);
                                 break;
                              }

                              if(tempList.items[tempIndex] != -1) {
                                 SaveData.otherSlot = tempList.items[tempIndex];
                                 SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                                 // Every list 35 object gets the Y acceleration stored in
                                 // eventStates for the current slot, not for its own slot.
                                 ScriptApi.setActorAccelY(SaveData.currentSprite, ((Integer)SaveData.eventStates.get(SaveData.currentSlot)).intValue());
                              }

                              ++tempIndex;
                           }
                        }
                     }
                  }
               }
            }

            SpriteManager.groupUseCounts[34]--;
            if(SpriteManager.groupUseCounts[34] < 0) {
               SpriteManager.groupUseCounts[34] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[20]--;
      if(SpriteManager.groupUseCounts[20] < 0) {
         SpriteManager.groupUseCounts[20] = 0;
      }

   }

   private static int extractLow(int key) {
      // Drops the marker bit, then keeps 16 bits. Example: (393226 >> 1) & 0xFFFF = 196613 & 65535
      // = 5.
      return key >> 1 & '\uffff';
   }

   public static TickScheduler getInstance() {
      // Returns null until the constructor has run.
      return instance;
   }

   /**
    * Empties the pair tables and the removal queue. The null checks cover calls made before any
    * instance exists, because only the constructor assigns these fields. pendingKeys is not
    * cleared here.
    */
   public static void clearAll() {
      if(primaryMap != null) {
         primaryMap.clear();
      }

      if(delayMap != null) {
         delayMap.clear();
      }

      if(backMap != null) {
         backMap.clear();
      }

      if(removalList != null) {
         removalList.clear();
      }

   }

   /**
    * Pairs list 36 with list 33. On stateActive it takes counters[9] from the contact's
    * puzzleStates and then resets several groups: it sets list 51 velocities, removes the objects
    * of lists 54, 55 and 35, zeroes itemStates for list 20, zeroes list 32 X velocity and adds
    * counters[0] to list 53 X velocity.
    */
   private static void processPhaseThree() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[36];
      SpriteManager.groupUseCounts[36]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[33];
            SpriteManager.groupUseCounts[33]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled) && computeState(metrics, SaveData.currentSlot, SaveData.contactSlot) == stateActive) {
                     // counters[1] is set to 2880 just before it is tested, so the block always
                     // runs once a pair reaches stateActive.
                     SaveData.counters[1] = 2880;
                     if(SaveData.counters[1] == 2880L) {
                        // The contact's puzzleStates entry is unboxed into counters[9], so a
                        // missing entry throws NullPointerException.
                        SaveData.counters[9] = (Integer)SaveData.puzzleStates.get(SaveData.contactSlot);
                        tempList = SpriteManager.entryLists[51];
                        SpriteManager.groupUseCounts[51]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[51]--;
                              if(SpriteManager.groupUseCounts[51] < 0) {
                                 SpriteManager.groupUseCounts[51] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              // Stops the list 51 objects: Clamp gives the rest velocity.
                              ScriptApi.setActorVelocity(SaveData.currentSprite, (int)Clamp.minValue(), -((int)Clamp.maxValue()));
                           }

                           ++spareIndex;
                        }

                        // Lists 54 and 55 are walked fully, and each live id in them is removed.
                        tempList = SpriteManager.entryLists[54];
                        SpriteManager.groupUseCounts[54]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[54]--;
                              if(SpriteManager.groupUseCounts[54] < 0) {
                                 SpriteManager.groupUseCounts[54] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[55];
                        SpriteManager.groupUseCounts[55]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[55]--;
                              if(SpriteManager.groupUseCounts[55] < 0) {
                                 SpriteManager.groupUseCounts[55] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++spareIndex;
                        }

                        // List 20 is walked here as tempList with its own use count, separate from
                        // the outer list 36 loop, and each of its objects has itemStates reset to
                        // 0.
                        tempList = SpriteManager.entryLists[20];
                        SpriteManager.groupUseCounts[20]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[20]--;
                              if(SpriteManager.groupUseCounts[20] < 0) {
                                 SpriteManager.groupUseCounts[20] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.itemStates.put(SaveData.otherSlot, new Integer(0));
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[35];
                        SpriteManager.groupUseCounts[35]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[35]--;
                              if(SpriteManager.groupUseCounts[35] < 0) {
                                 SpriteManager.groupUseCounts[35] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++spareIndex;
                        }

                        // counters[7] is reset before the X velocity adjustments that follow.
                        SaveData.counters[7] = 0;
                        tempList = SpriteManager.entryLists[32];
                        SpriteManager.groupUseCounts[32]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[32]--;
                              if(SpriteManager.groupUseCounts[32] < 0) {
                                 SpriteManager.groupUseCounts[32] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.setActorVelocityX(SaveData.currentSprite, 0);
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[53];
                        SpriteManager.groupUseCounts[53]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[53]--;
                              if(SpriteManager.groupUseCounts[53] < 0) {
                                 SpriteManager.groupUseCounts[53] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              // Adds counters[0] to each list 53 object's current X velocity
                              // rather than setting it. Example: 1000 with counters[0] = 500
                              // becomes 1500.
                              ScriptApi.setActorVelocityX(SaveData.currentSprite, TimeUtils.spriteVelocityX(metrics, SaveData.otherSlot) + SaveData.counters[0]);
                           }

                           ++spareIndex;
                        }
                     }
                  }
               }
            }

            SpriteManager.groupUseCounts[33]--;
            if(SpriteManager.groupUseCounts[33] < 0) {
               SpriteManager.groupUseCounts[33] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[36]--;
      if(SpriteManager.groupUseCounts[36] < 0) {
         SpriteManager.groupUseCounts[36] = 0;
      }

   }

   /**
    * Pairs list 36 with list 56 and runs the same reset sequence as processPhaseThree, with
    * counters[9] fixed at 8640. It acts only when the contact lies within a height-based distance
    * of the current object.
    */
   private static void processPhaseFour() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[36];
      SpriteManager.groupUseCounts[36]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[56];
            SpriteManager.groupUseCounts[56]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  // The last test allows contacts whose absY exceeds the current object's absY by
                  // less than two thirds of the current object's height, with left-to-right
                  // integer division. Example: height 8640 gives 8640*16588800/8640/2880 = 5760.
                  // Negative differences always pass.
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled) && computeState(metrics, SaveData.currentSlot, SaveData.contactSlot) == stateActive && (long)TimeUtils.spriteAbsY(metrics, SaveData.contactSlot) - TimeUtils.spriteAbsY(metrics, SaveData.currentSlot) < 16588800L * TimeUtils.spriteHeight(metrics, SaveData.currentSlot) / 8640L / 2880L) {
                     // counters[9] is set directly to 8640 here, unlike phase three, which copies
                     // it from puzzleStates.
                     SaveData.counters[9] = 8640;
                     tempList = SpriteManager.entryLists[51];
                     SpriteManager.groupUseCounts[51]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[51]--;
                           if(SpriteManager.groupUseCounts[51] < 0) {
                              SpriteManager.groupUseCounts[51] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                           ScriptApi.setActorVelocity(SaveData.currentSprite, (int)Clamp.minValue(), -((int)Clamp.maxValue()));
                        }

                        ++spareIndex;
                     }

                     tempList = SpriteManager.entryLists[54];
                     SpriteManager.groupUseCounts[54]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[54]--;
                           if(SpriteManager.groupUseCounts[54] < 0) {
                              SpriteManager.groupUseCounts[54] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                        }

                        ++spareIndex;
                     }

                     tempList = SpriteManager.entryLists[55];
                     SpriteManager.groupUseCounts[55]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[55]--;
                           if(SpriteManager.groupUseCounts[55] < 0) {
                              SpriteManager.groupUseCounts[55] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                        }

                        ++spareIndex;
                     }

                     // Resets itemStates for every list 20 object, as in phase three.
                     tempList = SpriteManager.entryLists[20];
                     SpriteManager.groupUseCounts[20]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[20]--;
                           if(SpriteManager.groupUseCounts[20] < 0) {
                              SpriteManager.groupUseCounts[20] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           SaveData.itemStates.put(SaveData.otherSlot, new Integer(0));
                        }

                        ++spareIndex;
                     }

                     // List 35 objects are removed, as in phase three.
                     tempList = SpriteManager.entryLists[35];
                     SpriteManager.groupUseCounts[35]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[35]--;
                           if(SpriteManager.groupUseCounts[35] < 0) {
                              SpriteManager.groupUseCounts[35] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                        }

                        ++spareIndex;
                     }

                     SaveData.counters[7] = 0;
                     tempList = SpriteManager.entryLists[32];
                     SpriteManager.groupUseCounts[32]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[32]--;
                           if(SpriteManager.groupUseCounts[32] < 0) {
                              SpriteManager.groupUseCounts[32] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                           ScriptApi.setActorVelocityX(SaveData.currentSprite, 0);
                        }

                        ++spareIndex;
                     }

                     tempList = SpriteManager.entryLists[53];
                     SpriteManager.groupUseCounts[53]++;
                     spareIndex = 0;

                     while(true) {
                        if(spareIndex >= tempList.size) {
                           SpriteManager.groupUseCounts[53]--;
                           if(SpriteManager.groupUseCounts[53] < 0) {
                              SpriteManager.groupUseCounts[53] = 0;
                           }
                           break;
                        }

                        if(tempList.items[spareIndex] != -1) {
                           SaveData.otherSlot = tempList.items[spareIndex];
                           SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                           ScriptApi.setActorVelocityX(SaveData.currentSprite, TimeUtils.spriteVelocityX(metrics, SaveData.otherSlot) + SaveData.counters[0]);
                        }

                        ++spareIndex;
                     }
                  }
               }
            }

            SpriteManager.groupUseCounts[56]--;
            if(SpriteManager.groupUseCounts[56] < 0) {
               SpriteManager.groupUseCounts[56] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[36]--;
      if(SpriteManager.groupUseCounts[36] < 0) {
         SpriteManager.groupUseCounts[36] = 0;
      }

   }

   /**
    * Pairs list 36 with list 60. On stateActive it runs the reset sequence with counters[9] =
    * 5760, except that list 35 is left alone. It then gives every list 20 object a fixed velocity
    * and depth, sets the current object's Y acceleration, and stops animation 13 on list 20.
    */
   private static void processPhaseFive() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[36];
      SpriteManager.groupUseCounts[36]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[60];
            SpriteManager.groupUseCounts[60]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled) && computeState(metrics, SaveData.currentSlot, SaveData.contactSlot) == stateActive) {
                     // As in phase three, counters[1] is assigned right before its test, so the
                     // block always runs on stateActive.
                     SaveData.counters[1] = 2880;
                     if(SaveData.counters[1] == 2880L) {
                        SaveData.counters[9] = 5760;
                        tempList = SpriteManager.entryLists[51];
                        SpriteManager.groupUseCounts[51]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[51]--;
                              if(SpriteManager.groupUseCounts[51] < 0) {
                                 SpriteManager.groupUseCounts[51] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.setActorVelocity(SaveData.currentSprite, (int)Clamp.minValue(), -((int)Clamp.maxValue()));
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[54];
                        SpriteManager.groupUseCounts[54]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[54]--;
                              if(SpriteManager.groupUseCounts[54] < 0) {
                                 SpriteManager.groupUseCounts[54] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[55];
                        SpriteManager.groupUseCounts[55]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[55]--;
                              if(SpriteManager.groupUseCounts[55] < 0) {
                                 SpriteManager.groupUseCounts[55] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              ScriptApi.removeSprite(metrics, SaveData.otherSlot);
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[20];
                        SpriteManager.groupUseCounts[20]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[20]--;
                              if(SpriteManager.groupUseCounts[20] < 0) {
                                 SpriteManager.groupUseCounts[20] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.itemStates.put(SaveData.otherSlot, new Integer(0));
                           }

                           ++spareIndex;
                        }

                        // counters[7] is reset here before the list 32 and list 53 X velocity
                        // changes, matching phases three and four.
                        SaveData.counters[7] = 0;
                        tempList = SpriteManager.entryLists[32];
                        SpriteManager.groupUseCounts[32]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[32]--;
                              if(SpriteManager.groupUseCounts[32] < 0) {
                                 SpriteManager.groupUseCounts[32] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.setActorVelocityX(SaveData.currentSprite, 0);
                           }

                           ++spareIndex;
                        }

                        tempList = SpriteManager.entryLists[53];
                        SpriteManager.groupUseCounts[53]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[53]--;
                              if(SpriteManager.groupUseCounts[53] < 0) {
                                 SpriteManager.groupUseCounts[53] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.setActorVelocityX(SaveData.currentSprite, TimeUtils.spriteVelocityX(metrics, SaveData.otherSlot) + SaveData.counters[0]);
                           }

                           ++spareIndex;
                        }

                        // List 20 is walked again after its itemStates reset, setting velocity
                        // (576000, 864000) and depth 5760000 on each live object.
                        tempList = SpriteManager.entryLists[20];
                        SpriteManager.groupUseCounts[20]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[20]--;
                              if(SpriteManager.groupUseCounts[20] < 0) {
                                 SpriteManager.groupUseCounts[20] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.setActorVelocity(SaveData.currentSprite, 576000, 864000);
                              ScriptApi.setSpriteDepth(metrics, SaveData.currentSprite, 5760000, false);
                           }

                           ++spareIndex;
                        }

                        // currentSprite is reloaded because the loops above left it pointing at
                        // the last list object visited.
                        SaveData.currentSprite = metrics.getSprite(SaveData.currentSlot);
                        ScriptApi.setActorAccelY(SaveData.currentSprite, 720000);
                        // A third pass over list 20 stops animation 13 on each object.
                        tempList = SpriteManager.entryLists[20];
                        SpriteManager.groupUseCounts[20]++;
                        spareIndex = 0;

                        while(true) {
                           if(spareIndex >= tempList.size) {
                              SpriteManager.groupUseCounts[20]--;
                              if(SpriteManager.groupUseCounts[20] < 0) {
                                 SpriteManager.groupUseCounts[20] = 0;
                              }
                              break;
                           }

                           if(tempList.items[spareIndex] != -1) {
                              SaveData.otherSlot = tempList.items[spareIndex];
                              SaveData.currentSprite = metrics.getSprite(SaveData.otherSlot);
                              ScriptApi.stopAnimation(metrics, SaveData.currentSprite, 13);
                           }

                           ++spareIndex;
                        }
                     }
                  }
               }
            }

            SpriteManager.groupUseCounts[60]--;
            if(SpriteManager.groupUseCounts[60] < 0) {
               SpriteManager.groupUseCounts[60] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[36]--;
      if(SpriteManager.groupUseCounts[36] < 0) {
         SpriteManager.groupUseCounts[36] = 0;
      }

   }

   /**
    * Pairs list 20 with list 43. On stateActive it hands the contact id to
    * SlotScheduler.shatterIntoType69s, and no other state is changed here.
    */
   private static void processPhaseSix() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[20];
      SpriteManager.groupUseCounts[20]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[43];
            SpriteManager.groupUseCounts[43]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled) && computeState(metrics, SaveData.currentSlot, SaveData.contactSlot) == stateActive) {
                     SlotScheduler.shatterIntoType69s(SaveData.contactSlot);
                  }
               }
            }

            SpriteManager.groupUseCounts[43]--;
            if(SpriteManager.groupUseCounts[43] < 0) {
               SpriteManager.groupUseCounts[43] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[20]--;
      if(SpriteManager.groupUseCounts[20] < 0) {
         SpriteManager.groupUseCounts[20] = 0;
      }

   }

   /**
    * Pairs list 59 with list 37. On stateActive both objects of the pair are removed.
    */
   private static void processPhaseSeven() {
      SpriteManager metrics = MainCanvas.instance.world;
      currentList = SpriteManager.entryLists[59];
      SpriteManager.groupUseCounts[59]++;

      for(slotIndex = 0; slotIndex < currentList.size; ++slotIndex) {
         if(currentList.items[slotIndex] != -1 && !SpriteManager.levelState.contains(currentList.items[slotIndex])) {
            SaveData.currentSlot = currentList.items[slotIndex];
            subList = SpriteManager.entryLists[37];
            SpriteManager.groupUseCounts[37]++;

            for(itemIndex = 0; itemIndex < subList.size; ++itemIndex) {
               if(subList.items[itemIndex] != -1 && !SpriteManager.levelState.contains(subList.items[itemIndex])) {
                  SaveData.contactSlot = subList.items[itemIndex];
                  if(SaveData.contactSlot != SaveData.currentSlot && (!metrics.processingDirty || !metrics.getSprite(SaveData.contactSlot).disabled || !metrics.getSprite(SaveData.currentSlot).disabled) && computeState(metrics, SaveData.currentSlot, SaveData.contactSlot) == stateActive) {
                     ScriptApi.removeSprite(metrics, SaveData.contactSlot);
                     // The inner loop keeps running with the same currentSlot after its removal,
                     // so further list 37 contacts are still tested against it.
                     ScriptApi.removeSprite(metrics, SaveData.currentSlot);
                  }
               }
            }

            SpriteManager.groupUseCounts[37]--;
            if(SpriteManager.groupUseCounts[37] < 0) {
               SpriteManager.groupUseCounts[37] = 0;
            }
         }
      }

      SpriteManager.groupUseCounts[59]--;
      if(SpriteManager.groupUseCounts[59] < 0) {
         SpriteManager.groupUseCounts[59] = 0;
      }

   }

   /**
    * Applies the removals queued by removeEntriesFor. It deletes each queued key from primaryMap
    * and delayMap, then empties the queue.
    */
   private static void flushRemovals() {
      // count gates the work, but the loop runs over size and skips -1 slots, so emptied slots
      // inside the list are passed over.
      if(removalList.count != 0) {
         for(int index = 0; index < removalList.size; ++index) {
            if(removalList.items[index] != -1) {
               primaryMap.remove(removalList.items[index]);
               delayMap.remove(removalList.items[index]);
            }
         }

         removalList.clear();
      }

   }

   @Override
   public final void onTick(long delta) {
      // Flushing first means pairs queued for removal carry no history into this tick's
      // computeState calls.
      flushRemovals();
      // The sum is narrowed to int after each addition, so totals beyond int range wrap.
      elapsed = (int)((long)elapsed + delta);
      // Phase order matters: because computeState caches per tick, the first phase to reach a pair
      // decides its state, and any later phase that reaches the same pair this tick sees the same
      // state. Each phase runs only when both of its lists are non-empty.
      if(SpriteManager.entryLists[33].size > 0 && SpriteManager.entryLists[36].size > 0) {
         processPhaseThree();
      }

      if(SpriteManager.entryLists[56].size > 0 && SpriteManager.entryLists[36].size > 0) {
         processPhaseFour();
      }

      if(SpriteManager.entryLists[60].size > 0 && SpriteManager.entryLists[36].size > 0) {
         processPhaseFive();
      }

      if(SpriteManager.entryLists[43].size > 0 && SpriteManager.entryLists[20].size > 0) {
         processPhaseSix();
      }

      if(SpriteManager.entryLists[33].size > 0 && SpriteManager.entryLists[20].size > 0) {
         processPrimaryPhase();
      }

      if(SpriteManager.entryLists[34].size > 0 && SpriteManager.entryLists[20].size > 0) {
         processSecondaryPhase();
      }

      if(SpriteManager.entryLists[37].size > 0 && SpriteManager.entryLists[59].size > 0) {
         processPhaseSeven();
      }

      // Raises the delayMap counter of every pending key by 100.
      KeyIterator pending = pendingKeys.keys();

      while(pending.hasMoreElements()) {
         int key = pending.next();
         Integer delay = (Integer)delayMap.get(key);
         if(delay == null) {
            delay = new Integer(0);
         }

         // Example: a key with no entry gets 100, and one already at 100 gets 200.
         delayMap.put(key, new Integer(delay.intValue() + 100));
      }

      pendingKeys.clear();
      // The states computed this tick become the primary map; the old one is reused as the next back buffer.
      LevelState swap = primaryMap;
      primaryMap = backMap;
      backMap = swap;
      // The old primary map is cleared after becoming backMap. Without this, its stale entries
      // would look like cache hits to computeState during the next tick.
      swap.clear();
   }
}
