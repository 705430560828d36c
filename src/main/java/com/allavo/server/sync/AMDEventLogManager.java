/*
 * Keeps a per-type count of unread updates in one shared instance, keyed by strings such as the
 * new and earlier update constants. Positive values passed to the setter are added to the stored
 * count, while 0 or -1 resets it to zero. The getter stores and returns zero for a type it has not
 * seen, so it never returns null.
 */
package com.allavo.server.sync;

import android.util.Log;

import com.allavo.util.AMDLogger;

import java.util.HashMap;

public class AMDEventLogManager {
    private static final String TAG = AMDLogger.makeLogTag(AMDEventLogManager.class);

    public static String NEW_UPDATES = "new_updates";
    public static String EARLIER_UPDATES = "earlier_updates";

    private static AMDEventLogManager ourInstance = new AMDEventLogManager();

    /**
     * Created lazily by both methods rather than here.
     */
    HashMap<String,Integer> newUpdates;

    public static synchronized AMDEventLogManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new AMDEventLogManager();
        }
        return ourInstance;
    }

    private AMDEventLogManager() {
    }

    /**
     * Negative values other than -1 leave the count unchanged. For example, a stored 3 plus a call
     * with 2 gives 5, and a following call with -1 gives 0.
     */
    public void setNumberOfUpdates(String type, int numberOfUpdates) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "setting new number of updates:"+numberOfUpdates);
        if(newUpdates == null) {
            newUpdates = new HashMap<>();
        }
        if(numberOfUpdates > 0 ) {
            int numberOfNewUpdates = getNumberOfUpdates(type) + numberOfUpdates;
            AMDLogger.LogDebug(Log.DEBUG, TAG, "setting new number of updates, after summing up:"+numberOfNewUpdates);
            newUpdates.put(type, numberOfNewUpdates);
        } else if(numberOfUpdates == 0 || numberOfUpdates == -1) {
            // -1 marks everything as read
            newUpdates.put(type, 0);
        }
    }

    public int getNumberOfUpdates(String type) {
        if(newUpdates == null) {
            newUpdates = new HashMap<>();
        }
        if(newUpdates.get(type) == null) {
            newUpdates.put(type,0);
        }
        return newUpdates.get(type);
    }
}
