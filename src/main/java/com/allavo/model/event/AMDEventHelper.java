/*
 * Reads events from the events content provider into AMDEventItem objects. Every query uses
 * EventsQuery.PROJECTION and getEventItem reads columns by the EventsQuery index constants, so the
 * two must stay aligned. getEventItems loops a cursor through getEventItem, and the public lookups
 * open a query through the application context, convert the rows and close the cursor in a finally
 * block. The content_channels column holds JSON decoded with a lazily created Gson shared by all
 * calls, and permissions is a comma-joined string split back into an array.
 */
package com.allavo.model.event;

import android.database.Cursor;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.content.channels.AMDContentChannelRestItem;
import com.allavo.server.model.event.AMDEventCoverPhoto;
import com.allavo.util.AMDLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class AMDEventHelper{

    private static final String TAG = AMDLogger.makeLogTag(AMDEventHelper.class);
    /**
     * Created on first need in getEventItem and reused afterwards; it stays null until a row with
     * non-null content_channels is read.
     */
    private static Gson gson = null;
    private AMDEventHelper() {
    }

    public static void getEventItems(Cursor cursor, List<AMDEventItem> items) {
        while (cursor.moveToNext()) {
            AMDEventItem item = getEventItem(cursor);
            items.add(item);
        }
    }

    /**
     * Reads the row the cursor currently points at without moving it, so callers must position the
     * cursor first.
     */
    public static AMDEventItem getEventItem(Cursor cursor) {
        AMDEventItem item = new AMDEventItem();
        item.id = cursor.getString(EventsQuery.EVENT_ID);
        item.opt_in_token = cursor.getString(EventsQuery.EVENT_OPT_IN_TOKEN);
        item.title = cursor.getString(EventsQuery.EVENT_TITLE);
        item.description = cursor.getString(EventsQuery.EVENT_DESCRIPTION);
        item.cover_photo = new AMDEventCoverPhoto();
        item.cover_photo.original= cursor.getString(EventsQuery.EVENT_ORIGINAL_PHOTO_URL);
        // is_placeholder is stored as 1 or 0; anything other than 1 reads as false.
        item.cover_photo.is_placeholder = cursor.getInt(EventsQuery.EVENT_IS_PLACEHOLDER) == 1;
        item.plan_id= cursor.getString(EventsQuery.EVENT_PLAN_ID);
        item.design_id = cursor.getString(EventsQuery.EVENT_DESIGN_ID);
        item.start_at= cursor.getString(EventsQuery.EVENT_START_DATE);
        item.start_date_int= cursor.getLong(EventsQuery.EVENT_START_DATE_INT);
        item.end_at= cursor.getString(EventsQuery.EVENT_END_DATE);
        item.end_date_int= cursor.getLong(EventsQuery.EVENT_END_DATE_INT);
        item.timezone= cursor.getString(EventsQuery.EVENT_TIMEZONE);
        item.short_url= cursor.getString(EventsQuery.EVENT_SHORT_URL);
        item.creator_id= cursor.getString(EventsQuery.EVENT_CREATOR_ID);
        item.qr_url= cursor.getString(EventsQuery.EVENT_QR_URL);
        item.polling_delay= cursor.getLong(EventsQuery.EVENT_POLLING_DELAY);
        String contents= cursor.getString(EventsQuery.EVENT_CONTENT_CHANNELS);

        // Gson is built only when there is JSON to parse, so rows whose channels are null never
        // create it.
        if(contents != null && gson == null) {
            GsonBuilder b = new GsonBuilder();
            gson = b.create();
        }
        // A null column becomes an empty array so callers can iterate content_channels without a
        // null check.
        if(contents != null)
            item.content_channels = gson.fromJson(contents, AMDContentChannelRestItem[].class);
        else
            item.content_channels = new AMDContentChannelRestItem[0];
        // AMDEventsHandler writes each permission followed by a comma; String.split drops the
        // trailing empty piece, so "read,write," becomes ["read", "write"].
        item.permissions = cursor.getString(EventsQuery.EVENT_PERMISSIONS).split(",");
        return item;
    }

    /**
     * Returns the first matching event or null: with no match, items.get(0) throws and the catch
     * leaves retVal null, and the cursor is closed either way.
     */
    public static AMDEventItem getEventById(String id) {
        AMDEventItem retVal = null;
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Events.CONTENT_URI, EventsQuery.PROJECTION, "id = ?", new String[]{id}, null);
        try {
            ArrayList<AMDEventItem> items = new ArrayList<AMDEventItem>();
            getEventItems(cursor, items);
            retVal = items.get(0);
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return retVal;

    }

    public static List<AMDEventItem> getEvents() {
        List<AMDEventItem> retVal = new ArrayList<AMDEventItem>();
        // A null selection returns every row; the empty argument array has nothing to bind.
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Events.CONTENT_URI, EventsQuery.PROJECTION, null, new String[]{}, null);
        try {
            getEventItems(cursor, retVal);
        } finally {
            cursor.close();
        }
        return retVal;
    }

    /**
     * Only logs each user id at debug level; nothing is returned.
     */
    public void getUsers(){
        String[] proj = {"id"};
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Users.CONTENT_URI, proj, null, new String[]{}, null);
        try {
            while (cursor.moveToNext()){
                AMDLogger.LogDebug(Log.DEBUG, TAG, "users " + cursor.getString(0) );
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Adds events whose start lies in the inclusive range dateFrom to dateTo, ordered by the
     * start_at string column. An exception while reading is swallowed, so rows already added
     * before it stay in mutableItems.
     */
    protected void addEventsByTime(long dateFrom, long dateTo, ArrayList<AMDEventItem> mutableItems) {
        // the bounds are epoch millis, so they are compared with the numeric start column
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(AMDContract.Events.CONTENT_URI, EventsQuery.PROJECTION, "start_at_int >= ? and "
                        +  "start_at_int <= ?",
                new String[]{String.valueOf(dateFrom), String.valueOf(dateTo)}, "start_at");
                try {
                    getEventItems(cursor, mutableItems);
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
    }

	 

	
	/**
	 * Tokens and projection for event queries; the index constants count from 0 including the
	 * leading "_id" column, which is why EVENT_ID is 1.
	 */
	public interface EventsQuery {
		int _GET_ALL_TOKEN = 4;
		int _SEARCH_EVENT_BY_ID_TOKEN = 1;
        int _ID = 0;
		int _SEARCH_EVENT_OPT_IN_TOKEN_TOKEN = 2;

        String[] PROJECTION = {
                "_id",
                "id",
                "opt_in_token",
                "title",
                "description",
                "original",
                "is_placeholder",
                "plan_id",
                "design_id",
                "start_at",
                "start_at_int",
                "end_at",
                "end_at_int",
                "timezone",
                "short_url",
                "creator_id",
                "qr_url",
                "polling_delay",
                "content_channels",
                "permissions"
        };

        // this indices respect the PROJECTION above
        int EVENT_ID = 1;
        int EVENT_OPT_IN_TOKEN = 2;
        int EVENT_TITLE = 3;
        int EVENT_DESCRIPTION = 4;
        int EVENT_ORIGINAL_PHOTO_URL= 5;
        int EVENT_IS_PLACEHOLDER = 6;
        int EVENT_PLAN_ID = 7;
        int EVENT_DESIGN_ID = 8;
        int EVENT_START_DATE = 9;
        int EVENT_START_DATE_INT = 10;
        int EVENT_END_DATE = 11;
        int EVENT_END_DATE_INT = 12;
        int EVENT_TIMEZONE = 13;
        int EVENT_SHORT_URL = 14;
        int EVENT_CREATOR_ID = 15;
        int EVENT_QR_URL = 16;
        int EVENT_POLLING_DELAY =17;
        int EVENT_CONTENT_CHANNELS = 18;
        int EVENT_PERMISSIONS = 19;
	}
	
}
