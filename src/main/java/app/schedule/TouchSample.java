package app.schedule;

/**
 * The touch point: a position in screen pixels and its state (1 down, 2 drag,
 * 4 up). TouchHandler keeps a ring of these and overwrites them in place.
 */
final class TouchSample {

    int x;
    int y;
    int state;

    /**
     * The sample is reused in place, so a kept reference later shows newer values.
     */
    final void set(int x, int y, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
    }
}
