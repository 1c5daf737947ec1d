package app.engine;

import app.schedule.MainCanvas;
import platforms.Android.SpriteView;

/**
 * The sprite class: one live world object. It holds the groups it belongs to, a
 * serial number that tells it apart from an earlier object in the same slot, and an optional
 * Actor (position, motion, image) with an optional LevelRenderer (vector items and labels).
 */
public final class CityFactory implements TimeListener {

    /**
     * Shared by every sprite and incremented before use, so the first serial is 1 and 0 never
     * names an object.
     */
    private static int counter = 0;
    // The placeholder views have no art, so every animation runs these frames of 100 ms.
    private static final int FRAMES = 5;

    public short[] groups;
    public int serial;
    // Set when the object is destroyed; it stays in its slot until the removal is flushed.
    public boolean disabled;
    public Actor actor;
    public LevelRenderer renderer;
    // Whether the view was playing at the last tick; see onTick.
    private boolean playing;

    /**
     * Width and height are design pixels, kept in base units of 2880; x, y and depth are base
     * units. type is the image set; the view plays animation anim once, and its end raises anim
     * as an object event. Items, when given, add a LevelRenderer drawn over the image.
     */
    public static CityFactory create(short[] groups, int type, int anim, int width, int height,
            int x, int y, int depth, int[] items, boolean relative) {
        CityFactory sprite = createPlain(groups);
        sprite.attachRenderer(items);
        // The renderer must exist before the actor is set up, because setup receives
        // sprite.renderer.
        sprite.actor = new Actor();
        // There are no images: the view is a placeholder of the sprite's size, so type
        // selects nothing yet.
        SpriteView view = new SpriteView(ScaleUtils.scaleWidth(width * 2880, true),
                ScaleUtils.scaleHeight(height * 2880, true), FRAMES);
        view.play(anim, true);
        // This marks the view as playing, so the end of this first animation raises its event in
        // onTick.
        sprite.playing = true;
        sprite.actor.setupWithView(view, width * 2880, height * 2880, sprite.renderer, relative);
        // The actor must exist first: place writes depth and position onto it.
        sprite.place(x, y, depth);
        return sprite;
    }

    // An object drawn by its vector items only, with no image.
    public static CityFactory createSized(short[] groups, int width, int height, int x, int y,
            int depth, int[] items, boolean relative) {
        CityFactory sprite = createPlain(groups);
        sprite.attachRenderer(items);
        sprite.actor = new Actor();
        sprite.actor.setupWithRenderer(width * 2880, height * 2880, sprite.renderer, relative);
        sprite.place(x, y, depth);
        return sprite;
    }

    // A logic-only object: groups and a serial number, but neither actor nor renderer.
    public static CityFactory createPlain(short[] groups) {
        // The actor stays null, so onTick does nothing for this object.
        CityFactory sprite = new CityFactory();
        sprite.groups = groups;
        counter++;
        sprite.serial = counter;
        return sprite;
    }

    private void attachRenderer(int[] items) {
        if (items != null) {
            renderer = new LevelRenderer();
            renderer.init(this, items);
        }
    }

    // The depth is kept on the actor, where it orders the paint lists.
    private void place(int x, int y, int depth) {
        actor.setDepth(depth);
        actor.setPosition(x, y);
    }

    public final boolean hasType(short group) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the actor along its path, or by its velocity, over the frame's milliseconds. When the
     * view's animation has stopped since the last tick, its id is raised as an object event.
     */
    @Override
    public final void onTick(long delta) {
        if (actor != null) {
            actor.update(delta);
            if (actor.view != null) {
                // The event is raised once, on the tick where playing turns to stopped, not on
                // every tick while stopped. It is checked after update so a stop in this tick is
                // seen.
                if (playing && !actor.view.playing) {
                    MainCanvas.handleObjectEvent(actor.view.animation, this);
                }
                playing = actor.view.playing;
            }
        }
    }
}
