/*
 * Reads rows of the pending photos table into AMDPendingPhotoItem objects for the generic helper
 * in the parent. The parent gets the content URI, the projection and the row mapping from these
 * overrides. getData reads each column by a fixed index, so the index constants and PROJECTION
 * must keep the same order. That order is id, event_id, caption, filename, notification_id, lut,
 * upload_status.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDPendingPhotoHelper  extends AMDAbstractPendingItemHelper<AMDPendingPhotoItem>
{
	private static final String TAG = AMDLogger.makeLogTag(AMDPendingPhotoHelper.class);

	private AMDPendingPhotoHelper(){}

	/**
	 * The constructor is private, so instances come only from this factory.
	 */
	protected static AMDPendingPhotoHelper getNewInstance()
	{
		return new AMDPendingPhotoHelper();
	}
	
	@Override
	protected Uri getContentUri() {
		return AMDContract.PendingPhotos.CONTENT_URI;
	}

	@Override
	protected AMDPendingPhotoItem getData(Cursor c) 
	{	
		AMDPendingPhotoItem pI = new AMDPendingPhotoItem();
		
		pI.id = c.getString(PendingPhotosQuery.ENTITY_ID);
		pI.caption = c.getString(PendingPhotosQuery.ENTITY_CAPTION);
		pI.eventId = c.getString(PendingPhotosQuery.ENTITY_EVENT_ID);
		pI.filename = c.getString(PendingPhotosQuery.ENTITY_FILENAME);
		// The notification id is stored and read as a string, the same form the item's constructor
		// builds with String.valueOf.
		pI.notificationId = c.getString(PendingPhotosQuery.ENTITY_NOTIFICATION_ID);
		pI.lut = c.getLong(PendingPhotosQuery.ENTITY_LUT);
		// The stored integer becomes the upload state enum again through fromInt.
		pI.uploadStatus = AMDUploadStateEnum.fromInt(c.getInt(PendingPhotosQuery.ENTITY_UPLOAD_STATUS));

		return pI;
	}

	@Override
	protected String[] getProjection() {
		return PendingPhotosQuery.PROJECTION;
	}
	
    private interface PendingPhotosQuery
    {
        String[] PROJECTION = 
        	{
	            "id",
    			"event_id",
	            "caption",
	            "filename",
	            "notification_id",
	            "lut",
	            "upload_status"
        	};

        /**
         * Each value is its column's position in PROJECTION; for example, caption is the third
         * entry, so its index is 2.
         */
        int ENTITY_ID = 0;
        int ENTITY_EVENT_ID = 1;
        int ENTITY_CAPTION = 2;
        int ENTITY_FILENAME = 3;
        int ENTITY_NOTIFICATION_ID = 4;
        int ENTITY_LUT = 5;
        int ENTITY_UPLOAD_STATUS = 6;
    }
}
