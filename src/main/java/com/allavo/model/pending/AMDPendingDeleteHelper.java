/*
 * Turns rows of the pending deletions table into AMDPendingDeleteItem objects for the generic
 * helper in the parent class. The parent gets the content URI, the projection and the row mapping
 * from the three overrides. getData reads columns by the index constants, which match the columns
 * only because they follow the same order as PROJECTION.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDPendingDeleteHelper  extends AMDAbstractPendingItemHelper<AMDPendingDeleteItem>
{
	private static final String TAG = AMDLogger.makeLogTag(AMDPendingDeleteHelper.class);

	private AMDPendingDeleteHelper(){}

	/**
	 * Instances can only be made through this factory, because the constructor is private.
	 */
	protected static AMDPendingDeleteHelper getNewInstance()
	{
		return new AMDPendingDeleteHelper();
	}
	
	@Override
	protected Uri getContentUri() {
		return AMDContract.PendingDeletions.CONTENT_URI;
	}

	@Override
	protected AMDPendingDeleteItem getData(Cursor c) 
	{	
		AMDPendingDeleteItem pI = new AMDPendingDeleteItem();
		
		// Fields are assigned directly because the item class is in the same package; the empty
		// constructor leaves them to be filled here.
		pI.id = c.getString(PendingDeletionsQuery.ENTITY_ID);
		pI.eventId = c.getString(PendingDeletionsQuery.ENTITY_EVENT_ID);
		pI.entityType = c.getString(PendingDeletionsQuery.ENTITY_TYPE);
		pI.entityAction = c.getString(PendingDeletionsQuery.ENTITY_ACTION);
		pI.lut = c.getLong(PendingDeletionsQuery.ENTITY_LUT);
		// The stored integer is turned back into the enum through fromInt.
		pI.uploadStatus = AMDUploadStateEnum.fromInt(c.getInt(PendingDeletionsQuery.ENTITY_UPLOAD_STATUS));
		
		return pI;
	}

	@Override
	protected String[] getProjection() {
		return PendingDeletionsQuery.PROJECTION;
	}
	
    private interface PendingDeletionsQuery
    {
        String[] PROJECTION = 
        	{
	            "id",
	            "event_id",
	            "entity_type",
	            "entity_action",
	            "lut",
	            "upload_status"
        	};

        /**
         * Each index is the position of its column in PROJECTION; reordering one without the other
         * makes getData read the wrong column.
         */
        int ENTITY_ID = 0;
        int ENTITY_EVENT_ID = 1;
        int ENTITY_TYPE = 2;
        int ENTITY_ACTION = 3;
        int ENTITY_LUT = 4;
        int ENTITY_UPLOAD_STATUS = 5;
    }
}
