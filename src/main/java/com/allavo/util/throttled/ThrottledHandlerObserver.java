package com.allavo.util.throttled;

import android.os.Handler;

/**
 * Like ThrottledContentObserver, but fed by direct onChange calls instead of a content URI.
 */
public class ThrottledHandlerObserver {
    private final Handler mHandler = new Handler();
    private final Runnable mScheduledRun;

    public ThrottledHandlerObserver(final Callbacks callbacks) {
        mScheduledRun = new Runnable() {
            @Override
            public void run() {
                callbacks.onThrottledObserverFired();
            }
        };
    }

    public void onChange() {
        mHandler.removeCallbacks(mScheduledRun);
        mHandler.postDelayed(mScheduledRun, ThrottledContentObserver.THROTTLE_DELAY);
    }
}
