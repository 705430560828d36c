package com.allavo;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.allavo.base.BaseApplication;
import com.allavo.util.AMDLogger;

/**
 * Application layer between BaseApplication and AMDApplication with the static helpers that
 * screens call.
 */
public class AMDBaseApplication extends BaseApplication {

    /**
     * Writes a fragment life-cycle step to the log under the fragment's class tag.
     */
    public static void writeFragmentToLog(Fragment fragment, String step) {
        AMDLogger.LogDebug(Log.INFO, AMDLogger.makeLogTag(fragment.getClass()), step);
    }
}
