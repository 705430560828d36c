/*
 * Reports whether a running service's class name exactly equals the given string, scanning the
 * ActivityManager's running-service list with Integer.MAX_VALUE as the limit so no entry is left
 * out; returns false if none match.
 */
package com.allavo.service;

import android.app.ActivityManager;
import android.content.Context;

import com.allavo.util.AMDLogger;

public class AMDServiceTools {

    private static String TAG = AMDLogger.makeLogTag(AMDServiceTools.class);

    public static boolean isServiceAlive(Context ctx, String necessaryService) {

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (necessaryService.equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }


}
