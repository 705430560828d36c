// Stands in for the Facebook SDK's AppEventsLogger (not available here): there is no analytics
// service to tell, so activation does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
