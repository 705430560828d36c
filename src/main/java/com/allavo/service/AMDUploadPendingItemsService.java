/*
 * Finds an event's pending uploads and hands each one to another upload service rather than
 * sending anything itself. startActionUploadPending sends an intent carrying the event id.
 * onHandleIntent acts only on the upload action, and work proceeds only when the database, a
 * network connection and an event id are all available. Status, comment, like and delete items are
 * queued first, newest first, on the short operations service. Photo items are then queued on the
 * long operations service.
 */
package com.allavo.service;

import android.content.Intent;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.database.DBHolder;
import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.mngrs.Manager;
import com.allavo.model.pending.AMDAbstractPendingItemHelper;
import com.allavo.model.pending.AMDBaseEventPendingItem;
import com.allavo.model.pending.AMDContentPendingItem;
import com.allavo.model.pending.AMDHelperFactory;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AMDUploadPendingItemsService extends AMDEventContainingIntentService {

    // actions
    private static final String ACTION_UPLOAD_PENDING_ITEMS = "com.allavo.services.action.UPLOAD_PENDING_ITEMS";

    public AMDUploadPendingItemsService() {
        super("AMDUploadPendingItemsService");
    }
    private static final String TAG = AMDLogger.makeLogTag(AMDUploadPendingItemsService.class);

    /**
     * Starts this service to perform action UploadPending with the given parameters. If
     * the service is already performing a task this action will be queued.
     */
    public static void startActionUploadPending(String eventId) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDUploadPendingItemsService.class);
        intent.setAction(ACTION_UPLOAD_PENDING_ITEMS);
        intent.putExtra("event_id", eventId);
        AMDApplication.mApplicationContext.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action is ignored.
            if (ACTION_UPLOAD_PENDING_ITEMS.equals(action)) {
                handleActionUploadPending();
            }
        }
    }

    /**
     * Handle action UploadPending in the background thread.
     */
    private void handleActionUploadPending() {
        // If any check fails the call returns without queuing anything, and nothing here schedules
        // a retry.
        if (DBHolder.getInstance().getDatabase("get pending") != null && Manager.haveNetworkConnection()&&getEventId()!=null) {

                uploadShortPendingItems();
                // Short items are dispatched before photos, so their service starts are issued
                // first; the count returned is only logged.
                int numberOfUploads = uploadLongPendingItems(AMDEntityTypeEnum.PHOTO);
                AMDLogger.LogDebug(Log.DEBUG, TAG, AMDEntityTypeEnum.PHOTO.getType() + " uploaded: " + numberOfUploads + " items");
        }
    }

    private void uploadShortPendingItems() {
        List<AMDContentPendingItem> shortPendingItems = new ArrayList<>();
        shortPendingItems.addAll(addItemsToListByType(AMDEntityTypeEnum.STATUS));
        shortPendingItems.addAll(addItemsToListByType(AMDEntityTypeEnum.COMMENT));
        shortPendingItems.addAll(addItemsToListByType(AMDEntityTypeEnum.LIKE));
        shortPendingItems.addAll(addItemsToListByType(AMDEntityTypeEnum.DELETE));
        // newest first
        Collections.sort(shortPendingItems, new Comparator<AMDContentPendingItem>() {
            @Override
            public int compare(AMDContentPendingItem item1, AMDContentPendingItem item2) {

                int retVal = 0;
                if (item1.getLut() > item2.getLut()) {
                    retVal = -1;
                } else if (item1.getLut() < item2.getLut()) {
                    retVal = 1;

                }

                return retVal;
            }


        });

        for (AMDContentPendingItem item : shortPendingItems) {

            AMDNetworkShortOperationsService.startActionUploadEntity(item, false);

        }


    }


    /**
     * Despite the parameter name this works for any entity type, returning only items in the
     * PENDING state for the current event.
     */
    private List<AMDContentPendingItem> addItemsToListByType(AMDEntityTypeEnum commentType) {

        AMDAbstractPendingItemHelper commentPendingHelper = AMDHelperFactory.getHelperForType(commentType);
        List<AMDContentPendingItem> listOfPendingComments = commentPendingHelper.getPendingItems(getEventId(), AMDUploadStateEnum.PENDING);
        return listOfPendingComments;
    }


    private int uploadLongPendingItems(AMDEntityTypeEnum typeOfEntity) {

        AMDAbstractPendingItemHelper itemHelper = AMDHelperFactory.getHelperForType(typeOfEntity);
        List<AMDContentPendingItem> listOfPendingPhotos = itemHelper.getPendingItems(getEventId(), AMDUploadStateEnum.PENDING);
        // Photos in the HAND_SHAKE state are queued again along with PENDING ones; appending
        // requires the helper to return a modifiable list.
        listOfPendingPhotos.addAll(itemHelper.getPendingItems(getEventId(),AMDUploadStateEnum.HAND_SHAKE));
        for (AMDBaseEventPendingItem item : listOfPendingPhotos) {
            AMDNetworkLongOperationsService.startActionUploadItem(item, false);

        }
        // The size is read before the list is cleared, so with 3 pending and 2 hand-shake photos
        // five uploads are started and 5 is returned.
        int retVal = listOfPendingPhotos.size();
        listOfPendingPhotos.clear();
        return retVal;
    }
}
