/*
 * Logout cleanup: resets the newest and earliest event log markers to null for every stored event,
 * then deletes through the base content URI.
 */
package com.allavo.server.sync;

import android.content.ContentResolver;
import android.content.Context;

import com.allavo.AMDApplication;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.event.AMDEventItem;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

import java.util.List;

public class AMDLogoutDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDLogoutDataHandler.class);

    public void clearDatabaseAndEventData() {

        // Events are read before the delete below, since after it there would be no event ids left
        // to reset.
        List<AMDEventItem> dbEventItems = AMDEventHelper.getEvents();

        for (AMDEventItem eventToErase : dbEventItems) {
            AMDBaseEventLogDataHandler.setNewestEventLogEntity(eventToErase.id, null, null);
            AMDBaseEventLogDataHandler.setEarliestEventLogEntity(eventToErase.id, null, null);
        }

        Context context = AMDApplication.mApplicationContext;
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(AMDContract.BASE_CONTENT_URI, null, null);
    }
}
