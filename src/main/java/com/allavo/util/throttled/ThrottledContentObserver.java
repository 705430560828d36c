package com.allavo.util.throttled;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.allavo.util.AMDLogger;

/**
 * A content observer that fires its callback once, on the creating thread, after changes stop
 * arriving for THROTTLE_DELAY ms; each change restarts the wait.
 */
public class ThrottledContentObserver extends ContentObserver {
    static final long THROTTLE_DELAY = 1000;

    private final Handler mHandler = new Handler();
    private final String mTag;
    private final Runnable mScheduledRun;

    public ThrottledContentObserver(final Callbacks callbacks, String tag) {
        super(null);
        mTag = tag;
        mScheduledRun = new Runnable() {
            @Override
            public void run() {
                callbacks.onThrottledObserverFired();
            }
        };
    }

    @Override
    public void onChange(boolean selfChange) {
        AMDLogger.LogDebug(Log.VERBOSE, mTag, "content changed, throttling");
        mHandler.removeCallbacks(mScheduledRun);
        mHandler.postDelayed(mScheduledRun, THROTTLE_DELAY);
    }

    public void cancelPendingCallback() {
        mHandler.removeCallbacks(mScheduledRun);
    }
}
