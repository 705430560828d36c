package com.allavo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Debugging hook called by AMDActivityFacade: in a debuggable build it keeps the list of live
 * activity windows and the focused one, and logs the list on each change. Otherwise every call
 * returns at once.
 */
public class AMDViewServer {
    private static final String TAG = AMDLogger.makeLogTag(AMDViewServer.class);
    private static final List<String> WINDOWS = new ArrayList<String>();
    private static String focusedWindow;

    public static void onCreate(Activity activity) {
        if (isDebuggable(activity)) {
            WINDOWS.add(getWindowName(activity));
            logWindows();
        }
    }

    public static void onResume(Activity activity) {
        if (isDebuggable(activity)) {
            focusedWindow = getWindowName(activity);
            logWindows();
        }
    }

    public static void onDestroy(Activity activity) {
        if (isDebuggable(activity)) {
            String name = getWindowName(activity);
            WINDOWS.remove(name);
            if (name.equals(focusedWindow)) {
                focusedWindow = null;
            }
            logWindows();
        }
    }

    private static boolean isDebuggable(Activity activity) {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String getWindowName(Activity activity) {
        return activity.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    private static void logWindows() {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "windows " + WINDOWS + ", focused " + focusedWindow);
    }
}
