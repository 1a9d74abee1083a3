/*
 * Debounces clicks: onSingleClick runs for a click only if at least one second has passed since
 * the last click it ran for.
 */
package com.veltanex.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that acts once on a double tap: a click that comes within
 * MIN_CLICK_INTERVAL ms of the last handled one is ignored.
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /** Starts one interval back, so the first click is always handled. */
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // For example, with clicks at 5000, 5600 and 6100 ms, the first runs, the second is
        // dropped (600 < 1000), and the third runs (1100); dropped clicks do not move
        // mLastClickTime.
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
