/*
 * Watches connectivity broadcasts and starts uploading pending items for the last event only when
 * the state changes from disconnected to connected. Further connected broadcasts do nothing, and a
 * disconnected broadcast clears the flag and logs.
 */
package com.allavo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.Manager;
import com.allavo.service.AMDUploadPendingItemsService;
import com.allavo.util.AMDLogger;

public class AMDConnectionReceiver extends BroadcastReceiver {

    private static final String TAG = AMDLogger.makeLogTag(AMDConnectionReceiver.class);

    /**
     * Static, so the last seen state survives between receiver instances in the same process. It
     * starts false, so the first connected broadcast after the process starts triggers an upload.
     */
    private static boolean isConnectedNow = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = Manager.haveNetworkConnection();
        // A connected broadcast counts only when the flag is still false, so one outage causes one
        // upload.
        if (isConnected && !isConnectedNow) {
            isConnectedNow = true;
            String eventId = AMDEventManager.getLastEventId();
            AMDUploadPendingItemsService.startActionUploadPending(eventId);
            return;
        }
        if (isConnected) {
            return;
        }
        isConnectedNow = false;
        AMDLogger.LogDebug(Log.INFO, TAG, "NO CONNECTIVITY");
    }
}
