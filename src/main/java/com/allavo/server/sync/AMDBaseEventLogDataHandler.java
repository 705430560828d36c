/*
 * Writes a fetched event log into local storage through a content provider and then signals
 * observers to refresh. applyEventLogData runs the subclass hooks and turns the response
 * dictionary into an AMDEntityUpdates. The subclass then fills one batch of operations through
 * updateEntities, the batch is applied, and change URIs are notified unless networking still has a
 * queued request. Static helpers keep the newest and earliest log markers in the default shared
 * preferences, under keys built from apmId and an optional suffix. Subclasses supply the feed
 * path, the delete operations and the entity updates.
 */
package com.allavo.server.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDDictionaryRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogContainerRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogRestEntity;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base abstract class which handles the event log data and re-inform the platform.
 */
public abstract class AMDBaseEventLogDataHandler {

    /**
     * Data keys offered to subclasses; nothing in this class reads them.
     */
    protected static final String DATA_KEY_COMMENT = "comment";
    protected static final String DATA_KEY_LIKE = "like";
    protected static final String DATA_KEY_USER = "user";
    protected static final String DATA_KEY_EVENT = "event";
    protected static final String DATA_KEY_ANNOUNCEMENT = "announcements";

    /**
     * Preference key stems; getSuffixParams puts the apmId in front of them and appends any
     * suffix.
     */
    private static final String SP_KEY_DATA_NEWEST_ENT = "newest_ent";
    private static final String SP_KEY_DATA_EARLIEST_ENT = "earliest_ent";

    public static final String NO_MORE_ITEMS = "no_more_items";

        // Default time-stamp as defined in RFC 2822
    private static final String DEFAULT_TIMESTAMP = "Sat, 1 Jan 2000 00:00:00 GMT";
    private static final String TAG = AMDLogger.makeLogTag(AMDBaseEventLogDataHandler.class);
    /**
     * Paths notified, in this order, before the subclass feed path whenever notifyChangeForUris
     * finds no pending network request.
     */
    public static final String[] BASE_TICKLES = {
            "single_photo",
            "announcements"};

    /**
     * Number passed to innerAddItems as the count of new items. applyEventLogData resets it to 0
     * and nothing in this class raises it, so it stays 0 unless a subclass changes it in
     * softProcessEventLogItems.
     */
    int newlyInsertedItems;

    /**
     * Get the newest entity retrieved from the backend.
     * @param suffix - suffix for the key
     * @return the stored value, or null if none.
     */
    public static String getNewestEventLogEntity(String apmId, String suffix) {

        // Key parts go in a fixed order, stem first and then suffix, so the reader and the writer
        // must pass the same apmId and suffix to reach the same entry.
        List<String> list = new ArrayList<>();
        list.add(SP_KEY_DATA_NEWEST_ENT);
        if(suffix != null) {
            list.add(suffix);
        }
        return PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext)
                .getString(getSuffixParams(apmId, list), null);
    }

    /**
     * Set the given entity to the store.
     * @param suffix - suffix for the key
     * @param newestTimeStamp - value to store.
     */
    public static void setNewestEventLogEntity(String apmId, String suffix, String newestTimeStamp) {
        List<String> list = new ArrayList<>();
        list.add(SP_KEY_DATA_NEWEST_ENT);
        if(suffix != null) {
            list.add(suffix);
        }
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // an immediate get returns the new value.
        PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext)
                .edit()
                .putString(getSuffixParams(apmId, list), newestTimeStamp)
                .apply();
    }

    /**
     * Get the earliest entity retrieved from the backend.
     * @param suffix - suffix for the key
     * @return the stored value, or null if none.
     */
    public static String getEarliestEventLogEntity(String apmId, String suffix) {
        // Mirrors getNewestEventLogEntity with the earliest stem, and returns null if the key was
        // never set.
        List<String>list = new ArrayList<>();
        list.add(SP_KEY_DATA_EARLIEST_ENT);
        if(suffix != null) {
            list.add(suffix);
        }
        return PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext)
                .getString(getSuffixParams(apmId, list), null);
    }

    /**
     * Set the given entity to the store.
     * @param suffix - suffix for the key
     * @param earliestTimeStamp - value to store.
     */
    public static void setEarliestEventLogEntity(String apmId, String suffix, String earliestTimeStamp) {
        List<String>list = new ArrayList<>();
        list.add(SP_KEY_DATA_EARLIEST_ENT);
        if(suffix != null) {
            list.add(suffix);
        }
        // Same asynchronous write as setNewestEventLogEntity, under the earliest stem.
        PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext)
                .edit()
                .putString(getSuffixParams(apmId, list), earliestTimeStamp)
                .apply();
    }

    /**
     * Joins apmId and each element with underscores: apmId "42" with ["newest_ent", "feed"] gives
     * "42_newest_ent_feed", and with a null suffix only "42_newest_ent". A null apmId is appended
     * as the text "null".
     */
    protected static String getSuffixParams(String apmId, List<String> suffix) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(apmId);
        for (String elem : suffix) {
            strBuilder.append("_").append(elem);
        }
        return strBuilder.toString();
    }

    /**
     * Apply the event log data and alter the relevant storages (internal, external).
     * @param eventLog - containing event log data.
     * @param apmId - type passed on when notifying about updates.
     * @param doNotify - if true, will re-inform the application.
     */
    public void applyEventLogData(AMDEventLogContainerRestEntity eventLog,
            String apmId, boolean doNotify, boolean bruteInform) {
        // Requires an embedded body; when the item list is null, nothing at all happens.
        List<AMDEventLogRestEntity> eventLogItems = eventLog.getEventLogEntities();
        if (eventLogItems != null) {
            // An empty log changes no data, so at most the feed URI is notified, and only when
            // bruteInform is set and no network request is pending.
            if (eventLogItems.size() == 0) {
                AMDNetworking networking = AMDNetworking.getInstance();
                if (networking.peek() == null) {
                    if (bruteInform) {
                        ContentResolver contentResolver =
                                AMDApplication.mApplicationContext.getContentResolver();
                        contentResolver.notifyChange(AMDContract.BASE_CONTENT_URI.buildUpon()
                                .appendPath(getFeedPath()).build(), null);
                    }
                }

            } else {
                AMDDictionaryRestEntity dictionaryRestEntity = eventLog.getDictionary();
                // Reset before each non-empty run so that a count from an earlier call is not
                // reported again.
                newlyInsertedItems = 0;

                ArrayList<ContentProviderOperation> batch = new ArrayList();
                // The hook runs before the updates are built, so a subclass sees the raw log items
                // and the dictionary first.
                softProcessEventLogItems(eventLogItems, dictionaryRestEntity);           // If there is something to implement when different types of event logs.

                AMDEntityUpdates.Builder allUpdatesBuilder = new AMDEntityUpdates.Builder();
                // Without a dictionary the builder is built with no maps set, yet the batch is
                // still applied and notification can still follow.
                if (dictionaryRestEntity != null) {
                    allUpdatesBuilder
                        .setPhotosMap(dictionaryRestEntity.getPhoto())
                        .setStatusesMap(dictionaryRestEntity.getStatus())
                        .setCommentsMap(dictionaryRestEntity.getComment())
                        .setLikesMap(dictionaryRestEntity.getLike())
                        .setUsersMap(dictionaryRestEntity.getUser())
                        .setEventsMap(dictionaryRestEntity.getEvent())
                        .setAnnouncementsMap(dictionaryRestEntity.getAnnouncement());
                }
                // doNotify is passed through unchanged; bruteInform only matters on the empty-log
                // path above.
                innerAddItems(apmId, doNotify, allUpdatesBuilder.build(), newlyInsertedItems, batch);
            }
        }
    }

    /**
     * No-op by default; called once for each non-empty log with the full item list and the
     * possibly null dictionary.
     */
    protected void softProcessEventLogItems(List<AMDEventLogRestEntity> eventLogItems,
            AMDDictionaryRestEntity dictionaryRestEntity) {
        // If there is something to implement when different types of event logs.
    }

    /**
     * Wrapper for #innerAddItems -> Calling this function applies the given updates
     *  with a new batch.
     */
    public void applyItemsWrapper(String apmId, boolean doNotify
            , AMDEntityUpdates allUpdates, int eventLogItemsCount) {
        // A fresh batch for each call keeps the operations of separate updates apart; the count is
        // forwarded as given for notification.
        ArrayList<ContentProviderOperation> batch = new ArrayList();
        innerAddItems(apmId, doNotify, allUpdates, eventLogItemsCount, batch);
    }

    private void innerAddItems(String apmId, boolean doNotify
            , AMDEntityUpdates allUpdates, int eventLogItemsCount
            , ArrayList<ContentProviderOperation> batch) {
        // The hook runs before updateEntities, so any change it makes to the updates is what gets
        // written.
        tempOperateLogic(allUpdates);
        updateEntities(allUpdates, batch);

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Applying " + batch.size()
                + " content provider operations.");
        try {
            int operationsCount = batch.size();
            // An empty batch skips the provider call but still logs success and goes on to
            // notification.
            if (operationsCount > 0) {
                AMDApplication.mApplicationContext.getContentResolver()
                        .applyBatch("com.allavo", batch);
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Successfully applied " + operationsCount
                    + " content provider operations.");

        } catch (RemoteException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG,
                    "RemoteException while applying content provider operations.");
            // Both failure types are rethrown as unchecked exceptions, so no notification happens
            // for a batch that failed.
            throw new RuntimeException("Error executing content provider batch operation", ex);
        } catch (OperationApplicationException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG, "OperationApplicationException while applying "
                    + "content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        }
        // The flag is always true, so notifying depends on doNotify alone.
        boolean changesFlag = true;         // In case of adding comments or likes or else.

        if (doNotify && changesFlag) {
            notifyChangeForUris(apmId, allUpdates, eventLogItemsCount);
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Done applying event log data.");
    }

    /**
     * No-op by default; it receives the updates before they are turned into operations.
     */
    protected void tempOperateLogic(AMDEntityUpdates dictionaryRestEntity) {
        // If there is something to implement when different types of event logs.
    }

    /**
     * Notify all the relevant change URIs that have changed their data.
     */
    private void notifyChangeForUris(String eventId,
        AMDEntityUpdates allUpdates,
        int eventLogItemsCount) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Notifying changes on all event log paths on Content Resolver.");

        ContentResolver contentResolver = AMDApplication.mApplicationContext.getContentResolver();
        AMDEventLogManager eventLogManager = AMDEventLogManager.getInstance();

        // The count is stored only while updates are allowed. When they are disabled, this one
        // count is dropped and updates are switched back on, so the next call is counted again.
        if (eventLogItemsCount > 0) {
            if (AMDEventManager.isUpdatesAllowed()) {
                eventLogManager.setNumberOfUpdates(eventId, eventLogItemsCount);
            }
        }
        if (!AMDEventManager.isUpdatesAllowed()){
            AMDEventManager.setIsUpdatesAllowed(true);
        }

        AMDNetworking networking = AMDNetworking.getInstance();

        // When a request is still queued, every URI notification below is skipped, though the
        // update count above has already been recorded.
        if (networking.peek() == null) {
            for (String feedPath : BASE_TICKLES) {
                contentResolver.notifyChange(
                        AMDContract.BASE_CONTENT_URI.buildUpon()
                                .appendPath(feedPath).build()
                        , null);
            }
            // Order is the base tickles, then the subclass feed path, then the item paths below
            // for each entity kind present. For example, with comments but no likes or events,
            // four URIs are notified: the two tickles, the feed and comments_of_item.
            contentResolver.notifyChange(
                    AMDContract.BASE_CONTENT_URI.buildUpon()
                            .appendPath(getFeedPath()).build()
                    , null);

            if (allUpdates.getComments().size() > 0) {
                contentResolver.notifyChange(
                        AMDContract.BASE_CONTENT_URI.buildUpon()
                                .appendPath("comments_of_item")
                                .build()
                        , null);
            }

            if (allUpdates.getLikes().size() > 0) {
                contentResolver.notifyChange(
                        AMDContract.BASE_CONTENT_URI.buildUpon()
                                .appendPath("likes_of_item")
                                .build()
                        , null);
            }

            if (allUpdates.getEvents().size() > 0) {
                contentResolver.notifyChange(
                        AMDContract.BASE_CONTENT_URI.buildUpon()
                                .appendPath("events")
                                .build()
                        , null);
            }
        }
    }

    /**
     * Path segment appended to BASE_CONTENT_URI for this handler's feed; it must not be null.
     */
    @NonNull
    public abstract String getFeedPath();

    /**
     * Subclasses add the delete operations for the given id and suffix to the batch, and
     * clearEventItems applies them.
     */
    protected abstract void deleteEventItems(String apmId,
            String suffix, ArrayList<ContentProviderOperation> batch);

    /**
     * Clear all the event's items that stored in the internal storage.
     */
    public void clearEventItems(String eventId, String suffix) {
        // Same apply-and-rethrow pattern as innerAddItems, but no hooks run and no URIs are
        // notified afterwards.
        ArrayList<ContentProviderOperation> batch = new ArrayList();
        deleteEventItems(eventId, suffix, batch);
        try {
            int operationsCount = batch.size();
            if (operationsCount > 0) {
                AMDApplication.mApplicationContext.getContentResolver()
                        .applyBatch("com.allavo", batch);
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Successfully applied " + operationsCount
                    + " content provider operations.");

        } catch (RemoteException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG,
                    "RemoteException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        } catch (OperationApplicationException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG, "OperationApplicationException while applying "
                    + "content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        }
    }

    /**
     * Update all relevant entities on external storages
     * (e.g. Content Provider). Entities are collected from the "dictionary" JSON response.
     */
    protected abstract void updateEntities(AMDEntityUpdates entitiesUpdates
            , ArrayList<ContentProviderOperation> batch);
}
