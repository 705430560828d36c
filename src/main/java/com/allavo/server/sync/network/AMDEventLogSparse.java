/*
 * A SparseArrayCompat of strings keyed by four int constants, used as the request parameters for
 * event-log calls. The @IntDef annotation lets lint flag keys other than these constants on get
 * and put.
 */
package com.allavo.server.sync.network;

import android.support.annotation.IntDef;
import android.support.v4.util.SparseArrayCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A data structure holding the request params prepared for remoting to the backend
 */
public class AMDEventLogSparse extends SparseArrayCompat<String> {

    public static final int EVENT_ID = 0;
    public static final int EARLIER_THEN = 1;
    public static final int LATER_THEN = 2;
    public static final int HASHTAG = 3;

    /**
     * SOURCE retention means the check exists only at compile time; at runtime any int key is
     * accepted.
     */
    @IntDef({EVENT_ID, EARLIER_THEN, LATER_THEN, HASHTAG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventLogParams {
    }

    private AMDEventLogSparse(int capacity) {
        super(capacity);
    }

    public static AMDEventLogSparse getNewInstance(){
        // A capacity of 4 matches the four keys; the array still grows if other keys are put.
        return new AMDEventLogSparse(4);
    }

    public String get(@EventLogParams int index) {
        return super.get(index);
    }

    public String get(@EventLogParams int index, String valueIfKeyNotFound) {
        return super.get(index, valueIfKeyNotFound);
    }

    public void put(@EventLogParams int index, String value) {
        super.put(index, value);
    }
}
