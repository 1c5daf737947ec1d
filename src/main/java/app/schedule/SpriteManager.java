/*
 * Keeps a table of slots (layers) in which slot 0 holds the background and later slots hold
 * sprites, and renders and updates them each frame. addLayer places a sprite in a free or new
 * slot, adds it to the depth-ordered paint lists, and records its slot in entryLists for each
 * group whose flags ask for a list. Removals and group handling are deferred: queueRemoval and
 * markDirty collect slot numbers, and flush and processDirty act on them later. onTick ticks every
 * slot and advances animated views, then commits and compacts the index lists. getViewX and
 * getViewY compute a camera that follows the focus sprite inside a margin box, and updateView
 * applies it. While a group list is being walked, its groupUseCounts entry is raised, so that any
 * add or remove replaces the list with a clone instead of changing the one being walked.
 */
package app.schedule;

import app.Settings;
import app.engine.Backdrop;
import app.engine.CityFactory;
import app.engine.IdTable;
import app.engine.IntList;
import app.engine.LevelRenderer;
import app.engine.LevelState;
import app.engine.SaveData;
import app.engine.ScriptApi;
import app.engine.TimeListener;
import app.engine.TimeUtils;
import app.timer.TimerQueue;
import platforms.Android.Graphics;
import platforms.Android.Screen;
import platforms.text.Engine;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

/**
 * Singleton that owns every sprite slot, the depth-ordered paint lists, the per-group index lists
 * and the scrolling view; it is driven once per tick through onTick().
 */
public final class SpriteManager implements TimeListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SpriteManager instance = null;

    /**
     * One list of slot numbers per group number. The array entry is replaced by a clone when that
     * group's use count is positive, so a loop holding the old reference keeps stable contents.
     */
    public static IntList[] entryLists = new IntList[127];
    /**
     * Bits as read here: 1 keeps SceneManager object state, 2 keeps an entryLists list, 8 runs a
     * handler in processDirty, 0x10 calls Engine.release on removal, and 0x20 cancels EventTicker
     * timers on removal.
     */
    static final int[] groupFlags = SaveData.objectSets[23];
    private Timer timer;

    /**
     * Stored camera origin; getViewX derives the following position from it.
     */
    public static int viewX = 0;

    public static int viewY = 0;

    /**
     * Incremented only when viewX or viewY actually changes value.
     */
    public static int changeCount = 0;

    /**
     * The margin box is measured from the view origin; the focus sprite can move inside it without
     * the view following.
     */
    private static int marginX = 0;
    private static int marginY = 0;
    private static int marginWidth = 0;
    private static int marginHeight = 0;

    /**
     * While non-null, getViewX and getViewY track this sprite instead of returning the stored
     * view.
     */
    private static CityFactory focusSprite = null;

    /**
     * Starts true; clearFocus turns it off, which enables the scene-size limits in getViewX and
     * getViewY.
     */
    private static boolean clampToBounds = true;

    /**
     * One shared marker object stored in levelState for every slot addLayer hands out.
     */
    private static Object lock = new Object();

    /**
     * The focus position seen by the last updateView; clearFocus sets both to Integer.MAX_VALUE so
     * a later comparison sees a change.
     */
    private int lastX, lastY;

    /**
     * Paint list of slots that have an actor, ordered by ascending depth and painted before
     * frontSprites.
     */
    public Vector sprites;
    private Vector frontSprites;
    /**
     * Slot numbers whose views are advanced every tick; entries of -1 are skipped.
     */
    private IntList animated;
    /**
     * Indexed by slot number. Free slots hold null, and elements are cast to TimeListener when
     * ticked.
     */
    private Vector layers;
    /**
     * Slots released by removeSprite; addLayer reuses the most recently freed one first.
     */
    private IntList freeIndices;
    private IntList pendingRemovals;
    private IntList dirtySlots;
    private int scrollX;
    private int scrollY;
    private Backdrop background;
    private SpriteManager self;
    public boolean processingDirty = false;
    public static LevelState levelState;
    /**
     * Allocated in the constructor after clear() has run, with one counter per group list.
     */
    public static int[] groupUseCounts;
    /**
     * One-entry cache for getSprite. It must be reset whenever a slot's content changes, or a
     * stale sprite (or null) is returned.
     */
    private int cachedIndex = -1;
    private CityFactory cachedSprite = null;

    private SpriteManager() {

        sprites = new Vector();
        frontSprites = new Vector();
        animated = new IntList();
        layers = new Vector();
        freeIndices = new IntList(256);
        pendingRemovals = new IntList(128);
        dirtySlots = new IntList(128);
        scrollX = 0;
        scrollY = 0;
        background = null;
        self = this;

        // Every group starts with an empty list, so addLayer only has to create a list when one
        // has been set to null.
        for (int i = 0; i < entryLists.length; i++) {
            entryLists[i] = new IntList(32);
        }

        levelState = new LevelState();
        setTimer(new Timer(true));
        // clear() runs while layers is still empty, so its removal loop does nothing and does not
        // touch groupUseCounts before it is allocated; what it leaves behind is the null slot 0.
        clear();
        groupUseCounts = new int[entryLists.length];
    }

    public static SpriteManager getInstance() {
        if (instance == null) {
            instance = new SpriteManager();
        }
        return instance;
    }

    private void setTimer(Timer timer) {
        this.timer = timer;
    }

    // Keeps the vector ordered by depth, using a binary search for the insertion point.
    private static void insertSprite(Vector vec, CityFactory sprite) {
        int upper = 0, depth = 0;
        // Empty lists and Integer.MAX_VALUE depths go straight to the end. A depth below the first
        // element goes to the front, and a depth not below the last element is appended. Only the
        // remaining cases use the binary search.
        if (vec.size() == 0 || sprite.actor.getDepth() == Integer.MAX_VALUE) {
            vec.addElement(sprite);
        } else {
            upper = vec.size();
            depth = sprite.actor.getDepth();
            if (depth < ((CityFactory) vec.elementAt(0)).actor.getDepth()) {
                vec.insertElementAt(sprite, 0);
            } else if (depth < ((CityFactory) vec.elementAt(vec.size() - 1)).actor.getDepth()) {
                int midDepth = 0;
                int base = 0;
                for (; base < upper;) {
                    int mid = (base + upper) / 2;
                    midDepth = ((CityFactory) vec.elementAt(mid)).actor.getDepth();
                    if (depth < midDepth) {
                        upper = mid;
                    } else if (depth > midDepth) {
                        base = mid + 1;
                    } else if (depth == ((CityFactory) vec.elementAt(mid + 1)).actor.getDepth()) {
                        base = mid + 1;
                    } else {
                        base = (depth >= midDepth) ? mid + 1 : mid;
                        break;
                    }
                }

                // base is the first position whose depth is greater than the new sprite's depth.
                vec.insertElementAt(sprite, base);
            } else {
                vec.addElement(sprite);
            }
        }
    }

    /**
     * Draws in vector order, so lower depths are painted first and covered by later ones.
     */
    private final static void paintSprites(Graphics graphics, Vector spriteVector) {
        for (Enumeration e = spriteVector.elements(); e.hasMoreElements();) {
            CityFactory sprite = ((CityFactory) e.nextElement());
            sprite.actor.paint(graphics);
        }
    }

    /**
     * changeCount and the optional refresh happen only on a real change; setting the same x does
     * nothing.
     */
    private boolean setViewX(int x, boolean refresh) {
        if (viewX != x) {
            viewX = x;
            changeCount++;
            if (refresh) {
                refreshView();
            }
        }
        return false;
    }

    /**
     * Both axes are written without refreshing, then refreshed once, so moving diagonally costs a
     * single refreshView.
     */
    private void setView(int x, int y) {
        setViewX(x, false);
        setViewY(y, false);
        refreshView();
    }

    /**
     * Entries set to -1 are holes left by removal and are skipped; onTick() compacts them
     * afterwards. A view whose advance returns false has stopped and leaves the animated list.
     */
    private void updateTimed(long curTime) {
        // The size is read once, so slots added to animated during this pass wait until the next
        // tick.
        int animatedSize = animated.size;
        for (int i = 0; i < animatedSize; i++) {
            if (animated.items[i] != -1) {
                CityFactory sprite = getSprite(animated.items[i]);
                if (sprite != null) {
                    if (!sprite.actor.view.advance(curTime)) {
                        animated.remove(animated.items[i]);
                    }
                }
            }
        }
    }

    private void paintFrame(Graphics graphics, int color) {
        // The screen is filled with color when there is no background or the background asks
        // for a clear. Otherwise the backdrop covers the whole frame.
        if (background == null || background.needsClear()) {
            graphics.setColor(color);
            graphics.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        }
        if (background != null) {
            background.getLayer().draw();
        }

        // frontSprites is painted second, so any sprite in it covers every sprite in the depth
        // list regardless of depth.
        paintSprites(graphics, sprites);
        paintSprites(graphics, frontSprites);

        // Flushed once after all layers are drawn, so the frame appears as a whole.
        Screen.buffer.flush();

    }

    private boolean setViewY(int y, boolean refresh) {
        if (viewY != y) {
            viewY = y;
            changeCount++;
            if (refresh) {
                refreshView();
            }
        }
        return false;
    }

    private void tickLayers(long curTime) {
        // The count is taken once, so slots appended by a listener during this pass are first
        // ticked on the next call; null slots are skipped.
        int layerSize = layers.size();
        for (int i = 0; i < layerSize; i++) {
            TimeListener listener = (TimeListener) layers.elementAt(i);
            if (listener != null) {
                listener.onTick(curTime);
            }
        }
    }

    private void addAnimated(int index) {
        animated.add(index);
    }

    public static int getViewX() {
        if (focusSprite == null) {
            return viewX;
        } else {
            MainCanvas controller = MainCanvas.instance;
            int player = focusSprite.actor.getAbsX();
            int player_right = focusSprite.actor.getAbsX()
                    + focusSprite.actor.getBaseWidth();
            // Example: viewX=100, marginX=50 and marginWidth=200 give a box from 150 to 350. A
            // sprite at absX 120 gives retval 70, which puts its left edge at the box's left edge.
            // A sprite from 330 to 360 gives 360-50-200=110.
            int xleft = viewX + marginX;
            int xright = viewX + marginX + marginWidth;
            int retval = viewX;

            if (player < xleft) {
                retval = player - marginX;
            } else if (player_right > xright) {
                retval = player_right - marginX - marginWidth;
            }
            // When clamping is off, the result is held so that retval + 2304000 does not exceed
            // controller.sceneWidth, and it is then floored at 0.
            if ((!clampToBounds) && (controller.sceneWidth >= 2304000)) {
                if ((retval
                        + 2304000) > controller.sceneWidth) {
                    retval = controller.sceneWidth - 2304000;
                }
                if (retval < 0) {
                    retval = 0;
                }
            }
            return retval;
        }
    }

    /**
     * The sprite and its parts are released to Engine and dropped from both paint lists before the
     * slot itself is cleaned up. The getSprite cache is not reset here, so flush and clear reset
     * it after calling this.
     */
    private void removeSprite(int index) {
        CityFactory sprite = getSprite(index);
        if (sprite.actor != null) {
            if (sprite.actor.view != null) {
                Engine.release(sprite.actor.view, 1);
            }
            Engine.release(sprite.actor, 0);
        }

        if (sprite.renderer != null) {
            Engine.release(sprite.renderer, 3);
        }
        Engine.release(sprite, 2);
        frontSprites.removeElement(sprite);
        sprites.removeElement(sprite);
        if (sprite == null) {
            throw new IllegalArgumentException("element does not exist in sprite vector");
        } else {
            if ((sprite.actor != null) && (sprite.actor.view != null)) {
                animated.remove(index);
            }

            if (focusSprite == sprite) {
                clearFocus();
            }
            // The slot is nulled and its number put on the free list, so the next addLayer may
            // reuse this number.
            layers.setElementAt(null, index);
            freeIndices.add(index);
            TimerQueue.getInstance().removeEventsFor(index);
            short[] groups = sprite.groups;
            if (groups != null) {
                boolean fontReleased = false;
                boolean previousCleared = false;
                // Groups are visited from last to first, matching addLayer's order.
                for (int i = groups.length - 1; i >= 0; i--) {
                    short g = groups[i];
                    if ((groupFlags[g] & 2) != 0) {
                        if (entryLists[groups[i]] == null) {
                            throw new RuntimeException("Group "
                                    + groups[i]
                                    + " doesn't exist although it should!");
                        } else {
                            // If a loop is walking this group's list, a clone is made and the
                            // count is zeroed, so the walker's list still contains this slot while
                            // the new list does not.
                            if (groupUseCounts[g] > 0) {
                                entryLists[g] = entryLists[g]
                                        .clone();
                                groupUseCounts[g] = 0;
                            }
                            entryLists[groups[i]].remove(index);
                        }
                    }

                    if ((groupFlags[g] & 1) != 0) {
                        SceneManager.clearObjectState(g, index);
                    }

                    // The font release and the previous-flags clear run at most once per sprite, however
                    // many groups it belongs to.
                    if (!fontReleased && (groupFlags[g] & 0x10) != 0) {
                        Engine.release(index);
                        fontReleased = true;
                    }

                    // This runs on the first group visited whatever its flags, so any sprite with
                    // at least one group has its previous flags cleared.
                    if (!previousCleared) {
                        FlagTracker.getInstance().clearPreviousFlags(
                                index);
                        previousCleared = true;
                    }

                    // Only groups 0x13, 0x14 and 0x78 with bit 0x20 cancel timers: A and B for
                    // 0x13, C and D for 0x14, and E for 0x78.
                    if ((groupFlags[g] & 0x20) != 0) {
                        if (g == 0x0013) {
                            EventTicker.timerA.cancel(index);
                        }
                        if (g == 0x0013) {
                            EventTicker.timerB.cancel(index);
                        }
                        if (g == 0x0014) {
                            EventTicker.timerC.cancel(index);
                        }
                        if (g == 0x0014) {
                            EventTicker.timerD.cancel(index);
                        }
                        if (g == 0x0078) {
                            EventTicker.timerE.cancel(index);
                        }
                    }
                }
            }

            if (sprite.actor != null) {
                sprite.actor.refresh();
            }
        }
    }

    public static int getViewY() {
        if (focusSprite == null) {
            return viewY;
        } else {
            MainCanvas controller = MainCanvas.instance;
            int player = focusSprite.actor.getAbsY();
            int player_bottom = focusSprite.actor.getAbsY()
                    + focusSprite.actor.getBaseHeight();
            // Vertical counterpart of getViewX, using the top and bottom edges against marginY and
            // marginHeight.
            int ytop = viewY + marginY;
            int ybottom = viewY + marginY + marginHeight;
            int retval = viewY;

            if (player < ytop) {
                retval = player - marginY;
            } else if (player_bottom > ybottom) {
                retval = player_bottom - marginY - marginHeight;
            }
            // Same rule as getViewX, applied vertically against controller.sceneHeight and 1382400.
            if ((!clampToBounds) && (controller.sceneHeight >= 1382400)) {
                if ((retval
                        + 1382400) > controller.sceneHeight) {
                    retval = controller.sceneHeight - 1382400;
                }
                if (retval < 0) {
                    retval = 0;
                }
            }

            return retval;
        }
    }

    private void refreshView() {
        int layerSize = layers.size();
        // The background is always moved by zero so it picks up the new view, even when there is
        // no focus sprite.
        if (background != null) {
            background.moveBy(0, 0);
        }

        for (int i = 0; i < layerSize; i++) {
            TimeListener listener = (TimeListener) layers.elementAt(i);
            // Sprite actors are nudged only while a focus sprite exists, and the focus itself is
            // skipped here; updateView moves it after setView.
            if (listener != null && listener != focusSprite) {
                if (focusSprite != null && listener instanceof CityFactory) {
                    CityFactory sp = (CityFactory) listener;
                    if (sp.actor != null) {
                        sp.actor.moveBy(0, 0);
                    }
                }
            }
        }
    }

    public final int addLayer(CityFactory sprite) {
        int freeIdx = 0;
        // Example: with slots 0 to 4 in use and freeIndices [3,2], slot 2 is reused; with no free
        // indices, a new slot 5 is appended.
        if (freeIndices.count == 0) {
            layers.addElement(sprite);
            freeIdx = layers.size() - 1;
        } else {
            freeIdx = freeIndices.items[freeIndices.size - 1];
            freeIndices.removeAt(freeIndices.size - 1);
            layers.setElementAt(sprite, freeIdx);
            // The getSprite cache may hold the freed slot's null.
            cachedSprite = null;
            cachedIndex = -1;
        }

        if (sprite.actor != null) {
            insertSprite(sprites, sprite);
            // Only views with more than one frame join the animated list; a single-frame view
            // joins later through setAnimating.
            if ((sprite.actor.view != null) && sprite.actor.view.getFrameCount() > 1) {
                addAnimated(freeIdx);
            }
        }

        // Each group with bit 2 gets the slot appended, creating the list if it was nulled or
        // cloning it if a loop is walking it. Bit 1 also sets up scene state for the slot.
        for (int g = sprite.groups.length - 1; g >= 0; g--) {
            if ((groupFlags[sprite.groups[g]] & 2) != 0) {
                if (entryLists[sprite.groups[g]] == null) {
                    entryLists[sprite.groups[g]] = new IntList(32);
                }
                if (groupUseCounts[sprite.groups[g]] > 0) {
                    entryLists[sprite.groups[g]] = entryLists[sprite.groups[g]].clone();
                    groupUseCounts[sprite.groups[g]] = 0;
                }
                entryLists[sprite.groups[g]].add(freeIdx);
            }
            if ((groupFlags[sprite.groups[g]] & 1) != 0) {
                SceneManager.initObjectState(sprite.groups[g], freeIdx);
            }
        }

        // The marker is stored only the first time a slot number is used, so reused slots keep
        // their entry.
        if (!levelState.containsKey(freeIdx)) {
            levelState.put(freeIdx, lock);
        }
        return freeIdx;
    }

    // Integer.MAX_VALUE in the first slot means that everything is to be removed.
    public final void queueRemoval(int index) {
        // Nothing is queued if a clear-all is already pending or the index is already present.
        // Example: [4,7] followed by queueRemoval(MAX_VALUE) becomes [MAX_VALUE], and a later
        // queueRemoval(9) is ignored.
        if ((pendingRemovals.count > 0)
                && ((pendingRemovals.items[0] == Integer.MAX_VALUE) || pendingRemovals.contains(index))) {
        } else {
            // A clear-all goes first, in place of what was queued before it.
            if (index == Integer.MAX_VALUE) {
                pendingRemovals.clear();
            }
            pendingRemovals.add(index);
        }
    }

    @Override
    public final void onTick(long curTime) {
        // Listeners and views run first. The changes they make to the free, animated and group
        // lists are committed and compacted only afterwards, so the loops above work on stable
        // sizes.
        levelState.reset();
        tickLayers(curTime);
        updateTimed(curTime);
        freeIndices.commit();
        freeIndices.compact();
        animated.commit();
        animated.compact();
        for (int i = 0; i < entryLists.length; i++) {
            if (entryLists[i] != null) {
                entryLists[i].commit();
                entryLists[i].compact();
            }
        }
    }

    /**
     * Slot 0 must exist, which the constructor and clear() ensure by adding a null slot 0.
     */
    public final void setBackground(Backdrop sprite) {
        if (background != null) {
            background.dispose();
        }
        background = sprite;
        layers.setElementAt(background, 0);
    }

    /**
     * The sprite is removed from both lists before it is reinserted by depth, so it can never be
     * in both or appear twice.
     */
    public final void setSpriteFront(CityFactory sprite, boolean toFront) {
        if (toFront) {
            sprites.removeElement(sprite);
            frontSprites.removeElement(sprite);
            insertSprite(frontSprites, sprite);
        } else {
            frontSprites.removeElement(sprite);
            sprites.removeElement(sprite);
            insertSprite(sprites, sprite);
        }
    }

    /**
     * Does nothing for views that are not animated. The animated list changes only when the view
     * goes from inactive to active or back. A multi-frame view stays active even when stopped.
     * Example: a single-frame view that is not playing and is enabled gets added; a playing
     * single-frame view that is disabled gets removed.
     */
    public final void setAnimating(CityFactory sprite, int animation,
            boolean enable, boolean force) {
        if (sprite.actor.view.isAnimated()) {
            boolean wasActive = sprite.actor.view.getFrameCount() > 1
                    || sprite.actor.view.playing;
            boolean isActive;
            if (enable) {
                sprite.actor.view.play(animation, force);
                isActive = true;
            } else {
                sprite.actor.view.stop(animation);
                isActive = sprite.actor.view.getFrameCount() > 1;
            }
            if (wasActive && !isActive) {
                animated.remove(indexOfSprite(sprite));
            } else if (!wasActive && isActive) {
                addAnimated(indexOfSprite(sprite));
            }
        }
    }

    public final void paint(Graphics graphics, int color) {
        // The clip is reset to the full screen first, so an earlier narrower clip cannot cut off
        // the frame.
        graphics.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
        paintFrame(graphics, color);
    }

    /**
     * Lets a caller holding a slot number and a serial check whether the slot still holds that
     * sprite after the slot may have been reused. An empty slot gives false.
     */
    public final boolean hasSerial(int idx, int serial) {
        CityFactory sprite = (CityFactory) layers
                .elementAt(idx);
        return sprite == null ? false : (sprite.serial == serial);
    }

    /**
     * Linear search of the slot table; returns -1 when the sprite is in no slot.
     */
    public final int indexOfSprite(CityFactory sprite) {
        return layers.indexOf(sprite);
    }

    public final void clear() {
        if (background != null) {
            background.dispose();
            background = null;
        }
        // Starts at 1 because slot 0 is the background, which was disposed above. removeSprite
        // fills freeIndices, which is emptied just below.
        for (int i = 1; i < layers.size(); i++) {
            if (layers.elementAt(i) != null) {
                removeSprite(i);
            }
        }

        layers.removeAllElements();
        freeIndices.clear();
        animated.clear();
        pendingRemovals.clear();
        // Restores the null slot 0 that setBackground and slot numbering rely on.
        layers.addElement(null);
        cachedSprite = null;
        cachedIndex = -1;
    }

    /**
     * Duplicate indices are ignored, so each slot is processed once per pass.
     */
    public final void markDirty(int idx) {
        if (!dirtySlots.contains(idx)) {
            dirtySlots.add(idx);
        }
    }

    public final void flush() {
        // A clear-all at the head empties the whole table; otherwise each queued slot is removed
        // and -1 entries are skipped.
        if (pendingRemovals.count > 0) {
            if (pendingRemovals.items[0] != Integer.MAX_VALUE) {
                for (int i = 0; i < pendingRemovals.size; i++) {
                    if (pendingRemovals.items[i] != -1) {
                        removeSprite(pendingRemovals.items[i]);
                    }
                }
            } else {
                clear();
            }
        }
        pendingRemovals.clear();
        // removeSprite leaves the cache pointing at removed sprites, so it is reset here.
        cachedSprite = null;
        cachedIndex = -1;
    }

    public final LevelRenderer getRenderer(int index) {
        return getSprite(index).renderer;
    }

    /**
     * A cache hit returns immediately. An index past the table gives null and is not cached, while
     * a free slot's null is cached.
     */
    public final CityFactory getSprite(int index) {
        if (index == cachedIndex) {
            return cachedSprite;
        }
        if (layers.size() <= index) {
            return null;
        }
        cachedIndex = index;
        cachedSprite = (CityFactory) layers
                .elementAt(index);
        return cachedSprite;
    }

    /**
     * processingDirty stays true for the whole pass. The first loop marks every queued sprite dirty
     * before any group handling runs, so scripts triggered below see all of them marked.
     */
    public final void processDirty() {
        processingDirty = true;
        int dirtyCount = dirtySlots.size;
        for (int i = 0; i < dirtyCount; i++) {
            int index = dirtySlots.items[i];
            if (index != -1) {
                getSprite(index).disabled = true;
            }
        }
        // SaveData.currentSlot is saved here and restored at the end, because each group handler sets
        // it to the current index.
        int savedCurrent = SaveData.currentSlot;
        // Unlike the first loop, this one rereads dirtySlots.size, so slots marked while the
        // handlers run are also handled in this pass.
        for (int d = 0; d < dirtySlots.size; d++) {
            if ((dirtySlots.items[d] != -1)
                    && (dirtySlots.items[d] != -1)) {

                int index = dirtySlots.items[d];
                CityFactory sprite = getSprite(index);
                sprite.disabled = true;
                for (int i = sprite.groups.length - 1; i >= 0; i--) {
                    SaveData.currentSlot = index;
                    SaveData.currentSprite = sprite;

                    // Groups 0x21 and 0x22 switch the engine on or off, for every group of the
                    // sprite, before any group handler runs.
                    switch (sprite.groups[i]) {
                        case 0x0021:
                            Engine.activate();
                            break;

                        case 0x0022:
                            Engine.deactivate();
                            break;

                    }
                }

                for (int k = sprite.groups.length - 1; k >= 0; k--) {

                    SaveData.currentSprite = sprite;
                    SaveData.currentSlot = index;
                    short g = sprite.groups[k];

                    // Only groups with bit 8 have handlers; flagged groups other than the three
                    // cases below do nothing.
                    if ((groupFlags[g] & 8) != 0) {
                        switch (g) {
                            case 0x003f:
                                // otherSlot carries the id handed to each trigger, and it is
                                // restored after each table is walked. The tables are locked while
                                // being walked.
                                int savedOther = SaveData.otherSlot;
                                IdTable map = (IdTable) SaveData.puzzleStates
                                        .get(SaveData.currentSlot);
                                map.lock();
                                for (int slot = 0; slot < map.size(); slot++) {
                                    if (map.isActive(slot)) {
                                        SaveData.otherSlot = map
                                                .getSlotId(slot);
                                        ScriptApi.removeSprite(self,
                                                SaveData.otherSlot);
                                    }
                                }
                                map.unlock();
                                SaveData.otherSlot = savedOther;
                                map = (IdTable) SaveData.eventStates
                                        .get(SaveData.currentSlot);
                                map.lock();
                                for (int slot = 0; slot < map.size(); slot++) {
                                    if (map.isActive(slot)) {
                                        SaveData.otherSlot = map
                                                .getSlotId(slot);
                                        ScriptApi.removeSprite(self,
                                                SaveData.otherSlot);
                                    }
                                }

                                map.unlock();
                                SaveData.otherSlot = savedOther;
                                break;
                            case 0x0014: {
                                // Depth Integer.MAX_VALUE makes insertSprite append the new sprite
                                // at the end of the paint list.
                                int created = self.addLayer(CityFactory.create(SaveData.tileSets[105], 66, 20, 142, 126,
                                        TimeUtils.viewX(), TimeUtils.viewY(), Integer.MAX_VALUE, null, false));

                                // Creating and placing the new sprite overwrites currentSlot, parentSlot
                                // and otherSlot, so all three are saved and restored.
                                int savedCurrent2 = SaveData.currentSlot;
                                int savedParent = SaveData.parentSlot;
                                int savedOther2 = SaveData.otherSlot;

                                SaveData.parentSlot = SaveData.currentSlot;
                                SaveData.currentSlot = SaveData.otherSlot = created;
                                SceneManager.updateObject(SaveData.currentSlot);
                                SaveData.currentSprite = self.getSprite(SaveData.currentSlot);
                                ScriptApi.setActorPosition(SaveData.currentSprite, TimeUtils.spriteAbsX(self, SaveData.parentSlot), TimeUtils.spriteAbsY(self, SaveData.parentSlot));

                                SaveData.currentSlot = savedCurrent2;
                                SaveData.parentSlot = savedParent;
                                SaveData.otherSlot = savedOther2;

                                IntList members = entryLists[54];
                                // The count is raised while group 54 is walked, so a removal that
                                // changes the list during the walk clones it instead of changing
                                // this one.
                                groupUseCounts[54]++;
                                for (int j = 0; j < members.size; j++) {
                                    if (members.items[j] != -1) {
                                        SaveData.otherSlot = members.items[j];
                                        ScriptApi.removeSprite(self, SaveData.otherSlot);
                                    }
                                }

                                groupUseCounts[54]--;
                                // A clone during the walk zeroes the count, so the decrement can
                                // drop to -1 and is floored at 0.
                                if (groupUseCounts[54] < 0) {
                                    groupUseCounts[54] = 0;
                                }

                                members = entryLists[55];
                                groupUseCounts[55]++;

                                for (int j = 0; j < members.size; j++) {
                                    if (members.items[j] != -1) {
                                        SaveData.otherSlot = members.items[j];
                                        ScriptApi.removeSprite(
                                                self,
                                                SaveData.otherSlot);
                                    }
                                }

                                groupUseCounts[55]--;
                                if (groupUseCounts[55] < 0) {
                                    groupUseCounts[55] = 0;
                                }
                                break;
                            }

                            case 0x0078: {
                                IntList members = entryLists[120];
                                groupUseCounts[120]++;
                                for (int j = 0; j < members.size; j++) {
                                    if (members.items[j] != -1) {
                                        SaveData.otherSlot = members.items[j];
                                        // Each member of group 120 is passed to SlotScheduler
                                        // together with this slot's trackStates value plus 2880
                                        // (48*60).
                                        SlotScheduler
                                                .processSlotsMatching(
                                                SaveData.otherSlot,
                                                ((Integer) SaveData.trackStates
                                                .get(SaveData.currentSlot))
                                                .intValue() + 48 * 60);
                                    }
                                }

                                groupUseCounts[120]--;
                                if (groupUseCounts[120] < 0) {
                                    groupUseCounts[120] = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        SaveData.currentSlot = savedCurrent;
        // Entries added during the pass were handled above, so the whole list is dropped.
        dirtySlots.clear();

        processingDirty = false;
    }

    public final void clearDirty() {
        dirtySlots.clear();
    }

    /**
     * Works only when the focus sprite has moved since the last call. The view is set only when
     * the derived origin differs, and the focus actor is then nudged because refreshView skips it.
     * Without a focus, both scroll offsets are zeroed.
     */
    public final void updateView() {
        if (focusSprite != null) {
            if (lastX != focusSprite.actor.getAbsX()
                    || lastY != focusSprite.actor.getAbsY()) {

                lastX = focusSprite.actor.getAbsX();
                lastY = focusSprite.actor.getAbsY();

                int newX = getViewX();
                int newY = getViewY();

                if (viewX != newX || viewY != newY) {
                    setView(newX, newY);
                }
                focusSprite.actor.moveBy(0, 0);
            }
        } else {
            resetScrollX();
            resetScrollY();
        }
    }

    /**
     * Refreshes only if the view was not already at 0.
     */
    public final void resetViewX() {
        setViewX(0, true);
    }

    public final void resetViewY() {
        setViewY(0, true);
    }

    public final void resetScrollX() {
        scrollX = 0;
    }

    public final void resetScrollY() {
        scrollY = 0;
    }

    /**
     * Also turns clampToBounds off, so later focus tracking is limited to the scene size.
     */
    public final void clearFocus() {
        focusSprite = null;
        clampToBounds = false;
        lastX = Integer.MAX_VALUE;
        lastY = Integer.MAX_VALUE;
    }

    /**
     * Empties every group list and drops the use counts, so a new room starts with no group
     * members and no loop guards left over.
     */
    public final void resetGroups() {
        for (int i = 0; i < entryLists.length; i++) {
            if (entryLists[i] != null) {
                entryLists[i].clear();
            }
            groupUseCounts[i] = 0;
        }
    }

    // Returns the view to the top-left corner of the room.
    public final void resetView() {
        resetViewX();
        resetViewY();
    }
}
