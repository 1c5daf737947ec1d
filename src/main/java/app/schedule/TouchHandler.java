/*
 * Turns raw touch events into a touch sequence and runs scene actions for the items that sequence
 * hits. onTouch queues down (1), move (2) and up (4) samples in a five-slot ring buffer, merging
 * moves into the newest sample where it can. update takes one sample per call, converts it to
 * clamped scene and world coordinates, and derives a transition state. It hands that state to
 * dispatchToItems, which hit-tests the scene's sprites, and then to applyState, which runs
 * group-wide actions. Both write SaveData's state tables and the shared SaveData.currentSlot and
 * otherSlot before calling SlotScheduler or firing room events, so each action sets those globals
 * first.
 */
package app.schedule;

import app.engine.Actor;
import app.engine.CityFactory;
import app.engine.IntList;
import app.engine.SaveData;
import app.engine.ScaleUtils;
import app.engine.ScriptApi;
import app.engine.TimeUtils;
import app.engine.IdTable;
import platforms.text.Engine;

import java.util.Vector;

/*
 * Collision detection and handles keeping track of up/down/move events.
 */
final class TouchHandler {    
    /**
     * checkedMask marks which hit tests already have an answer in resultMask for the current
     * collisionActor. Bit 1 is the box test and bit 4 the shape test. setCollisionActor clears
     * both masks.
     */
    private int checkedMask, resultMask;
    
    /**
     * True from the processed down until the processed up. A move or up that arrives while it is
     * false produces no dispatch.
     */
    private boolean touchActive;
    private boolean readyToRun;
    /**
     * Both indexes start at -1 so that the first pre-increment, taken modulo samples.length, lands
     * on slot 0.
     */
    private int writeIndex;
    private int readIndex;
    /**
     * Number of samples written by addSample and not yet taken by dequeueSample.
     */
    private int queued;
    /**
     * Goes up when a down is written and down when an up is dequeued. onTouch drops new input
     * while it is above 1 and the newest sample is an up.
     */
    private int holdCount;
    /**
     * Wall-clock time of the last onTouch call, recorded even when that call drops its input.
     */
    private long lastTimeMillis;
    
    /**
     * Multiplied into slotValue in applyState and applyItem, where only index 0 gives the value
     * 2880 that the guarded actions need.
     */
    final private int index;
    
    /**
     * Item pressed on with its pending bit (8) set. It receives state 8 on each move and state 16
     * on release.
     */
    private CityFactory pendingItem;
    /**
     * Serial of pendingItem as captured by setPending. A later mismatch with the item's current
     * serial stops any pending action.
     */
    int pendingId;
    
    /**
     * Actor that checkInside tests against. dispatchToItems sets it for each candidate sprite and
     * sets it to null when its loop ends.
     */
    private Actor collisionActor;
    
    /*
     * Ring buffer of queued touch samples.
     */
    private TouchSample[] samples;
    /**
     * Coordinates of the most recent down sample, updated by both addSample and enqueueSample.
     */
    private TouchSample lastPoint;
    /**
     * Touch position after ScaleUtils.multiplyX/Y, clamped to 0..2304000 horizontally and
     * 0..1382400 vertically.
     */
    private int posX, posY;
    /**
     * posX/posY plus the sprite view offset, refreshed on every updatePosition call.
     */
    private int worldX, worldY;
    /**
     * Written from raw input coordinates in addSample and from posX/posY after a dispatch in
     * update.
     */
    private int lastX, lastY;
    /*
     * True while touch input is suspended.
     */
    private boolean paused;
    /**
     * One timer that adds up the elapsed millis of each update whose current sample is a move;
     * resetTimers zeroes it on each new down.
     */
    private long[] timers;
    /**
     * Position saved when the timer passes 20. applyState compares the current position against it
     * to decide whether a move counts.
     */
    private int[] savedPos;
    /**
     * Last sample taken from the queue. It stays set while the queue is empty, so each update
     * re-evaluates the same sample; a held move keeps dispatching state 2 every update.
     */
    private TouchSample currentSample;
    
    /**
     * Supplies the scene, display, touch radii, touch area, pointer array and the consumed-item
     * test.
     */
    private TouchContext host;
    /**
     * Newest sample written; enqueueSample overwrites it in place when the queue is not empty.
     */
    private TouchSample sample;
    
    /**
     * @param context owner of the touchable items
     * @param index   slot index; slot actions only run for slot 0
     */
    public TouchHandler(TouchContext context, int index) 
    {
        // Starts with no touch sequence, an empty queue and no cached hit results.
        checkedMask = resultMask = 0;
        touchActive = false;
        readyToRun = false;
        writeIndex = readIndex = -1;
        queued = 0;
        holdCount = 0;
        lastTimeMillis = 0;
        // Every ring slot is allocated here and reused; addSample overwrites a slot through
        // TouchSample.set rather than allocating.
        samples = new TouchSample[5];
        timers = new long[1];
        // Holds one (x, y) pair per entry of timers.
        savedPos = new int[2];
        host = context;
        this.index = index;
        
         lastPoint = new TouchSample();
   
        for (int i = 0; i < samples.length; i++) {
        	samples[i] = new TouchSample();
        }
    }
    
    /*
     * Squared distance in display pixels (not ticks) between the point to
     * check (x,y) and the sample.
     */
    private static int distanceSquared(int x, int y, TouchSample s) {
        // Both axes are converted to display pixels before squaring. For example, offsets of 200
        // and 150 pixels give 40000 + 22500 = 62500, which is above the 57600 (240 squared) limit
        // that onTouch uses.
        int dx = ScaleUtils.toDisplayPixels(Math.abs(s.x - x));
        int dy = ScaleUtils.toDisplayPixels(Math.abs(s.y - y));
            
        return (dx*dx) + (dy*dy);
    }
    
    /*
     * Low 16 bits: states the item's type reacts to; high 16 bits: which of
     * those states use the actor's shape test.
     */
    private static int stateFlags(CityFactory s) {
        // Only the item's first group picks its flags. A first group of 6 reads typeFlags[0]; a
        // first group below 6, or past the end of the table, gives 0, so the item reacts to no
        // state in dispatchToItems.
        int typeId = s.groups[0] - 6;
        return (typeId < TouchContext.typeFlags.length && typeId >= 0) ? TouchContext.typeFlags[typeId] : 0;
    }
    
    /**
     * Runs actions for whole group lists that do not depend on a hit test. A release advances
     * qualifying entries of group list 62. A move that has left savedPos refreshes, for group
     * lists 70, 78 and 84, whether the world point lies inside each entry's sprite box.
     */
    private void applyState(int state)
    {
        // The position is copied once, so all three move passes below test the same point.
        int curPosX = posX;
        int curPosY = posY;
        int curWorldX = worldX;
        int curWorldY = worldY;
        
        // Only slot 0 runs these actions. This equals 2880 only when index is 0 (slot number 1).
        // Index 1 gives 5760, so every action guarded by it is skipped for any other slot.
        int slotValue = (index+1)*2880;
        
        // On release, each entry of group list 62 whose puzzle state is 2880 is handed to
        // SlotScheduler.advanceState. SaveData.currentSlot is left holding the last entry visited.
        if (state == 4) {
            IntList entry = SpriteManager.entryLists[62];
            // Each pass over a group list is bracketed by an increment and a decrement of that
            // group's use count; the count is clamped at zero after the decrement.
            SpriteManager.groupUseCounts[62]++;
            
          
            for (int i = 0; i < entry.size; i++) 
            {
                // Entries equal to -1 are empty and skipped.
                if (entry.items[i] != -1) 
                {
                	// Ids in levelState are skipped entirely.
                	if (!SpriteManager.levelState.contains(entry.items[i]))
                	{
                		SaveData.currentSlot = entry.items[i];
                    
                		if (slotValue == 2880) 
                		{
                			if (((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue() == 2880L) 
                			{
                				SlotScheduler.advanceState(SaveData.currentSlot);
                			}
                			
                		}
                	}
                }
            }
        SpriteManager.groupUseCounts[62]--;
        if (SpriteManager.groupUseCounts[62] < 0) {
            SpriteManager.groupUseCounts[62] = 0;
        }
    }
                
    // The test compares against the position saved at the last 20-timer boundary, not the previous
    // update. resetTimers sets savedPos[0] to -1 and posX is never negative, so the first move
    // after a down always passes.
    if (state == 2 && (savedPos[0] != curPosX || savedPos[1] != curPosY)) {
        IntList entry = SpriteManager.entryLists[70];
        SpriteManager.groupUseCounts[70]++;
        
    
                for (int i = 0; i < entry.size; i++) 
                {
                    if (entry.items[i] != -1) 
                    {
                    	if (!SpriteManager.levelState.contains(entry.items[i]))
                    	{
                    		SaveData.currentSlot = entry.items[i];
                        
                    		if (slotValue == 2880) 
                    		{
	                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
	                            long relevantWidth = TimeUtils.spriteWidth(host.scene, SaveData.currentSlot);
	                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
	                            long relevantHeight = TimeUtils.spriteHeight(host.scene, SaveData.currentSlot);
	                            
	                            // The edges count as inside. With relevantX 100 and width 50, a
	                            // world x of 150 is inside and 151 is outside.
	                            if (curWorldX < relevantX || 
	                                    curWorldX > relevantX + relevantWidth ||
	                                    curWorldY < relevantY ||
	                                    curWorldY > relevantY + relevantHeight) 
	                            {
	                            	// Leaving the box clears the puzzle state to 0, and entering
	                            	// it sets 2880. Room event 8 fires only when the value
	                            	// changes, so repeated moves within the same region fire it
	                            	// once.
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
	                                if (oldState != 0) 
	                                	MainCanvas.instance.dispatchRoomEvent(8, savedCurrent);
	
	                            } else {
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
	                            	if (oldState != 2880) 
	                            		MainCanvas.instance.dispatchRoomEvent(8, savedCurrent);
	                            }
	                            
                    		}
                    	}
                    }
                }
        SpriteManager.groupUseCounts[70]--;
        if (SpriteManager.groupUseCounts[70] < 0) {
            SpriteManager.groupUseCounts[70] = 0;
        }
    }
    
    // Same pass as the one above, over group list 78, with room event 6; applyItem's case 78 sets
    // the same puzzle state on press with the same event.
    if (state == 2 && (savedPos[0] != curPosX || savedPos[1] != curPosY)) {
        IntList entry = SpriteManager.entryLists[78];
        SpriteManager.groupUseCounts[78]++;
        
    
                for (int i = 0; i < entry.size; i++) 
                {
                    if (entry.items[i] != -1) 
                    {
                    	if (!SpriteManager.levelState.contains(entry.items[i]))
                    	{
                    		SaveData.currentSlot = entry.items[i];
                        
                    		if (slotValue == 2880) 
                    		{
	                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
	                            long relevantWidth = TimeUtils.spriteWidth(host.scene, SaveData.currentSlot);
	                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
	                            long relevantHeight = TimeUtils.spriteHeight(host.scene, SaveData.currentSlot);
	                            
	                            if (curWorldX < relevantX || 
	                                    curWorldX > relevantX + relevantWidth ||
	                                    curWorldY < relevantY ||
	                                    curWorldY > relevantY + relevantHeight) 
	                            {
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
	                                if (oldState != 0) 
	                                	MainCanvas.instance.dispatchRoomEvent(6, savedCurrent);
	
	                            } else {
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
	                            	if (oldState != 2880) 
	                            		MainCanvas.instance.dispatchRoomEvent(6, savedCurrent);
	                            }
	                            
                    		}
                    	}
                    }
                }
        SpriteManager.groupUseCounts[78]--;
        if (SpriteManager.groupUseCounts[78] < 0) {
            SpriteManager.groupUseCounts[78] = 0;
        }
    }
    
    // Same pass again, over group list 84, with room event 4, matching applyItem's case 84.
    if (state == 2 && (savedPos[0] != curPosX || savedPos[1] != curPosY)) {
        IntList entry = SpriteManager.entryLists[84];
        SpriteManager.groupUseCounts[84]++;
        
    
                for (int i = 0; i < entry.size; i++) 
                {
                    if (entry.items[i] != -1) 
                    {
                    	if (!SpriteManager.levelState.contains(entry.items[i]))
                    	{
                    		SaveData.currentSlot = entry.items[i];
                        
                    		if (slotValue == 2880) 
                    		{
	                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
	                            long relevantWidth = TimeUtils.spriteWidth(host.scene, SaveData.currentSlot);
	                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
	                            long relevantHeight = TimeUtils.spriteHeight(host.scene, SaveData.currentSlot);
	                            
	                            if (curWorldX < relevantX || 
	                                    curWorldX > relevantX + relevantWidth ||
	                                    curWorldY < relevantY ||
	                                    curWorldY > relevantY + relevantHeight) 
	                            {
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(0));
	                                if (oldState != 0) 
	                                	MainCanvas.instance.dispatchRoomEvent(4, savedCurrent);
	
	                            } else {
	                            	int savedCurrent = SaveData.currentSlot;
	                            	int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
	                            	SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
	                            	if (oldState != 2880) 
	                            		MainCanvas.instance.dispatchRoomEvent(4, savedCurrent);
	                            }
	                            
                    		}
                    	}
                    }
                }
        SpriteManager.groupUseCounts[84]--;
        if (SpriteManager.groupUseCounts[84] < 0) {
            SpriteManager.groupUseCounts[84] = 0;
        }
    }
    
    }
    
    
    /**
     * While samples are still queued, the newest one is overwritten instead of adding another, so
     * a burst of moves takes one ring slot. With setState false the old state is kept; for
     * example, a move merged into a queued down stays a down at the new coordinates.
     */
    private void enqueueSample(int x, int y, int state, boolean setState)
    {
        if (queued > 0) 
        {
            sample.x = x;
            sample.y = y;
            
            if (setState) {
                sample.state = state;
            }
            
            // The state is read after the optional write, so lastPoint follows whenever the newest
            // sample ends up as a down.
            if (sample.state == 1) {
                lastPoint.x = sample.x;
                lastPoint.y = sample.y;
            }
        } 
        else 
        {
            // With an empty queue nothing can be merged, so the input becomes a new sample with
            // the given state even when setState is false.
            addSample(x, y, state);
        }
    }
    
    /*
     * Sets the actor to test against and clears the cached results.
     */
    private void setCollisionActor(Actor actor)
    {
        collisionActor = actor;
            resultMask = 0;
            checkedMask = 0;
    }
    
    /*
     * Runs the actions of each of the item's types, last type first.
     */
    private void applyItem(CityFactory s, int state)
    {
        // With index 0 this is (0 + 1) * 2880 = 2880; with index 1 it is 5760, and every action
        // guarded by slotValue == 2880 is skipped.
        int slotValue = (index+1)*2880;
        
         // Every action below reads the item's scene index from SaveData.currentSlot, so it must be
         // set before the switch.
         SaveData.currentSlot = host.scene.indexOfSprite(s);
        
         // Groups are visited from last to first, so an item listed in several types runs its
         // later types' actions first. Every case tests for state 1 or 4, so calls with 8 or 16
         // from the pending path only set SaveData.currentSlot.
         for (int i = s.groups.length - 1; i >= 0; --i) {
            switch (s.groups[i]) {      
                case 6: {
                    // A press plays a sound from Engine.texts and runs a named script; case 7
                    // below does the same with its own sound and script.
                    if (state == 1 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            ScriptApi.playSound(Engine.texts[154]);
                            ScriptApi.runNamedScript("/custom/SplashScreenPromotion/Selected/Bubble_Monkey_Valentines");
                    }
                } break;
                
                case 7: {
                    if (state == 1 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            ScriptApi.playSound(Engine.texts[153]);
                            ScriptApi.runNamedScript("/custom/SplashScreenPromotion/Selected/Ninja_Chicken");
                    }
                } break;
                
                case 49: {
                    // A release asks MainCanvas for state 2. Case 50 below instead asks for
                    // MainCanvas's current room.
                    if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            MainCanvas.instance.requestState(2);
                    }
                } break;
                
                case 50: {
                    if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            MainCanvas.instance.requestState(MainCanvas.instance.currentRoom);
                    }
                } break;
                
                // A release resets both the boss and puzzle states of every member of group list
                // 11 to 0, then calls updateLevelState for each.
                case 13: {
                        if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SaveData.bossStates.put(SaveData.otherSlot, new Integer(0));
                                    SaveData.puzzleStates.put(SaveData.otherSlot, new Integer(0));
                                }
                            }
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                                            
                            // The update runs in a second pass, so each updateLevelState call sees
                            // every member already written.
                            IntList updateMembers = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < updateMembers.size; j++) 
                            {   
                                if (updateMembers.items[j] != -1) 
                                {
                                    SaveData.otherSlot = updateMembers.items[j];
                                    SlotScheduler.updateLevelState(SaveData.otherSlot);
                                }
                            }   
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                        }
                    }                                 
                break;
                
                case 15: {
                        // Like case 13, but it sets only the puzzle state to 2880 and leaves boss
                        // states unchanged.
                        if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SaveData.puzzleStates.put(SaveData.otherSlot, new Integer(2880));
                                }
                            }
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                                            
                            IntList updateMembers = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < updateMembers.size; j++) 
                            {   
                                if (updateMembers.items[j] != -1) 
                                {
                                    SaveData.otherSlot = updateMembers.items[j];
                                    SlotScheduler.updateLevelState(SaveData.otherSlot);
                                }
                            }   
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                        }
                    }                                 
                break;
                
                
                case 17: {
                        // Like case 13, but it sets the boss state to 2880 while clearing the
                        // puzzle state.
                        if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                            
                            IntList members = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SaveData.bossStates.put(SaveData.otherSlot, new Integer(2880));
                                    SaveData.puzzleStates.put(SaveData.otherSlot, new Integer(0));
                                }
                            }
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                                            
                            IntList updateMembers = SpriteManager.entryLists[11];
                            SpriteManager.groupUseCounts[11]++;
                            
                            for (int j = 0; j < updateMembers.size; j++) 
                            {                                                
                                if (updateMembers.items[j] != -1) 
                                {
                                    SaveData.otherSlot = updateMembers.items[j];
                                    SlotScheduler.updateLevelState(SaveData.otherSlot);
                                }
                            }
                            SpriteManager.groupUseCounts[11]--;
                            if (SpriteManager.groupUseCounts[11] < 0) {
                                SpriteManager.groupUseCounts[11] = 0;
                            }
                        }
                    }                                 
                break;
                
                case 21: {
                        // This case has no slotValue check, so it runs for every slot. A press
                        // sends 2880 and a release sends 0 to handleControl21 for each member of
                        // group list 20.
                        if (state == 1) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[20];
                            SpriteManager.groupUseCounts[20]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SlotScheduler.handleControl21(SaveData.otherSlot, 2880L);
                                }
                            }
                            SpriteManager.groupUseCounts[20]--;
                            if (SpriteManager.groupUseCounts[20] < 0) {
                                SpriteManager.groupUseCounts[20] = 0;
                            }
                        }
                        
                        if (state == 4) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[20];
                            SpriteManager.groupUseCounts[20]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SlotScheduler.handleControl21(SaveData.otherSlot, 0L);
                                }
                            }
                            SpriteManager.groupUseCounts[20]--;
                            if (SpriteManager.groupUseCounts[20] < 0) {
                                SpriteManager.groupUseCounts[20] = 0;
                            }
                        }
                    }
                break;
                
                case 22: {
                        // Same as case 21, but through handleControl22.
                        if (state == 1) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[20];
                            SpriteManager.groupUseCounts[20]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SlotScheduler.handleControl22(SaveData.otherSlot, 2880L);
                                }
                            }
                            SpriteManager.groupUseCounts[20]--;
                            if (SpriteManager.groupUseCounts[20] < 0) {
                                SpriteManager.groupUseCounts[20] = 0;
                            }
                        }
                        
                        if (state == 4) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            IntList members = SpriteManager.entryLists[20];
                            SpriteManager.groupUseCounts[20]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SlotScheduler.handleControl22(SaveData.otherSlot, 0L);
                                }
                            }
                            SpriteManager.groupUseCounts[20]--;
                            if (SpriteManager.groupUseCounts[20] < 0) {
                                SpriteManager.groupUseCounts[20] = 0;
                            }
                        }
                    }
                break;
                
                case 30:
                case 65: {
                        if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                            
                            // The requested state is the tick rounding of 8640, not a fixed 8640.
                            MainCanvas.instance.requestState(ScaleUtils.roundTicks(8640L));
                        }
                    }                                 
                break;
                      
                
                case 64: {
                    // On release, each member of group list 63 takes this item's boss state as its
                    // item state, with room event 9 on change. updateSlot then runs on each member
                    // in a second pass.
                    if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
        
                            IntList members = SpriteManager.entryLists[63];
                            SpriteManager.groupUseCounts[63]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    int oldState = ((Integer) SaveData.itemStates.get(SaveData.otherSlot)).intValue();
                                    // This reads SaveData.currentSlot, the pressed item, while
                                    // otherSlot walks the members.
                                    int newState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                                    SaveData.itemStates.put(SaveData.otherSlot, new Integer(newState));
                                    if (oldState != newState) MainCanvas.instance.dispatchRoomEvent(9, SaveData.otherSlot);
                                }
                            }
                            SpriteManager.groupUseCounts[63]--;
                            if (SpriteManager.groupUseCounts[63] < 0) {
                                SpriteManager.groupUseCounts[63] = 0;
                            }
                                            
                            IntList updateMembers = SpriteManager.entryLists[63];
                            SpriteManager.groupUseCounts[63]++;
                            
                            for (int j = 0; j < updateMembers.size; j++) 
                            {                                                
                                if (updateMembers.items[j] != -1) 
                                {
                                    SaveData.otherSlot = updateMembers.items[j];
                                    SlotScheduler.updateSlot(SaveData.otherSlot);
                                }
                            }
                            SpriteManager.groupUseCounts[63]--;
                            if (SpriteManager.groupUseCounts[63] < 0) {
                                SpriteManager.groupUseCounts[63] = 0;
                            }
                    }                
                }
                break;
                
                case 70: {
                        // On release the boss state toggles with room event 7. On press the puzzle
                        // state is set to 2880 with event 8, which applyState's move pass over
                        // group list 70 clears again once the point leaves the box.
                        if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                            
                            // Flip between 0 and 2880.
                            int savedCurrent = SaveData.currentSlot;
                            int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                            // Values other than 0 and 2880 do not flip into each other: a stored
                            // 1000 becomes (1000 + 2880) % 5760 = 3880.
                            int newState = (int) ((((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() + 2880L) % 5760L);
                            SaveData.bossStates.put(SaveData.currentSlot, new Integer(newState));
                            if (oldState != newState) MainCanvas.instance.dispatchRoomEvent(7, savedCurrent);
                        }
                        
                        if (state == 1 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                            
                            int savedCurrent = SaveData.currentSlot;
                            int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
                            SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
                            if (oldState != 2880) MainCanvas.instance.dispatchRoomEvent(8, savedCurrent);
                        }
                    }
                        
                break;
                
                case 78: {
                    // Same pattern as case 70, with room event 5 for the boss toggle and 6 for the
                    // puzzle state; applyState's pass over group list 78 uses event 6 too.
                    if (state == 4 && slotValue == 2880) {
                        int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                        int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                        
                        int savedCurrent = SaveData.currentSlot;
                        int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                        int newState = (int) ((((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() + 2880L) % 5760L);
                        SaveData.bossStates.put(SaveData.currentSlot, new Integer(newState));
                        if (oldState != newState) MainCanvas.instance.dispatchRoomEvent(5, savedCurrent);
                    }  
                    
                    if (state == 1 && slotValue == 2880) {
                        int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                        int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                        
                        int savedCurrent = SaveData.currentSlot;
                        int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
                        SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
                        if (oldState != 2880) MainCanvas.instance.dispatchRoomEvent(6, savedCurrent);
                    }
                    
                }        
                break;
                
                case 84: {
                	// Same pattern as case 70, with room events 3 and 4; applyState's pass over
                	// group list 84 uses event 4.
                	if (state == 4 && slotValue == 2880) {
                		int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                		int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);

                		int savedCurrent = SaveData.currentSlot;
                		int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                		int newState = (int) ((((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue() + 2880L) % 5760L);
                		SaveData.bossStates.put(SaveData.currentSlot, new Integer(newState));
                		if (oldState != newState) MainCanvas.instance.dispatchRoomEvent(3, savedCurrent);
                	}

                	if (state == 1 && slotValue == 2880) {
                		int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                		int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);

                		int savedCurrent = SaveData.currentSlot;
                		int oldState = ((Integer) SaveData.puzzleStates.get(SaveData.currentSlot)).intValue();
                		SaveData.puzzleStates.put(SaveData.currentSlot, new Integer(2880));
                		if (oldState != 2880) MainCanvas.instance.dispatchRoomEvent(4, savedCurrent);
                	}

                }
                break;
                
                case 29: {
                    // Unlike the modular toggle in case 70, only 2880 goes to 0 and any other
                    // value, such as 1000, goes to 2880; room event 11 fires on change.
                    if (state == 4 && slotValue == 2880) {
                        int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                        int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
        
                        if (((Integer)SaveData.bossStates.get(SaveData.currentSlot)).intValue() == 2880L) {
                            int savedCurrent = SaveData.currentSlot;
                            int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                            SaveData.bossStates.put(SaveData.currentSlot, new Integer(0));
                            if (oldState != 0) MainCanvas.instance.dispatchRoomEvent(11, savedCurrent);
                        } else {
                            int savedCurrent = SaveData.currentSlot;
                            int oldState = ((Integer) SaveData.bossStates.get(SaveData.currentSlot)).intValue();
                            SaveData.bossStates.put(SaveData.currentSlot, new Integer(2880));
                            if (oldState != 2880) MainCanvas.instance.dispatchRoomEvent(11, savedCurrent);
                        }
                    }
                }
                
                break;
                
                case 86: {
                // A release calls updateFixedBaseline for each member of group list 85; case 81
                // below does the same with updateFixedBodies over group list 79.
                if (state == 4 && slotValue == 2880) {
                        int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                        int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                        
                        IntList members = SpriteManager.entryLists[85];
                        SpriteManager.groupUseCounts[85]++;
                        
                        for (int j = 0; j < members.size; j++) 
                        {                                                
                            if (members.items[j] != -1) 
                            {
                                SaveData.otherSlot = members.items[j];
                            	SlotScheduler.updateFixedBaseline(SaveData.otherSlot);
                            }
                        }
                    
                        SpriteManager.groupUseCounts[85]--;
                        if (SpriteManager.groupUseCounts[85] < 0) {
                            SpriteManager.groupUseCounts[85] = 0;
                        }
                    }
                }
                
                break;
                
                 case 81: {
                    if (state == 4 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                                            
                            IntList members = SpriteManager.entryLists[79];
                            SpriteManager.groupUseCounts[79]++;
                            
                            for (int j = 0; j < members.size; j++) 
                            {                                                
                                if (members.items[j] != -1) 
                                {
                                    SaveData.otherSlot = members.items[j];
                                    SlotScheduler.updateFixedBodies(SaveData.otherSlot);
                                }
                            }
                            SpriteManager.groupUseCounts[79]--;
                            if (SpriteManager.groupUseCounts[79] < 0) {
                                SpriteManager.groupUseCounts[79] = 0;
                            }
                        }
                    }   
                    
                break;
                
                case 116: {
                    // A press calls selectLoadingPromo for each active id in this item's table.
                    if (state == 1 && slotValue == 2880) {
                            int relevantX = TimeUtils.spriteAbsX(host.scene, SaveData.currentSlot);
                            int relevantY = TimeUtils.spriteAbsY(host.scene, SaveData.currentSlot);
                                               
                            // otherSlot is used as the loop variable here, so its previous value is
                            // saved and restored afterwards.
                            int saveOther = SaveData.otherSlot;
                            // For this type, the puzzleStates entry holds an IdTable rather than
                            // an Integer.
                            IdTable table = (IdTable)SaveData.puzzleStates.get(SaveData.currentSlot);
                            // Walking the table is bracketed by lock and unlock,
                            // and only used slots are visited.
                            table.lock();
                            
                            for (int j = 0; j < table.size(); j++) 
                            {                                                
                                if (table.isActive(j)) 
                                {
                                    SaveData.otherSlot = table.getSlotId(j);
                                    SlotScheduler.selectLoadingPromo(SaveData.otherSlot);
                                }
                            }
                    
                            table.unlock();
                            SaveData.otherSlot = saveOther;
                        }
                    }

                break;
                
                
            }
        }
    }
    
    /*
     * Clears timers.
     */
    private void resetTimers()
    {
        // The saved x is set to -1, which no clamped posX can equal, so the next move's comparison
        // in applyState counts as a change.
        for (int i = 0; i < timers.length; i++) {
            timers[i] = 0;
            savedPos[i*2] = -1;
        }
    }
    
    /**
     * Hit-tests the scene's sprites for a new state and runs their actions. remaining holds the
     * state bits that no item has claimed yet: 1 and 8 (9) for a press, 4 for a release, and none
     * for a move. A move therefore only feeds the pending item.
     */
    private void dispatchToItems(int state)
    {
        Vector sprites = host.scene.sprites;
        int count = sprites.size();
        int remaining = 0;
        
        // A press offers two bits: 1 for an immediate action and 8 to become the pending item.
        if (state == 1) 
            remaining = 9;
        else if (state == 2) 
        {
            if (pendingItem != null ) 
            {
                // The pending item stays pending only while its id still matches the id recorded
                // at setPending and it is not disabled. Otherwise it is dropped and gets no state-8
                // action.
                if (pendingId == pendingItem.serial)
                {
                    if (!pendingItem.disabled)
                	    applyItem(pendingItem, 8);
                    else
                        pendingItem = null;
                }
                else
                    pendingItem = null;
            }
        }

        else if (state == 4)
        {
            // On release the pending item gets state 16 before any item is hit-tested for the
            // release bit.
            releasePending();
            remaining = 4;
        }  
        
        // Sprites are walked from the end of the scene's vector, and a bit is cleared once an item
        // claims it. At most one item gets each bit per state, and the loop stops early once none
        // remain.
        for (int i = count - 1; i >= 0 && remaining != 0; i--) 
        {
            CityFactory s = (CityFactory)sprites.elementAt(i);
            Actor actor = s.actor;
            if (actor != null && !s.disabled) 
            {
                int flags = stateFlags(s);
                int testBits = flags >> 16;
                // Example: flags 0x00040005 give testBits 4 and low mask 5. A press (remaining 9)
                // leaves stateMask 1, using the box test; a release (remaining 4) leaves stateMask
                // 4 and uses the shape test.
                int stateMask = (flags & 65535) & remaining;
                if (stateMask != 0) 
                {
                    // Changing the actor clears the cached results, so the first test for each
                    // sprite is computed fresh.
                    setCollisionActor(actor);
                    if (state == 1)
                    {
                        if ((stateMask & 1) != 0) 
                        {
                            // The matching high bit decides between the box test and the actor's
                            // shape test for this state.
                            if (checkInside(testBits & 1)) 
                            {
                                applyItem(s, 1);
                                remaining &= ~1;
                            }
                        }
                        
                        if ((stateMask & 8) != 0) 
                        {
                            // The same sprite can claim both the press bit and the pending bit.
                            // Items the host reports as consumed cannot become pending.
                            if (checkInside(testBits & 8) && !host.isConsumed(s)) 
                            {
                                setPending(s);
                                remaining &= ~8;
                            }
                        }
                    } 
                    else if (state == 2)
                    {
                        
                    }
                    else if (state == 4) 
                    {
                        if ((stateMask & 4) != 0) 
                        {
                            if (checkInside(testBits & 4)) 
                            {
                                applyItem(s, 4);
                                remaining &= ~4;
                            }
                        }
                    }
                }
            }
        }
        
        // Clearing the actor after the walk keeps results cached for the last sprite from reaching
        // the next dispatch.
        setCollisionActor(null);
    }
    
    private void addSample(int x, int y, int state) 
    {
        lastX = x;
        lastY = y;
        
        // Pre-increment with wrap: from -1 the first write goes to slot 0, and from 4 the next
        // goes back to 0.
        writeIndex = (writeIndex + 1) % samples.length;
        sample = samples[writeIndex];
        sample.set(x, y, state);
            
        if (state == 1) {
            lastPoint.x = x;
            lastPoint.y = y;
        }
         
        queued++;
        // Only downs add to holdCount here; dequeueSample takes one off for each up it removes.
        if (state == 1) holdCount++;
    }
    
    private void advanceTimers(long millis) 
    {
        for (int i = 0; i < timers.length; i++) {
            timers[i] += millis;
        }
    }
    
    private void setPending(CityFactory s)
    {
        // A null item clears pendingItem but leaves pendingId unchanged.
        pendingItem = s;
        if (pendingItem != null) {
            pendingId = s.serial;
        }
    }
    
    /*
     * Takes the next queued sample, if any, and updates the touch position.
     */
    private void updatePosition()
    {
        TouchSample result = dequeueSample();
        if (result != null) 
        {
            // The scaled position is clamped; a scaled x of -30 becomes 0, and 2500000 becomes
            // 2304000.
            posX = Math.min(2304000, Math.max(ScaleUtils.multiplyX(result.x), 0));
            posY = Math.min(1382400, Math.max(ScaleUtils.multiplyY(result.y), 0));
            currentSample = result;
        }
        
        // World coordinates are refreshed on every update even when no sample was taken, so a
        // scroll change alone moves the point.
        worldX = posX + SpriteManager.viewX;
        worldY = posY + SpriteManager.viewY;
    }
    
    /*
     * Tests the touch point against the current actor; results are cached per
     * mask bit until the actor changes.
     */
    private boolean checkInside(int testBit)
    {
        // A zero bit means the rectangle test against the actor's base bounds; a nonzero bit means
        // a collision test against host.touchArea.
        boolean shapeTest = (testBit != 0);
        
        if (!shapeTest) {
            // Bit 1 caches the box test; it stays valid until setCollisionActor is called with another
            // actor.
            if ((checkedMask&1) != 0) 
                return (((resultMask & 1) != 0));
            
            int minX = collisionActor.getAbsX();
            int maxX = minX + collisionActor.getBaseWidth();
            int minY = collisionActor.getAbsY();
            int maxY = minY + collisionActor.getBaseHeight();
            
            // The touch point is widened by the touch radius on each side. With a world x of 1000
            // and radius 50 the box spans 950..1050, so an actor spanning 1040..1200 overlaps.
            int left = posX + SpriteManager.viewX-host.touchRadiusX, top = posY + SpriteManager.viewY-host.touchRadiusY;
            int right  = left + host.touchRadiusX*2;
            int bottom = top + host.touchRadiusY*2;
            
            boolean inside = true;
            // Touching edges count as overlap, since each test is strict.
            if (right < minX || left > maxX || top > maxY || bottom < minY) {
                inside = false;
            }
            
            checkedMask |= 1;
            if (inside)
                resultMask |= 1;
            
            return inside;
        } else {
            if ((checkedMask&4) != 0)
                return (((resultMask & 4) != 0));
            
            resultMask |= 4;
            
            // The touch area is placed so that its corner sits one radius above and to the left of
            // the world point.
            host.touchArea.setPosition(worldX-host.touchRadiusX, worldY-host.touchRadiusY);
            boolean inside = collisionActor.collidesWith(host.touchArea, true);
            if (inside)
                resultMask |= 4;
            
            return inside;
        } 
    }
    
    private void releasePending()
    {
        if (pendingItem != null) {
            // Nothing is applied if the serial no longer matches or the item is disabled, and
            // pendingItem is then left as it is.
            if (pendingItem.serial == pendingId && !pendingItem.disabled) {        
                applyItem(pendingItem, 16);
                
                pendingItem = null;
                pendingId = -1;
            }
        } 
    }
    
    /*
     * Returns null when empty.
     */
    private synchronized TouchSample dequeueSample() 
    {
        if (queued == 0) return null;
        
        // Reads in the same wrapped order addSample writes, so samples come out oldest first.
        readIndex = (readIndex + 1) % samples.length;
        TouchSample result = samples[readIndex];
            
        queued--;
        // An up leaving the queue offsets the down counted when its sequence was written.
        if (result.state == 4) holdCount--;

        return result;
    }
    
    /*
     * Clears the queue and any pending item.
     */
    public synchronized final void reset()
    {
        // Forgets the current sequence, so the next update does nothing until a new sample is
        // queued.
        touchActive = false;
        currentSample = null;
        sample = null;
        
        writeIndex = readIndex = -1;
        holdCount = 0;
        queued = 0;
        sample = null;
        
        // Clears the pending item without sending it state 16.
        setPending(null);
        setCollisionActor(null);
    }
    
    public final void onTouch(int x, int y, int state)
    {
        // The time is taken before any early return.
        lastTimeMillis = System.currentTimeMillis();
        
        // holdCount is tested first, and it can only exceed 1 after addSample has written a
        // sample, so sample is never read while it is null here.
        if ((holdCount > 1 && sample.state == 4) || paused)
            return;
        
        switch (state) 
        {
            case 1:
                // A down starts a sample when there is none or when the newest is an up. A down
                // while the newest is still a down is merged as a move, keeping the down state if
                // it is still queued. A down while the newest is a move is dropped.
                if (sample == null) 
                {
                    addSample(x, y, state);
                } 
                else 
                {
                    if (sample.state == 4) 
                        addSample(x, y, state);
                    else if (sample.state == 1) 
                        enqueueSample(x, y, 2, false);
                }
                
                break;
                
            case 2:
                // Moves are dropped until some sample exists.
                if (sample != null) 
                {
                    if (sample.state <= 2) 
                    {
                        // A long jump becomes an up at the old point and a new down.
                        /* care must be taken to not run past the end of the queue */
                        if (host.pointers.length == 1 && 4-queued >= 2 && distanceSquared(x, y, sample) > 57600) 
                        {
                            // With samples still queued this turns the newest sample itself into
                            // the up; with an empty queue it adds a separate up sample.
                            enqueueSample(sample.x, sample.y, 4, true);
                            addSample(x, y, 1);
                        } 
                        else if (sample.state == 2) 
                            enqueueSample(x, y, state, false);
                        else 
                            addSample(x, y, 2);
                    } 
                    else if (sample.state == 4) 
                    {
                        // After an up, the move is added as a new move sample.
                        if (sample.state == 2) 
                            enqueueSample(x, y, state, false);
                        else addSample(x, y, 2);
                    } 
                } 
                else 
                {
                    /* We ignore drag when not in a touch sequence */
                }
                break;
            case 4:
                if (sample != null) 
                {
                    // Only states 1, 2 and 4 are written, so an up is always added once any sample
                    // exists.
                    if (sample.state <= 4) 
                        addSample(x, y, 4);
                }
        }
    }
    
    /*
     * Updates collision detection.
     */
    public final void update(long millis)
    {
        // While the display's current screen is active, touch handling stops. One up at the last
        // sample's position is queued, then input is paused and the update returns early.
        if (host.display.currentScreen() != null && host.display.currentScreen().isActive()) 
        {
            if (!paused && currentSample != null) 
            {
                // This call comes before paused is set, because onTouch drops input while paused.
                onTouch(currentSample.x, currentSample.y, 4);
            }
            
            paused = true;
            
            return;
        } 
        else
            if (paused && queued == 0) 
                paused = false;
        
        updatePosition();
        
        // Nothing has been dequeued since the last reset, so there is no sequence to act on.
        if (currentSample == null) return;

        int newState = 0;
        
        if (currentSample.state == 1) 
        {
            // Only the first update on a down starts a sequence; later updates on the same sample
            // leave newState at 0.
            if (touchActive == false) 
            {
                touchActive = true;
                resetTimers();
                newState = 1;
            }
        } 
        else if (currentSample.state == 2)
        {
            // The timer runs on every update that sees a move, even outside an active sequence.
            advanceTimers(millis);
            if (touchActive)
                newState = 2;    
        }
        
        if (currentSample.state == 4) 
        {
            // An up produces state 4 only if a sequence was active, and it always ends the
            // sequence.
            if (touchActive)
                newState = 4;
            touchActive = false;
        }   

        if (newState != 0) 
        {
            // Item actions run before group-wide actions, and both see the position set by
            // updatePosition.
            dispatchToItems(newState);
            applyState(newState);
            
            // Remember the drag position each time the timer passes 20.
            if (newState == 2 && timers[0] >= 20) 
            {
                timers[0] %= 20;
                savedPos[0] = posX;
                savedPos[1] = posY;
            } 
            
            // Recorded only when a state was dispatched.
            lastX = posX;
            lastY = posY;
        }
    }
}
