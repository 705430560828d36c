/*
 * AndroidLogger whose getImmediateUpload returns false; logs are uploaded on a timer instead.
 * start posts a main-thread Runnable that calls uploadAllLogs every timeDelay seconds.
 */
package com.bradedor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TimedLogger extends AndroidLogger {
    private static TimedLogger loggerInstance = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    protected TimedLogger(Context ctx, String key) {

        super(ctx, key);
    }

    public void start(final float timeDelay, final String eventId, final String userId) {
        Runnable r = new Runnable() {
            public void run() {
                uploadAllLogs(eventId, userId);
                // Re-posting itself keeps the upload repeating; each start call adds another loop.
                handler.postDelayed(this, (long) (timeDelay * 1000));
            }
        };

        handler.postDelayed(r, (long) (timeDelay * 1000));
    }

    @Override
    public boolean getImmediateUpload() {
        return false;
    }

}
