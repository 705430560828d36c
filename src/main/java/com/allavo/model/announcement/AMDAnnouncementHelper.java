/*
 * Builds AMDAnnouncementItem objects from rows of the announcements content provider. The two
 * static getAnnouncements overloads walk a cursor from its current position to the end and read
 * columns by fixed position, so any cursor passed in must use the column order of
 * AnnouncementsQuery.PROJECTION. The instance lookups query through the application context's
 * ContentResolver with that projection, convert the rows through those overloads, and close the
 * cursor themselves.
 */
package com.allavo.model.announcement;

import android.database.Cursor;

import com.allavo.AMDApplication;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMDAnnouncementHelper {
	
	private static final String TAG = AMDLogger.makeLogTag(AMDAnnouncementHelper.class);

    /**
     * Appends one item per remaining row to items; a cursor already past its last row adds
     * nothing. The caller still owns the cursor and must close it.
     */
    public static void getAnnouncements(Cursor cursor, List<AMDAnnouncementItem> items) {
    	while (cursor.moveToNext()) {
    		AMDAnnouncementItem item = new AMDAnnouncementItem();
    		item.id = cursor.getString(0);
    		item.creator = cursor.getString(3);
    		item.content = cursor.getString(2);
    		item.createdAt = cursor.getLong(4);
    		item.eventId = cursor.getString(1);
    		// The read column holds 1 for read; any other value, including 0, gives false.
    		item.isRead = cursor.getInt(5) == 1 ? true : false;
    		item.notificationId = cursor.getInt(6);

            items.add(item);
    	}
    }

    /**
     * Keys the result by announcement id, so when two rows share an id the later row replaces the
     * earlier one.
     */
    public static HashMap<String, AMDAnnouncementItem> getAnnouncements(Cursor cursor) {
        HashMap<String, AMDAnnouncementItem> retVal = new HashMap<String, AMDAnnouncementItem>();
        while (cursor.moveToNext()) {
            AMDAnnouncementItem item = new AMDAnnouncementItem();
            item.id = cursor.getString(0);
            item.creator = cursor.getString(3);
            item.content = cursor.getString(2);
            item.createdAt = cursor.getLong(4);
            item.eventId = cursor.getString(1);
            item.isRead = cursor.getInt(5) == 1 ? true : false;
            item.notificationId = cursor.getInt(6);

            retVal.put(item.id, item);
        }
        return retVal;
    }

    public HashMap<String, AMDAnnouncementItem> getAnnouncementsByEventId(String event_id) {
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Announcements.CONTENT_URI, AnnouncementsQuery.PROJECTION,
                "event_id = ?", new String[]{event_id}, null);
        HashMap<String, AMDAnnouncementItem> retVal = getAnnouncements(cursor);
        cursor.close();


        return retVal;
    }

    /**
     * Returns the first matching row, or null when the id matches nothing.
     */
    public AMDAnnouncementItem getAnnouncementById(String announcement_id) {
        AMDAnnouncementItem retVal = null;
        List<AMDAnnouncementItem> list = new ArrayList<AMDAnnouncementItem>();
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Announcements.CONTENT_URI, AnnouncementsQuery.PROJECTION,
                "id = ?", new String[]{announcement_id}, null);
        getAnnouncements(cursor, list);
        cursor.close();

        if (list.size() > 0) {
            retVal = list.get(0);
        }
        return retVal;
    }

    /**
     * Indexes below follow PROJECTION order, e.g. ANNOUNCEMENT_CREATOR is 3 because "creator" is
     * the fourth entry; reordering PROJECTION means updating these and the literal positions read
     * in getAnnouncements.
     */
    public interface AnnouncementsQuery {
        int _NEW_ANNOUNCEMENTS_TOKEN = 598;

        String[] PROJECTION =
                {
                        "id",
                        "event_id",
                        "content",
                        "creator",
                        "created_at",
                        "read",
                        "notification_id"
                };

        int ANNOUNCEMENT_ID = 0;
        int ANNOUNCEMENT_EVENT_ID= 1;
        int ANNOUNCEMENT_CONTENT = 2;
        int ANNOUNCEMENT_CREATOR = 3;
        int ANNOUNCEMENT_CREATED_AT = 4;
        int ANNOUNCEMENT_READ = 5;
        int ANNOUNCEMENT_NOTIFICATION_ID = 6;
    }
}
