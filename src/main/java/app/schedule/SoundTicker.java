package app.schedule;

import app.engine.TimeListener;

/**
 * A world ticker that MainCanvas builds beside EventTicker, TickScheduler and FlagTracker, ticks as
 * a component and resets on every room change. No line of its callers tells of any work it does,
 * so it has no state and its tick and reset do nothing.
 */
public final class SoundTicker implements TimeListener {

    private static SoundTicker instance;

    /**
     * Registers the newest instance as the one getInstance returns, as FlagTracker does.
     */
    public SoundTicker(MainCanvas context, SpriteManager map) {
        // The arguments are not kept. A later instance replaces this one for getInstance.
        instance = this;
    }

    /**
     * Null until the first instance is built.
     */
    public static SoundTicker getInstance() {
        return instance;
    }

    public final void reset() {
    }

    @Override
    public final void onTick(long delta) {
    }
}
