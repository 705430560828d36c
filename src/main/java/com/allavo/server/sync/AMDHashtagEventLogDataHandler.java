/*
 * Turns hashtag feed sync data into content provider operations and keeps the hashtag sync
 * position in shared preferences. The base class drives the sync and calls deleteEventItems and
 * updateEntities with a shared operation list. This class fills that list for photo and status
 * hashtag links and for the comments, likes and users they carry. The static helpers read and
 * write the newest hashtag param under one preferences key. clearHashtagTables wipes both hashtag
 * tables and resets the event log markers, falling back to that stored param when none is given.
 */
package com.allavo.server.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.model.handlers.AMDBaseEventLogHandler;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.provider.AMDContract;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;

public class AMDHashtagEventLogDataHandler extends AMDBaseEventLogDataHandler {


    private static final String TAG = AMDLogger.makeLogTag(AMDHashtagEventLogDataHandler.class);


    /**
     * Type-specific keys
     */
    protected static final String DATA_KEY_HASHTAG_PHOTO = "hashtag_photo";
    /**
     * Within this class, this key and the one above appear only in debug log text.
     */
    protected static final String DATA_KEY_HASHTAG_STATUS = "hashtag_status";

    /**
     * Default shared preferences key holding the newest hashtag param, used by the getter, the
     * setter and the fallback in clearHashtagTables.
     */
    private static final String SP_KEY_DATA_NEWEST_HASHTAG_PARAM = "newest_hashtag_param";


    private AMDHashtagEventLogDataHandler() {
    }

    protected static synchronized AMDHashtagEventLogDataHandler getNewInstance() {
        return new AMDHashtagEventLogDataHandler();
    }

    @Override
    @NonNull
    public String getFeedPath() {
        return "hashtag_feed";
    }

    @Override
    protected void deleteEventItems(String currentEventId, String currentNetworkParam,
                                    ArrayList<ContentProviderOperation> ops) {

        // Adds exactly two deletion operations, photo hashtags first and then status hashtags,
        // both scoped to the same event id and network param; nothing is applied here.
        AMDBaseEventLogHandler handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.PHOTO_HASHTAG);
        ops.add(handler.makeEventDeletionContentProviderOperations(currentEventId, currentNetworkParam));

        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.STATUS_HASHTAG);
        ops.add(handler.makeEventDeletionContentProviderOperations(currentEventId, currentNetworkParam));
    }

    @Override
    protected void updateEntities(AMDEntityUpdates currentEntityDictionary, ArrayList<ContentProviderOperation> ops) {

        // Hashtag relationships
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: " + DATA_KEY_HASHTAG_PHOTO);
        // Appends operations in a fixed order: photo hashtags, status hashtags, comments, likes,
        // users. Each type is skipped when its map is empty, so an update holding only users adds
        // just the user operations.
        AMDBaseEventLogHandler handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.PHOTO_HASHTAG);
        if (currentEntityDictionary.getPhotos().size() > 0) {handler.makeContentProviderOperations(ops, currentEntityDictionary.getPhotos().values());}
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + ops.size());

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: " + DATA_KEY_HASHTAG_STATUS);
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.STATUS_HASHTAG);
        if (currentEntityDictionary.getStatuses().size() > 0) {handler.makeContentProviderOperations(ops, currentEntityDictionary.getStatuses().values());}
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + ops.size());

        // Entities
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: comment");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.COMMENT);
        if (currentEntityDictionary.getComments().size() > 0) {handler.makeContentProviderOperations(ops, currentEntityDictionary.getComments().values());}
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + ops.size());

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: like");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.LIKE);
        if (currentEntityDictionary.getLikes().size() > 0) {handler.makeContentProviderOperations(ops, currentEntityDictionary.getLikes().values());}
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + ops.size());

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: user");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.USER);
        if (currentEntityDictionary.getUsers().size() > 0) {handler.makeContentProviderOperations(ops, currentEntityDictionary.getUsers().values());}
    }

    /**
     * Returns null until setNewestHashtagParam has stored a value; needs
     * AMDApplication.mApplicationContext to be set.
     */
    public static String getNewestHashtagParam() {
        final Context context = AMDApplication.mApplicationContext;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(SP_KEY_DATA_NEWEST_HASHTAG_PARAM, null);
    }

    public static void setNewestHashtagParam(final String hashtagParam) {
        final Context context = AMDApplication.mApplicationContext;

        ArrayList<String> testList = new ArrayList<>();
        testList.add(SP_KEY_DATA_NEWEST_HASHTAG_PARAM);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getNewestHashtagParam sees the new value.
        sp.edit().putString(SP_KEY_DATA_NEWEST_HASHTAG_PARAM, hashtagParam).apply();
    }

    /**
     * Example: with param null and a stored newest param, the stored one is used; if both are null
     * the rows are still deleted but the markers are left as they are.
     */
    public static void clearHashtagTables(final String eventId, String param) {
        final ContentResolver resolver = AMDApplication.mApplicationContext.getContentResolver();

        // Null selection and arguments ask the provider for all rows of each table, not only those
        // of eventId.
        resolver.delete(AMDContract.PhotoHashtags.CONTENT_URI, null, null);
        resolver.delete(AMDContract.StatusHashtags.CONTENT_URI, null, null);

        if (param == null) {
            param = getNewestHashtagParam();
        }
        if (param != null) {
            setNewestEventLogEntity(eventId, param, null);
            setEarliestEventLogEntity(eventId, param, null);
        }
    }
}
