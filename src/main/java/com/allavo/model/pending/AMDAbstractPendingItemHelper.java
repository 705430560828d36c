/*
 * Reads pending items for one event back from the content provider. Subclasses supply the table
 * URI, the column projection and the mapping from a cursor row to an item. The two query methods
 * filter by event id plus either the upload status or the item id, and both close the cursor in a
 * finally block.
 */
package com.allavo.model.pending;

import android.database.Cursor;
import android.net.Uri;

import com.allavo.AMDApplication;
import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class AMDAbstractPendingItemHelper<T extends AMDContentPendingItem> {
	private static final String TAG = AMDLogger.makeLogTag( AMDAbstractPendingItemHelper.class );

	public List<T> getPendingItems(String eventId, AMDUploadStateEnum uploadStatus) {
		List<T> retVal = new ArrayList<T>();
		// Selection arguments must be strings, so the upload status is passed as its integer value
		// in text form, e.g. a value of 2 becomes "2".
		String[] selectionArgs = { eventId, "" + uploadStatus.getValue() };
		Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(getContentUri(),
				getProjection(),
				"event_id = ? AND upload_status = ?", selectionArgs, null);

		try {
			// Every matching row becomes one item, in the order the provider returns them; with no
			// match the list comes back empty.
			while(cursor.moveToNext()) {
				retVal.add(getData(cursor));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return retVal;
	}

	public T getPendingItem(String eventId, String entityId) {
		T retVal = null;
		String[] selectionArgs = { eventId, entityId };
		Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(getContentUri(),
				getProjection(),
				"event_id = ? AND id = ?", selectionArgs, null);

		try {
			// Only the first matching row is used; if nothing matches, the result stays null.
			if(cursor.moveToNext()) {
				retVal = getData(cursor);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return retVal;
	}

	protected abstract Uri getContentUri();
	protected abstract String[] getProjection();
	protected abstract T getData(Cursor cursor);
}
