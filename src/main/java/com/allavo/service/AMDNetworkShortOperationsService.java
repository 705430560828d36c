/*
 * Runs short network jobs for the app: it uploads a pending user item (status, comment, like,
 * delete or report, announcement), or it fetches updates after a push message arrives. The static
 * starters put the item or push and its event id into an intent and start the service.
 * onHandleIntent then sends each intent to a handler chosen by its action. Server results are
 * merged into local data through the event-log data handler that AMDEventLogFactory returns for
 * type 0, always in NEW_UPDATES mode. Upload outcomes reach the UI through
 * AMDSendUserCreateItemBroadcast. Comment and like pushes also raise a notification that shows the
 * affected photo.
 */
package com.allavo.service;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.event.AMDEventItem;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.model.pending.AMDAbstractPendingItemHelper;
import com.allavo.model.pending.AMDBasePendingItemHandler;
import com.allavo.model.pending.AMDContentPendingItem;
import com.allavo.model.pending.AMDHelperFactory;
import com.allavo.model.pending.AMDPendingAnnouncementItem;
import com.allavo.model.pending.AMDPendingCommentItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingLikeItem;
import com.allavo.model.pending.AMDPendingStatusItem;
import com.allavo.model.photo.AMDPhotoHelper;
import com.allavo.model.photo.AMDPhotoItem;
import com.allavo.receivers.push.AMDAnnouncementTypeData;
import com.allavo.receivers.push.AMDBasePush;
import com.allavo.receivers.push.AMDPushAnnouncement;
import com.allavo.server.endpoints.listeners.AMDObjectNotifier;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.server.model.eventlog.AMDCommentRestEntity;
import com.allavo.server.model.eventlog.AMDLikeRestEntity;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEntityUpdates;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.server.sync.network.AMDBaseEntityNetworkHandler;
import com.allavo.server.sync.network.AMDErrorForBroadcast;
import com.allavo.server.sync.network.AMDLikeNetworkHandler;
import com.allavo.server.sync.network.AMDNetworkHandlerFactory;
import com.allavo.server.sync.network.broadcasts.AMDSendUserCreateItemBroadcast;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class AMDNetworkShortOperationsService extends AMDEventContainingIntentService {
    /**
     * Tag used for every debug and exception log written by this service.
     */
    public static final String TAG = "AMDUploadItemService";

    public static final String ACTION_UPLOAD_ITEM = "action_upload_item";
    public static final String ACTION_GET_ITEM_UPDATES = "action_get_item_updates";

    /**
     * Intent extra flag set by startActionUploadEntity. When it is true, the item's pending data
     * has already been stored, and the handler checks that the stored row still exists before
     * uploading.
     */
    private static final String IS_CREATION_NEEDED = "is_creation_needed";
    public static final String ENTITY = "entity";


    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     * The string is passed to the base class as the service name.
     */
    public AMDNetworkShortOperationsService() {
        super("AMDNetworkOperationsService");
    }

    public AMDNetworkShortOperationsService(String networkTag) {
        super(networkTag);
    }

    /**
     * Queues one pending item for upload. With insert true, the item's pending data is stored
     * before the service is started, so the stored row exists by the time handleUploadItemAction
     * looks it up by event id and item id. With insert false, the item is uploaded straight from
     * the intent.
     */
    public static void startActionUploadEntity(AMDContentPendingItem entity, boolean insert) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkShortOperationsService.class);
        intent.setAction(ACTION_UPLOAD_ITEM);
        setIntentEventId(entity.getEventId(), intent);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(IS_CREATION_NEEDED, insert);
        if (insert) {
            AMDBasePendingItemHandler itemHandler = AMDHandlerFactory.getPendingHandlerForType(entity);
            itemHandler.addPendingItemData(entity);
        }
        AMDApplication.mApplicationContext.startService(intent);

    }

    /**
     * Queues a fetch driven by a push message. The whole push object travels in the intent under
     * "BROADCAST_DATA", and its event id is attached so getEventId() works while the intent is
     * handled.
     */
    public static void startActionGetItemUpdates(Context context, AMDBasePush baseReceiver) {
        Intent intent = new Intent(context, AMDNetworkShortOperationsService.class);
        intent.setAction(ACTION_GET_ITEM_UPDATES);
        intent.putExtra("BROADCAST_DATA", baseReceiver);
        setIntentEventId(baseReceiver.getEventId(), intent);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base class handles the intent first, because later steps such as the pending-row
        // lookup and the notification extras depend on getEventId().
        super.onHandleIntent(intent);
        Bundle extras = intent.getExtras();
        final String action = intent.getAction();
        // Both starters always set an action. An intent with any other action is ignored.
        switch (action) {
            case ACTION_UPLOAD_ITEM: {
                handleUploadItemAction(extras);
                break;
            }
            case ACTION_GET_ITEM_UPDATES: {
                handleGetItemUpdatesAction(extras);
                break;
            }
        }
    }


    private void handleUploadItemAction(Bundle extras) {
        AMDContentPendingItem contentItem = extras.getParcelable(ENTITY);
        // dbItem serves only as an existence check; the upload itself always uses the copy from
        // the intent. When creation was not requested, dbItem is simply the intent copy, so the
        // check fails only if the extra is missing.
        AMDContentPendingItem dbItem = contentItem;
        /*
        * extracting item from db
        * */
        if (extras.getBoolean(IS_CREATION_NEEDED)) {
            AMDAbstractPendingItemHelper helper = AMDHelperFactory.getHelperForType(contentItem);
            dbItem = helper.getPendingItem(getEventId(), contentItem.getId());
        }

        // If the stored pending row is gone by the time the intent runs, for example because it
        // was removed after queuing, nothing is uploaded.
        if (dbItem != null) {

            // Chooses the upload routine by the item's concrete class. An item of any other class
            // is skipped without a log entry.
            if (contentItem instanceof AMDPendingStatusItem) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading status start");
                handleActionUploadStatusWrapper((AMDPendingStatusItem) contentItem);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading status done");
            } else if (contentItem instanceof AMDPendingCommentItem) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading comment start");
                handleActionUploadCommentWrapper((AMDPendingCommentItem) contentItem);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading comment done");
            } else if (contentItem instanceof AMDPendingLikeItem) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading like start");

                handleActionUploadLikeWrapper((AMDPendingLikeItem) contentItem);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading like done");
            } else if (contentItem instanceof AMDPendingDeleteItem) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "delete item start");
                handleActionUploadDeleteWrapper((AMDPendingDeleteItem) contentItem);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "delete item done");
            } else if (contentItem instanceof AMDPendingAnnouncementItem) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "sending broadcast start");
                handleActionSendAnnouncementWrapper((AMDPendingAnnouncementItem) contentItem);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "sending broadcast done");
            }
        }
    }

    private void handleGetItemUpdatesAction(Bundle extras) {
        AMDBasePush baseReceiver = extras.getParcelable("BROADCAST_DATA");
        // A missing push extra ends the job quietly.
        if (baseReceiver == null)
            return;

        String type = baseReceiver.getType();

        AMDNetworkResult<?, String> networkResult;

        // Every merge in this service goes through the same type-0 event-log handler, and each
        // call passes NEW_UPDATES with true.
        AMDBaseEventLogDataHandler aldh = AMDEventLogFactory.getInstance().getHandlerForType(0);

        switch (type) {
            case "comment":
                AMDBaseEntityNetworkHandler cnh
                        = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType(type);
                // Comments and likes are fetched from the server using the push's content values
                // as the query. The result is cast to a map from entity id to rest entity, so the
                // handler's getItems must return that shape for the type asked for.
                networkResult = cnh.getItems(baseReceiver.getContentValues());

                AMDEntityUpdates.Builder entityUpdatesBuilder = new AMDEntityUpdates.Builder();
                entityUpdatesBuilder.setCommentsMap((HashMap<String, AMDCommentRestEntity>)
                        networkResult.getResult());
                aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(),
                        0);
                // Only comment and like updates raise a notification, and only after the fetched
                // items have been merged.
                raiseEntityNotification(baseReceiver.getContentValues());

                break;
            case "like":
                AMDBaseEntityNetworkHandler lnh
                        = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType(type);
                networkResult = lnh.getItems(baseReceiver.getContentValues());
                entityUpdatesBuilder = new AMDEntityUpdates.Builder();
                entityUpdatesBuilder.setLikesMap((HashMap<String, AMDLikeRestEntity>) networkResult.getResult());
                aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(),
                        0);
                raiseEntityNotification(baseReceiver.getContentValues());

                break;
            // Announcements need no network call: the push already carries id, content, event and
            // creator. A one-entry map keyed by the announcement id is built from it. The push's
            // own timestamp is used, and no notification is raised.
            case "announcement":

                entityUpdatesBuilder = new AMDEntityUpdates.Builder();
                AMDAnnouncementTypeData typeData = ((AMDPushAnnouncement) baseReceiver).getTypeData();
                HashMap<String, AMDAnnouncementRestEntity> restEntityHashMap = new HashMap<>();
                AMDAnnouncementRestEntity entity = new AMDAnnouncementRestEntity(typeData.getId(),
                        baseReceiver.getTimestamp(),
                        typeData.getContent(),
                        typeData.getEventId(),
                        typeData.getCreatorId(), 0);
                restEntityHashMap.put(typeData.getId(), entity);
                entityUpdatesBuilder.setAnnouncementsMap(restEntityHashMap);
                aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(),
                        0);


                break;
        }

    }

    /**
     * Raises a notification for a comment or like push, using the content-value keys "eid",
     * "effected_id", "subject_type", the notification-type key and "alert". It does nothing when
     * the event is not stored locally.
     */
    private void raiseEntityNotification(ContentValues contentValues) {
        /*
        * build a broadcast intent for when the notification is opened,
        * wrap it in a pending intent and raise a notification
        * with the photo as large icon
        * */
        AMDEventItem event = AMDEventHelper.getEventById(contentValues.getAsString("eid"));
        if (event != null) {
            AMDPhotoHelper photoHelper = new AMDPhotoHelper();
            String effectedId = contentValues.getAsString("effected_id");
            AMDPhotoItem photoItem = photoHelper.getPhotoById(effectedId);
            // The affected photo is not stored locally, so no notification is shown. The newest
            // and earliest event-log entities are logged instead, and then every local photo, so
            // the gap can be traced.
            if (photoItem == null) {
                List<AMDPhotoItem> photoItems = new AMDPhotoHelper().getPhotos();
                String eventId = event.id;
                String newestEnt = AMDBaseEventLogDataHandler.getNewestEventLogEntity(eventId, null);
                String earliestEnt = AMDBaseEventLogDataHandler.getEarliestEventLogEntity(eventId, null);
                Manager.logPreException("bug_missing_photo", TAG, "raiseEntityNotification(ContentValues contentValues)", String.format("newest ent is %s earliest ent is %s", newestEnt, earliestEnt));
                sendAllLogsToServer(effectedId, photoItems);
            } else {
                Intent notificationIntent = new Intent("com.allavo.action.NOTIFICATION_OPENED");
                // The event id comes from the intent being handled, not from the "eid" value used
                // to look up the event above.
                notificationIntent.putExtra("event_id", getEventId());
                notificationIntent.putExtra("com.appmydaydata.ENTITY_TYPE", contentValues.getAsString("subject_type"));
                notificationIntent.putExtra("com.allavo.data.NOTIFICATION_TYPE", contentValues.getAsString("com.allavo.data.NOTIFICATION_TYPE"));
                notificationIntent.putExtra("effected_id", contentValues.getAsString("effected_id"));


                // Each notification gets a fresh request code from the notification builder.
                // Otherwise PendingIntents with equal intents would be shared, and
                // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AMDApplication.mApplicationContext,
                        AMDApplication.getNotificationBuilder().getNextId(), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String photoUrl;
                // The thumbnail is preferred as the large icon. The feed URL is used only when no
                // thumbnail is stored.
                if (photoItem.getThumbnail() != null)
                    photoUrl = photoItem.getThumbnail();
                else
                    photoUrl = photoItem.getFeedUrl();
                // loadImageSync blocks the calling thread until the image is loaded, and it can
                // return null when loading fails.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(photoUrl);

                AMDObjectNotifier not = new AMDObjectNotifier(-1);
                not.getBuilder().setLargeIcon(bitmap)
                        .setContentTitle(event.title)
                        .setContentText(contentValues.getAsString("alert"))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
                // Any failure while raising the notification is caught and logged together with
                // whether the bitmap was null. The photo id is added only when a bitmap was
                // loaded.
                try {
                    not.raiseNotification();
                } catch (Exception e) {
                    String msg = "bitmap is null? = " + (bitmap == null ? "t" : "f\nitem id is=" + photoItem.getId());
                    Manager.logException("bug_missing_photo", msg);
                }
            }
        }
    }

    /**
     * Writes one pre-exception log line per local photo, then a single exception that names the
     * missing id. All of it is grouped under "bug_missing_photo".
     */
    private static void sendAllLogsToServer(String effectedId, List<AMDPhotoItem> photoItems) {
        for (AMDPhotoItem item : photoItems) {
            Manager.logPreException("bug_missing_photo", TAG, "sendAllLogsToServer(String effectedId, List<AMDPhotoItem> photoItems)", item.toString());
        }
        Manager.logException("bug_missing_photo", "photo not found " + effectedId);
    }


    private void handleActionUploadStatusWrapper(AMDPendingStatusItem status) {

        AMDBaseEntityNetworkHandler baseEntityNetworkHandler = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType("status");
        // PENDING marks an item from an earlier attempt that is being uploaded again. Only in that
        // case is a success broadcast sent, so the UI can update the retried entry.
        boolean retring = status.getUploadStatus().equals(AMDUploadStateEnum.PENDING);
        AMDNetworkResult<AMDStatusRestEntity, AMDErrorForBroadcast> retVal = baseEntityNetworkHandler.createItem(status);
        AMDSendUserCreateItemBroadcast sendUserCreateItemBroadcast = new AMDSendUserCreateItemBroadcast(getApplicationContext());
        String text = null;
        int state;


        HashMap<String, AMDStatusRestEntity> result = new HashMap<>();
        if (retVal.isSuccess()) {
            result.put(retVal.getResult().getId(), retVal.getResult());
            // State 3 is the success value passed to the create-item broadcast. The announcement
            // and comment paths pass the same value on success.
            state = 3;
            if (retring)
                sendUserCreateItemBroadcast.sendCreateItemBroadcast(status.getText(), status.getNotificationId(), state, AMDEntityTypeEnum.STATUS, true);
        } else {
            // On failure a broadcast is always sent. It carries the server's text when there is
            // one and the status's own text otherwise, plus the reaction type from the error as
            // the state.
            text = retVal.getText();
            if (text == null)
                text = status.getText();
            state = retVal.getError().getReactionType();
            sendUserCreateItemBroadcast.sendCreateItemBroadcast(text, status.getNotificationId(), state, AMDEntityTypeEnum.STATUS, false);
        }

        AMDBaseEventLogDataHandler aldh = AMDEventLogFactory.getInstance().getHandlerForType(0);
        AMDEntityUpdates.Builder entityUpdatesBuilder = new AMDEntityUpdates.Builder();
        entityUpdatesBuilder.setStatusesMap(result);
        // The merge runs even after a failure. In that case the map is empty and the count is 0; a
        // successful upload passes one entry and a count of 1.
        aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(), result.size());


    }


    /**
     * Sends an announcement and always broadcasts the outcome with the server's text: state 3 with
     * true on success, and state 0 with false otherwise. No local merge is done here.
     */
    private void handleActionSendAnnouncementWrapper(AMDPendingAnnouncementItem item) {
        AMDBaseEntityNetworkHandler announcementNetworkHandler =
                AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType("announcement");

        AMDNetworkResult<AMDAnnouncementRestEntity, AMDErrorForBroadcast> retVal = announcementNetworkHandler.createItem(item);

        AMDSendUserCreateItemBroadcast sendUserCreateItemBroadcast = new AMDSendUserCreateItemBroadcast(getApplicationContext());
        sendUserCreateItemBroadcast.sendCreateItemBroadcast(retVal.getText(), item.getNotificationId(), retVal.isSuccess() ?
                        3 : 0,
                AMDEntityTypeEnum.ANNOUNCEMENT, retVal.isSuccess());

    }

    /**
     * Uploads a comment. The local data is updated only after the server accepts it, by merging a
     * one-entry map keyed by the server's comment id.
     */
    private void handleActionUploadCommentWrapper(AMDPendingCommentItem item) {
        AMDBaseEntityNetworkHandler commentNetworkHandler = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType("comment");
        boolean retrying = item.getUploadStatus().equals(AMDUploadStateEnum.PENDING);

        AMDSendUserCreateItemBroadcast sendUserCreateItemBroadcast = new AMDSendUserCreateItemBroadcast(getApplicationContext());
        AMDNetworkResult<AMDCommentRestEntity, AMDErrorForBroadcast> retVal = commentNetworkHandler.createItem(item);
        if (retVal.isSuccess()) {
            HashMap<String, AMDCommentRestEntity> result = new HashMap<>();
            result.put(retVal.getResult().getId(), retVal.getResult());
            AMDBaseEventLogDataHandler aldh = AMDEventLogFactory.getInstance().getHandlerForType(0);
            AMDEntityUpdates.Builder entityUpdatesBuilder = new AMDEntityUpdates.Builder();
            entityUpdatesBuilder.setCommentsMap(result);
            aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(), 0);
            /*
             * retrying - this is a case when we try to reupload.
             * we need to send a global broadcast - so the fragment can update the view
             * */
            if (retrying)
                sendUserCreateItemBroadcast.sendCreateItemBroadcast(item.getText(), item.getNotificationId(), 3, AMDEntityTypeEnum.COMMENT, true);
        } else {
            // On failure the broadcast always carries the comment's text, the error's reaction
            // type and false, whether or not this was a retry.
            sendUserCreateItemBroadcast.sendCreateItemBroadcast(item.getText(), item.getNotificationId(), retVal.getError().getReactionType(), AMDEntityTypeEnum.COMMENT, false);

        }

    }

    /**
     * Uploads a like in two stages. On a first attempt (DEFAULT state), a locally built like is
     * merged before the network call so it appears right away. After a successful upload, that
     * local like is built and merged again. On failure nothing further happens here, and no
     * broadcast is sent.
     */
    private void handleActionUploadLikeWrapper(AMDPendingLikeItem like) {
        AMDBaseEntityNetworkHandler likeNetworkHandler = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType("like");
        AMDBaseEventLogDataHandler aldh = AMDEventLogFactory.getInstance().getHandlerForType(0);
        // One builder serves both merges; the second setLikesMap call replaces the map before
        // build is called again.
        AMDEntityUpdates.Builder entityUpdatesBuilder = new AMDEntityUpdates.Builder();
        if (like.getUploadStatus().equals(AMDUploadStateEnum.DEFAULT)) {

            HashMap<String, AMDLikeRestEntity> map = handleActionUploadDemiLike(like);
            entityUpdatesBuilder.setLikesMap(map);
            aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(), 0);
        }

        AMDNetworkResult<AMDLikeRestEntity, AMDErrorForBroadcast> retVal = likeNetworkHandler.createItem(like);
        if (retVal.isSuccess()) {
            HashMap<String, AMDLikeRestEntity> result = handleActionUploadDemiLike(like);
            entityUpdatesBuilder.setLikesMap(result);
            aldh.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesBuilder.build(), 0);
        }
    }

    /**
     * Builds a one-entry map holding the like handler's local result for this like, keyed by that
     * result's id. The cast assumes the factory returns an AMDLikeNetworkHandler for "like".
     */
    private HashMap<String, AMDLikeRestEntity> handleActionUploadDemiLike(AMDPendingLikeItem like) {
        HashMap<String, AMDLikeRestEntity> retVal = new HashMap<>();
        AMDLikeNetworkHandler handler = (AMDLikeNetworkHandler) AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType("like");
        AMDLikeRestEntity ent = handler.getDummyResult(like);
        retVal.put(ent.getId(), ent);
        return retVal;
    }

    /**
     * Deletes or reports an entity on the server, using the handler for the entity's own type
     * string. Unknown types get no handler and are skipped. Only the exact action "report"
     * reports; any other action deletes. The result is not checked, and no local update is made
     * here.
     */
    private void handleActionUploadDeleteWrapper(AMDPendingDeleteItem item) {
        String type = item.getEntityType();
        AMDBaseEntityNetworkHandler handler = AMDNetworkHandlerFactory.getBaseEntityNetworkHandlerForType(type);
        if (handler != null) {
            if (item.getEntityAction().equals("report"))
                handler.reportItem(item);
            else
                handler.deleteItem(item);
        }
    }

}
