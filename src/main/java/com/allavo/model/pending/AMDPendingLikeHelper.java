/*
 * Reads rows of the pending likes table into AMDPendingLikeItem objects for the generic helper in
 * the parent. The parent gets the URI, the projection and the row mapping from these overrides.
 * The column indexes are fixed constants and must follow the order of PROJECTION.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDPendingLikeHelper  extends AMDAbstractPendingItemHelper<AMDPendingLikeItem>
{
	private static final String TAG = AMDLogger.makeLogTag(AMDPendingLikeHelper.class);

	private AMDPendingLikeHelper(){}

	/**
	 * The constructor is private, so this factory is the only way to get an instance.
	 */
	protected static AMDPendingLikeHelper getNewInstance()
	{
		return new AMDPendingLikeHelper();
	}
	
	@Override
	protected Uri getContentUri() {
		return AMDContract.PendingLikes.CONTENT_URI;
	}

	@Override
	protected AMDPendingLikeItem getData(Cursor c) 
	{	
		// Fields are set directly because the item class is in this package; the empty constructor
		// leaves them all for this method to fill.
		AMDPendingLikeItem pI = new AMDPendingLikeItem();
		
		pI.id = c.getString(PendingLikesQuery.ENTITY_ID);
		pI.subject = c.getString(PendingLikesQuery.ENTITY_SUBJECT);
		pI.eventId = c.getString(PendingLikesQuery.ENTITY_EVENT_ID);
		pI.type = c.getString(PendingLikesQuery.ENTITY_TYPE);
		pI.lut = c.getLong(PendingLikesQuery.ENTITY_LUT);
		// The integer column is mapped back to the upload state enum through fromInt.
		pI.uploadStatus = AMDUploadStateEnum.fromInt(c.getInt(PendingLikesQuery.ENTITY_UPLOAD_STATUS));

		return pI;
	}

	@Override
	protected String[] getProjection() {
		return PendingLikesQuery.PROJECTION;
	}
	
    private interface PendingLikesQuery
    {
        String[] PROJECTION = 
        	{
	            "id",
                "subject",
                "event_id",
                "type",
	            "lut",
	            "upload_status"
        	};

        /**
         * This order differs from the delete helper: subject is at 1 and event_id is at 2,
         * matching this PROJECTION.
         */
        int ENTITY_ID = 0;
        int ENTITY_SUBJECT = 1;
        int ENTITY_EVENT_ID = 2;
        int ENTITY_TYPE = 3;
        int ENTITY_LUT = 4;
        int ENTITY_UPLOAD_STATUS = 5;
    }
}
