package it.obvedor.wycash.controllers;

import android.os.SystemClock;

/**
 * Guards against double taps. Each caller uses its own channel (0 for the sale and payment keys,
 * 1 for menu products): a click is accepted only when the last accepted click on the same channel
 * is at least MIN_INTERVAL ms old.
 */
public class CheckClick {
    private static final long MIN_INTERVAL = 1000;
    private static final int CHANNELS = 2;
    private static final long[] lastClick = new long[CHANNELS];

    private CheckClick() {
    }

    public static synchronized boolean isClickEvent(int channel) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick[channel] != 0 && now - lastClick[channel] < MIN_INTERVAL) {
            return false;
        }
        lastClick[channel] = now;
        return true;
    }

    /**
     * Accepts the next click on the channel at once.
     */
    public static synchronized void resetClick(int channel) {
        lastClick[channel] = 0;
    }
}
