/*
 * Reads pending comments for an event from the PendingComments table. It supplies the URI and
 * column list to the shared query methods in AMDAbstractPendingItemHelper and builds each
 * AMDPendingCommentItem from one cursor row.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDPendingCommentHelper extends AMDAbstractPendingItemHelper<AMDPendingCommentItem> {
	private static final String TAG = AMDLogger.makeLogTag( AMDPendingCommentHelper.class );
	
	private AMDPendingCommentHelper() {}
	
	protected static AMDPendingCommentHelper getNewInstance() {
		return new AMDPendingCommentHelper();
	}

	@Override
	protected Uri getContentUri() {
		return AMDContract.PendingComments.CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PendingCommentsQuery.PROJECTION;
	}

	@Override
	protected AMDPendingCommentItem getData(Cursor cursor) {
		AMDPendingCommentItem retVal = new AMDPendingCommentItem();
		// Fields are assigned directly by column position instead of through setUploadStatus, so
		// lut keeps the stored value rather than the current time.
		retVal.id = cursor.getString(0);
		retVal.text = cursor.getString(1);
		retVal.subject = cursor.getString(2);
		retVal.eventId = cursor.getString(3);
		retVal.type = cursor.getString(4);
		retVal.uploadStatus = AMDUploadStateEnum.fromInt(cursor.getInt(5));
		retVal.notificationId = cursor.getString(6);
		retVal.lut = cursor.getLong(7);
		return retVal;
	}

	/**
	 * The order of the columns in PROJECTION fixes the indexes that getData reads, so reordering
	 * the array means changing those reads as well.
	 */
	private interface PendingCommentsQuery {
		String[] PROJECTION = {
				"id", 				// 0
				"text",				// 1
				"subject",			// 2
				"event_id",			// 3
				"type",				// 4
				"upload_status",		// 5
				"notification_id",	// 6
                "lut"						// 7
		};

		int ENTITY_ID 		= 0;
		int ENTITY_TEXT		= 1;
		int ENTITY_SUBJECT	= 2;
		int ENTITY_EVENT_ID	= 3;
		int ENTITY_TYPE		= 4;
		int ENTITY_UPLOAD_STATUS = 5;
		int ENTITY_NOTIFICATION_ID = 6;
		int ENTITY_LUT		= 7;
	}
}
