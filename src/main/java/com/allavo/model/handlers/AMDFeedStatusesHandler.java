/*
 * Points the shared status logic at the statuses table: inserts go to its content URI, single
 * deletes to one status's own URI, and per-event deletes to the statuses directory under an event.
 */
package com.allavo.model.handlers;

import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDFeedStatusesHandler
        extends AMDBaseStatusesHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDFeedStatusesHandler.class);

    private AMDFeedStatusesHandler() {

    }

    protected static AMDFeedStatusesHandler getNewInstance() {
        return new AMDFeedStatusesHandler();
    }

    @Override
    protected Uri getContentUri() {
        return AMDContract.Statuses.CONTENT_URI;
    }

    @Override
    protected Uri getItemUri(String item) {
        return AMDContract.Statuses.buildStatusUri(item);
    }

    @Override
    protected Uri getEventDeleteUri(String eventId) {
        return AMDContract.Events.buildStatusesDirUri(eventId);
    }

}
