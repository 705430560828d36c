/*
 * Reads pending status rows from the provider and maps each cursor row to an AMDPendingStatusItem.
 * The overrides supply the table URI, the column projection and the row mapping. getData reads
 * columns by position, so it depends on the projection order in PendingStatusQuery. Instances come
 * only from getNewInstance, because the constructor is private.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDPendingStatusHelper extends AMDAbstractPendingItemHelper<AMDPendingStatusItem> {
    private static final String TAG = AMDLogger.makeLogTag(AMDPendingStatusHelper.class);

    private AMDPendingStatusHelper() {
    }

    protected static AMDPendingStatusHelper getNewInstance() {
        AMDPendingStatusHelper helper;
        helper = new AMDPendingStatusHelper();
        return helper;
    }
    @Override
    protected Uri getContentUri() {
        return AMDContract.PendingStatuses.CONTENT_URI;
    }

    @Override
    protected AMDPendingStatusItem getData(Cursor cursor) {
        AMDPendingStatusItem retVal = new AMDPendingStatusItem();

        retVal.id = cursor.getString(PendingStatusQuery.ENTITY_ID);
        retVal.text = cursor.getString(PendingStatusQuery.ENTITY_TEXT);
        retVal.eventId = cursor.getString(PendingStatusQuery.ENTITY_EVENT_ID);
        // The stored integer goes back into the enum through fromInt, the reverse of the getValue
        // call in the status handler.
        retVal.uploadStatus = AMDUploadStateEnum.fromInt(cursor.getInt(PendingStatusQuery.ENTITY_UPLOAD_STATUS));
        retVal.notificationId = cursor.getString(PendingStatusQuery.ENTITY_NOTIFICATION_ID);
        retVal.lut = cursor.getLong(PendingStatusQuery.ENTITY_LUT);
        return retVal;
    }
    @Override
    protected String[] getProjection() {
        return PendingStatusQuery.PROJECTION;
    }

    private interface PendingStatusQuery {
        String[] PROJECTION = {
                "id",
                "text",
                "event_id",
                "upload_status",
                "notification_id",
                "lut"
        };
        /**
         * Each index is its column's position in PROJECTION; for example upload_status is element
         * 3. Reordering PROJECTION without these constants breaks getData.
         */
        int ENTITY_ID = 0;
        int ENTITY_TEXT = 1;
        int ENTITY_EVENT_ID = 2;
        int ENTITY_UPLOAD_STATUS = 3;
        int ENTITY_NOTIFICATION_ID = 4;
        int ENTITY_LUT = 5;

    }
}
