package app.schedule;

import app.engine.TimeListener;

/**
 * Stand-in for a lost world ticker that MainCanvas builds beside EventTicker, TickScheduler and
 * FlagTracker, ticks as a component and resets on every room change. What it did each tick is not
 * known from any surviving line, so it keeps only its place: it has no state and does nothing.
 */
public final class SoundTicker implements TimeListener {

    private static SoundTicker instance;

    /**
     * Registers the newest instance as the one getInstance returns, as FlagTracker does.
     */
    public SoundTicker(MainCanvas context, SpriteManager map) {
        instance = this;
    }

    public static SoundTicker getInstance() {
        return instance;
    }

    public final void reset() {
    }

    @Override
    public final void onTick(long delta) {
    }
}
