package app.schedule;

import app.Settings;
import app.engine.Actor;
import app.engine.CityFactory;
import app.engine.ScaleUtils;
import app.engine.TimeListener;
import platforms.Android.SpriteView;

/**
 * The owner of the touch handlers. The canvas hands it each pointer event that
 * no screen consumed, and it ticks the handlers once a frame with the frame's milliseconds. There
 * is one pointer, the mouse.
 */
public final class TouchContext implements TimeListener {

    /**
     * Per touchable type, indexed by the type id minus 6: the low 16 bits are the states the type
     * handles (1 down, 4 up), the high 16 bits the states that use the shape test instead of the
     * box test. The states are the ones TouchHandler.applyItem acts on for each type.
     */
    static int[] typeFlags = new int[111];

    static {
        // The index is the type id minus 6: type 6 is slot 0 and type 116 is slot 110, the last of
        // 111.
        int[] down = { 6, 7, 116 };
        int[] downUp = { 21, 22, 70, 78, 84 };
        int[] up = { 13, 15, 17, 29, 30, 49, 50, 64, 65, 81, 86 };
        for (int i = 0; i < down.length; i++) {
            // Flags are assigned, not combined. No type appears in two of these lists.
            typeFlags[down[i] - 6] = 1;
        }
        for (int i = 0; i < downUp.length; i++) {
            // 1 | 4 is 5. No high bits are set here, so every type uses the box test.
            typeFlags[downUp[i] - 6] = 1 | 4;
        }
        for (int i = 0; i < up.length; i++) {
            typeFlags[up[i] - 6] = 4;
        }
    }

    // The touch box reaches this far on each side of the touch point: 10 design pixels.
    int touchRadiusX = 28800;
    int touchRadiusY = 28800;
    // Probe for the shape test, a box of twice the radius on each axis.
    Actor touchArea;
    SpriteManager scene;
    Settings display;
    TouchHandler[] pointers;

    public TouchContext(Settings display, SpriteManager scene) {
        this.display = display;
        this.scene = scene;
        touchArea = new Actor();
        // Twice 28800 is 57600 base units, a 20 design-pixel square.
        touchArea.setupWithView(new SpriteView(ScaleUtils.scaleWidth(touchRadiusX * 2, true),
                ScaleUtils.scaleHeight(touchRadiusY * 2, true), 1), touchRadiusX * 2, touchRadiusY * 2,
                null, false);
        // There is one handler at index 0, matching the single mouse pointer.
        pointers = new TouchHandler[] { new TouchHandler(this, 0) };
    }

    /**
     * An item is consumed while any pointer holds it pending, so two pointers cannot capture the
     * same item. The serial number tells the item apart from a later one in the same slot.
     */
    final boolean isConsumed(CityFactory item) {
        for (int i = 0; i < pointers.length; i++) {
            if (pointers[i].pendingId == item.serial) {
                return true;
            }
        }
        return false;
    }

    // x and y are screen pixels; state is 1 down, 2 drag or 4 up.
    public final void onTouch(int x, int y, int state) {
        // Every event goes to pointer 0.
        pointers[0].onTouch(x, y, state);
    }

    @Override
    public final void onTick(long millis) {
        for (int i = 0; i < pointers.length; i++) {
            pointers[i].update(millis);
        }
    }
}
