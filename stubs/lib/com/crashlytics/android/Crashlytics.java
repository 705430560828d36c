// Stands in for Crashlytics (Fabric, not served): its static calls go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Each call only writes a line to logcat under the tag Crashlytics; unlike Crashlytics, nothing is
 * kept for crash reports or sent anywhere.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setLong(String key, long value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id=" + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name=" + name);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email=" + email);
    }
}
