/*
 * Maps a feed type constant to a data handler: one lazily created factory instance returns a new
 * live feed or hashtag handler on each call, and throws UnsupportedOperationException for any
 * other integer.
 */
package com.allavo.server.sync;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AMDEventLogFactory {

    public static final int LIVE_FEED = 0;
    public static final int HASHTAG = 1;

    /**
     * Lint can flag callers that pass ints other than these two constants, but source retention
     * means no runtime check, which is why the switch below needs its default branch.
     */
    @IntDef({LIVE_FEED, HASHTAG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventLogType {}

    private static AMDEventLogFactory instance;

    private AMDEventLogFactory() {

    }

    public static synchronized AMDEventLogFactory getInstance() {
        if (instance == null) {
            instance = new AMDEventLogFactory();
        }
        return instance;
    }

    public AMDBaseEventLogDataHandler getHandlerForType(@EventLogType int type) {
        AMDBaseEventLogDataHandler handler = null;

        switch (type) {
            case LIVE_FEED :
                handler = AMDFeedEventLogDataHandler.getNewInstance();
                break;
            case HASHTAG :
                handler = AMDHashtagEventLogDataHandler.getNewInstance();
                break;
            default:
                throw new UnsupportedOperationException("type not recognized, is there a new kind of feed???");
        }

        return handler;
    }
}
