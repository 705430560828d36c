/*
 * Handles the live feed variant of event log sync by filling in hooks of the base data handler. A
 * first pass over the event log items counts photos and statuses created by anyone other than the
 * signed-in profile, and records deleted ids per entity type. Announcements already marked read in
 * the local database are then dropped from the update set. The update step builds insert and
 * deletion operations per entity type into one batch, and it sees recorded deletions only if the
 * first pass ran earlier on the same instance. getNewInstance returns a new handler on each call,
 * so each starts with no recorded deletions.
 */
package com.allavo.server.sync;

import android.content.ContentProviderOperation;
import android.support.annotation.NonNull;
import android.util.Log;

import com.allavo.model.announcement.AMDAnnouncementHelper;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.model.handlers.AMDBaseEventLogHandler;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.server.model.AMDBaseContentEntity;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.server.model.eventlog.AMDDictionaryRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogRestEntity;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AMDFeedEventLogDataHandler extends AMDBaseEventLogDataHandler {
    private static final String TAG = AMDLogger.makeLogTag(AMDFeedEventLogDataHandler.class);

    protected static final String DATA_KEY_PHOTO = "photo";
    protected static final String DATA_KEY_STATUS = "status";

    /**
     * Maps an event log type string to the ids of its delete entries, in log order. Only the
     * photo, status, comment, like and user keys are read by updateEntities; within an instance
     * entries are never cleared.
     */
    HashMap<String,List<String>> mDeleteHandlerForKey = new HashMap<>();

    private AMDFeedEventLogDataHandler() {

    }

    /**
     * Returns a new handler on each call, so delete lists recorded during one sync do not carry
     * into another handler.
     */
    protected static synchronized AMDFeedEventLogDataHandler getNewInstance() {
        return new AMDFeedEventLogDataHandler();
    }

    /**
     * Walks the log in order for counting and delete tracking only; no database operations are
     * built here, and idx serves only the progress log.
     */
    @Override
    protected void softProcessEventLogItems(List<AMDEventLogRestEntity> eventLogList, AMDDictionaryRestEntity dictionaryRestEntity) {
        int idx = 0;
        for(AMDEventLogRestEntity eventLogItem : eventLogList) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Processing eventLog  #" + (idx + 1) + " of " + eventLogList.size());
            softProcessEventLogItem(eventLogItem, dictionaryRestEntity);
            idx++;
        }
    }

    /**
     * Only create and delete actions are acted on; others are ignored. For a create of a photo or
     * status, the item is looked up in the dictionary by its affected id and counts toward the
     * inherited newlyInsertedItems only if its creator differs from the current profile id. For
     * example, three photo creates, one of them by the user, add 2. The action and the looked-up
     * item are dereferenced without checks, so both must be present. Creates of other types are
     * not counted.
     */
    private void softProcessEventLogItem(AMDEventLogRestEntity entityHandler, AMDDictionaryRestEntity restEntity) {
        String type = entityHandler.getType();
        String action = entityHandler.getAction();
        String itemId = entityHandler.getEffectedId();
        if(action.equals("create")) {
            switch (type) {
                case DATA_KEY_PHOTO: {
                    // count photos created by other users
                    HashMap<String, AMDPhotoRestEntity> photoHashMap = restEntity.getPhoto();

                    AMDBaseContentEntity contentEntity = photoHashMap.get(itemId);

                    if (!contentEntity.getCreator().equals(AccountUtils.getAMDProfileId())) {
                        AMDLogger.LogDebug(Log.DEBUG, TAG, "adding items to newlyInsertedItems:-photo-:" + newlyInsertedItems + "" + 1);
                        newlyInsertedItems = newlyInsertedItems + 1;
                    }
                    break;
                }
                case DATA_KEY_STATUS: {
                    // count statuses created by other users
                    HashMap<String, AMDStatusRestEntity> statusHashMap = restEntity.getStatus();
                    AMDBaseContentEntity contentEntity = statusHashMap.get(itemId);
                    if (!contentEntity.getCreator().equals(AccountUtils.getAMDProfileId())) {
                        AMDLogger.LogDebug(Log.DEBUG, TAG, "adding items to newlyInsertedItems:-status-:" + newlyInsertedItems + "" + 1);
                        newlyInsertedItems = newlyInsertedItems + 1;
                    }
                }
                break;
            }
        } else if (action.equals("delete")) {
            insertToDeleteHandler(type, entityHandler.getEffectedId());
        }
    }

    /**
     * Keeps duplicates and order, so an id deleted twice in the log is passed twice to the
     * deletion handler.
     */
    private void insertToDeleteHandler(String type, String key) {
        List<String> keys = mDeleteHandlerForKey.get(type);
        if (keys == null) {
            keys = new ArrayList<>();
            mDeleteHandlerForKey.put(type,keys);
        }
        keys.add(key);
    }

    /**
     * Treats every announcement in the update as belonging to one event: the event id comes from
     * whichever entry the map iterator yields first, and only that event's local announcements are
     * checked.
     */
    @Override
    protected void tempOperateLogic(AMDEntityUpdates restEntity) {
        // check for unread announcements, and delete those that are already read
        if(!restEntity.getAnnouncements().isEmpty()) {
            // get the event_id
            String eventId = restEntity.getAnnouncements().values().iterator().next().getEventId();
            // get all app-db announcement by event_id
            AMDAnnouncementHelper announcementHelper = new AMDAnnouncementHelper();
            HashMap<String,AMDAnnouncementItem> mapOfAnnouncements = announcementHelper.getAnnouncementsByEventId(eventId);
            // check the database items:
            // if they are read, remove from restEntity hashMap
            Iterator<AMDAnnouncementRestEntity> itemIterator = restEntity.getAnnouncements().values().iterator();
            // Ids are collected first and removed afterwards, because removing from the HashMap
            // while iterating its values would make the iterator throw
            // ConcurrentModificationException.
            List<String> toRemoveIds = new ArrayList<>();
            while(itemIterator.hasNext()) {
                AMDAnnouncementRestEntity announcementRestEntityItem = itemIterator.next();
                // An announcement with no local row, or with an unread one, stays in the update
                // set.
                AMDAnnouncementItem announcementDBItem = mapOfAnnouncements.get(announcementRestEntityItem.getId());
                // if we have the item and is read, remove from restEntity
                if( announcementDBItem != null && announcementDBItem.isRead() ) {
                    toRemoveIds.add(announcementRestEntityItem.getId());
                }
            }
            for(String key : toRemoveIds) {
                // Removal goes through the map the getter returns, which is the updates object's
                // own map, so any later reader of that object, including updateEntities, sees the
                // reduced set.
                restEntity.getAnnouncements().remove(key);
            }
        }
    }

    /**
     * Appends operations in a fixed order: photos, statuses, comments, likes, announcements,
     * users, then the event. For each kind, inserts or updates come before deletions of ids
     * recorded during the soft pass, and announcements have no deletion step. Empty maps are
     * skipped, and no null check is needed because the builder fills missing maps.
     */
    @Override
    protected void updateEntities(AMDEntityUpdates dictionaryUpdates, ArrayList<ContentProviderOperation> batch) {
        AMDBaseEventLogHandler handler;
        // photos
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: photo");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.PHOTO);
        if (dictionaryUpdates.getPhotos().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getPhotos().values());
        }
        if(mDeleteHandlerForKey.containsKey(DATA_KEY_PHOTO)) {
            handler.makeDeletionContentProviderOperations(batch, mDeleteHandlerForKey.get(DATA_KEY_PHOTO));
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + batch.size());

        // statuses
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: status");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.STATUS);
        if (dictionaryUpdates.getStatuses().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getStatuses().values());
        }
        if(mDeleteHandlerForKey.containsKey(DATA_KEY_STATUS)) {
            handler.makeDeletionContentProviderOperations(batch, mDeleteHandlerForKey.get(DATA_KEY_STATUS));
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + batch.size());

        // comments
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: comment");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.COMMENT);
        if (dictionaryUpdates.getComments().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getComments().values());
        }
        if( mDeleteHandlerForKey.containsKey("comment") ) {
            handler.makeDeletionContentProviderOperations(batch, mDeleteHandlerForKey.get("comment"));
        }

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + batch.size());

        // likes
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: like");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.LIKE);
        if (dictionaryUpdates.getLikes().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getLikes().values());
        }
        if( mDeleteHandlerForKey.containsKey("like") ) {
            handler.makeDeletionContentProviderOperations(batch, mDeleteHandlerForKey.get("like"));
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + batch.size());

        // all announcements for the event
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: announcements");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.ANNOUNCEMENT);
        if(dictionaryUpdates.getAnnouncements().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getAnnouncements().values());
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Content provider operations so far: " + batch.size());

        // users
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: user");
        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.USER);
        if (dictionaryUpdates.getUsers().size() > 0) {
            handler.makeContentProviderOperations(batch, dictionaryUpdates.getUsers().values());
        }
        if( mDeleteHandlerForKey.containsKey("user") ) {
            handler.makeDeletionContentProviderOperations(batch, mDeleteHandlerForKey.get("user"));
        }

        // events
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: event");
        // Only the event the map iterator yields first is turned into operations, by an
        // AMDEventsDataHandler in update mode that appends its event and sticker pack operations
        // to this same batch without applying it.
        if(dictionaryUpdates.getEvents().values().iterator().hasNext()) {
            AMDEventsDataHandler eventsDataHandler = new AMDEventsDataHandler(true);
            eventsDataHandler.addContentProviderOperations(batch, dictionaryUpdates.getEvents().values().iterator().next());
        }

    }

    @NonNull
    @Override
    public String getFeedPath() {
        return "live_feed";
    }

    /**
     * Adds exactly two operations, one each for the photos and the statuses of the given event,
     * using the handlers' event-level deletion rather than per-id deletion.
     */
    @Override
    protected void deleteEventItems(String eventId, String eventContentId, ArrayList<ContentProviderOperation> batch) {
        // add deletion operations for the event's photos and statuses
        AMDBaseEventLogHandler handler;

        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.PHOTO);
        batch.add(handler.makeEventDeletionContentProviderOperations(eventId, eventContentId));

        handler = AMDHandlerFactory.getHandlerForType(AMDEntityTypeEnum.STATUS);
        batch.add(handler.makeEventDeletionContentProviderOperations(eventId, eventContentId));

    }
}
