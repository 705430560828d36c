/*
 * Turns a pending status item into content provider batch operations. It builds an insert against
 * the pending-statuses table, or an update or delete against the row URI built from the item's id.
 * Every URI gets the sync-adapter caller parameter. The operations are only appended to the
 * caller's batch and nothing is applied here.
 */
package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;

import java.util.List;

public class AMDPendingStatusHandler extends AMDBasePendingItemHandler<AMDPendingStatusItem> {
    @Override
    protected void buildPendingItem(boolean insert, AMDPendingStatusItem pendingItem,
            List<ContentProviderOperation> batch) {
        // Inserts target the table URI and updates target the per-item URI, so both URIs are built
        // before the branch picks one.
        Uri uri = AMDContract.PendingStatuses.CONTENT_URI;
        uri = AMDContract.addCallerIsSyncAdapterParameter(uri);
        Uri pendinguri = AMDContract.PendingStatuses.buildPendingStatusUri(pendingItem.getId());
        pendinguri=AMDContract.addCallerIsSyncAdapterParameter(pendinguri);
        ContentProviderOperation.Builder b = insert ? ContentProviderOperation
                .newInsert(uri) : ContentProviderOperation.newUpdate(pendinguri);
        ContentProviderOperation oper = b
                .withValue("id", pendingItem.getId())
                .withValue("text", pendingItem.getText())
                .withValue("upload_status", pendingItem.getUploadStatus().getValue())
                .withValue("event_id", pendingItem.getEventId())
                .withValue("notification_id", pendingItem.getNotificationId())
                .build();
        batch.add(oper);
    }

    @Override
    protected void buildDeleteOperation(AMDPendingStatusItem item,
                                        List<ContentProviderOperation> batch) {
        Uri pendingPhotoUri = AMDContract.PendingStatuses.buildPendingStatusUri(item.getId());
        pendingPhotoUri=AMDContract.addCallerIsSyncAdapterParameter(pendingPhotoUri);
        batch.add(ContentProviderOperation.newDelete(pendingPhotoUri).build());
    }
}
