/*
 * Uploads one pending photo per intent on this service's worker thread. startActionUploadItem
 * fills in a missing event id, optionally stores the item as pending, and starts the service with
 * the item as a Parcelable extra. onHandleIntent reads the item back and uploads it only if its
 * helper still returns pending data for the event and item id. A successful upload is merged into
 * the main event log and announced with a notification; a failure is broadcast with the error's
 * reaction type.
 */
package com.allavo.service;

import android.content.Intent;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.model.pending.AMDAbstractPendingItemHelper;
import com.allavo.model.pending.AMDBaseEventPendingItem;
import com.allavo.model.pending.AMDBasePendingItemHandler;
import com.allavo.model.pending.AMDContentPendingItem;
import com.allavo.model.pending.AMDHelperFactory;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.server.endpoints.listeners.AMDUploadFinishedNotifier;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEntityUpdates;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.server.sync.network.AMDBaseEntityNetworkHandler;
import com.allavo.server.sync.network.AMDErrorForBroadcast;
import com.allavo.server.sync.network.AMDNetworkHandlerFactory;
import com.allavo.server.sync.network.broadcasts.AMDSendUserCreateItemBroadcast;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AMDNetworkLongOperationsService extends AMDEventContainingIntentService {

    public static final String TAG = "AMDUploadItemService";
    public static final String PARAM_TYPE = "param_type";

    public AMDNetworkLongOperationsService() {
        super("AMDNetworkLongOperationsService");

    }

    public AMDNetworkLongOperationsService(String name) {
        super(name);

    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The superclass handling runs before getEventId() is used to look up the pending data.
        super.onHandleIntent(intent);
        // Every queued item is read back as AMDPendingPhotoItem, so only photo items can be
        // handled by this worker.
        final AMDPendingPhotoItem pendingItem
                = intent.getExtras().getParcelable(ENTITY);
        AMDAbstractPendingItemHelper pendingItemHelper = AMDHelperFactory
                .getHelperForType(pendingItem);
        // If no pending data is found for this event and item id, the intent is ignored without
        // any broadcast.
        AMDContentPendingItem pendingData = pendingItemHelper.getPendingItem(getEventId(), pendingItem.getId());
        if (pendingData != null) {
            if (pendingItem != null) {
                // The notification id is stored as a String and parsed here; it is registered with
                // the notification builder only once.
                int toInt = Integer.valueOf(pendingItem.getNotificationId());
                if (!AMDApplication.getNotificationBuilder().isInIds(toInt)) {
                    AMDApplication.getNotificationBuilder().addToIds(toInt);
                }
                handleActionUploadPhoto(pendingItem);
            }
        }
    }

    private void handleActionUploadPhoto(AMDPendingPhotoItem pendingPhotoItem) {
        AMDLogger.LogDebug(Log.DEBUG, TAG,
                "pending id is" + pendingPhotoItem.getNotificationId());
        // The network handler is chosen with the fixed type "photo", regardless of the item's own
        // type.
        AMDBaseEntityNetworkHandler networkHandler =
                AMDNetworkHandlerFactory.
                        getBaseEntityNetworkHandlerForType("photo");
        AMDNetworkResult<AMDPhotoRestEntity, AMDErrorForBroadcast> result
                = networkHandler.createItem(pendingPhotoItem);
        if (result.isSuccess()) {
            // The created photo is wrapped as a one-entry map keyed by its server id. The main-log
            // handler (type 0) then applies it as a NEW_UPDATES batch, the same path that fetched
            // entries take.
            HashMap<String, AMDPhotoRestEntity> map =
                    new HashMap<>();
            map.put(result.getResult().getId(), result.getResult());
            AMDBaseEventLogDataHandler handler
                    = (AMDEventLogFactory.getInstance())
                    .getHandlerForType(0);
            AMDEntityUpdates.Builder builder = new AMDEntityUpdates.Builder();
            builder.setPhotosMap(map);
            handler.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true,
                    builder.build(),
                    1);

            AMDLogger.LogDebug(Log.DEBUG, TAG, "time of content provider code tickled = " + System.currentTimeMillis());


            // The notifier receives both the local pending item and the server's created photo.
            AMDUploadFinishedNotifier notifier = new AMDUploadFinishedNotifier(pendingPhotoItem, result.getResult());
            notifier.raiseNotification();

            AMDLogger.LogDebug(Log.DEBUG, TAG, "time of notification raising=" + System.currentTimeMillis());

        } else {
            // The failure broadcast carries the result text, the notification id, the error's
            // reaction type and the PHOTO entity type, with success false.
            AMDSendUserCreateItemBroadcast broadCaster =
                    new AMDSendUserCreateItemBroadcast(getApplicationContext());
            broadCaster.sendCreateItemBroadcast(result.getText(),
                    pendingPhotoItem.getNotificationId(),
                    result.getError().getReactionType(),
                    AMDEntityTypeEnum.PHOTO,
                    false
            );
        }
    }

    public static void startActionUploadItem
            (AMDBaseEventPendingItem entity, boolean isCreationNeed) {
        Intent intent = new Intent(AMDApplication.mApplicationContext,
                AMDNetworkLongOperationsService.class);
        // A null event id is replaced with AMDEventManager.getLastEventId(), written back onto the
        // entity, and the problem is reported to Crashlytics. The thrown exception is caught at
        // once, so the upload still proceeds.
        String eventId = entity.getEventId();
        // a missing event id is repaired with the last event and reported
        try {
            if (eventId == null) {
                eventId = AMDEventManager.getLastEventId();
                entity.setEventId(eventId);
                throw new IllegalArgumentException("item is problematic = " + entity.toString());
            }
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        setIntentEventId(eventId, intent);
        intent.putExtra(ENTITY, entity);
        // With true, the item is handed to its pending handler before startService is called; with
        // false, nothing is stored here.
        if (isCreationNeed) {
            AMDBasePendingItemHandler pendingItemHandler =
                    AMDHandlerFactory.getPendingHandlerForType(entity);
            pendingItemHandler.addPendingItemData(entity);
        }
        AMDApplication.mApplicationContext.startService(intent);


    }


    public static final String IS_BRUTE_NOTIFY = "is_brute_notify";
    /**
     * Extra key for the Parcelable item, read back in onHandleIntent.
     */
    public static final String ENTITY = "entity";
    public static final String ACTION_UPLOAD = "upload";

}
