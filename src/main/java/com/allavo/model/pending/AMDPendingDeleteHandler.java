package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;

import java.util.List;

public class AMDPendingDeleteHandler extends AMDBasePendingItemHandler<AMDPendingDeleteItem>
{
    /**
     * Builds an insert or update operation for a pending deletion.
     * @param insert Whether to insert a new row or update the existing one.
     * @param pendingItem The pending deletion.
     * @param operations The list of operations to post to database.
     */
	@Override
	protected void buildPendingItem(boolean insert, AMDPendingDeleteItem pendingItem, List<ContentProviderOperation> operations) {
        // Both URIs are built whatever insert says: inserts go to the deletions collection,
        // updates to the single row keyed by the item id.
        Uri deletionsUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingDeletions.CONTENT_URI);
        Uri pendingStatusUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingDeletions
                .buildPendingDeleteUri(pendingItem.getId()));
        
    	ContentProviderOperation.Builder builder = null;

    	if(insert)
    	{
    		builder = ContentProviderOperation.newInsert(deletionsUri);
    	}
    	else
    	{
    		builder = ContentProviderOperation.newUpdate(pendingStatusUri);
    	}
    	
        // The update sets id again to the same value the row URI is built from; upload status is
        // stored as its int value, which the helper turns back into the enum with fromInt.
        ContentProviderOperation operation =  builder
    			.withValue("id", pendingItem.getId())
    			.withValue("upload_status", pendingItem.getUploadStatus().getValue())
    			.withValue("entity_type", pendingItem.getEntityType())
    			.withValue("entity_action", pendingItem.getEntityAction())
    			.withValue("event_id", pendingItem.getEventId())
    			.build();
    	
        operations.add(operation);
	}

	@Override
	protected void buildDeleteOperation(AMDPendingDeleteItem pendingItem, List<ContentProviderOperation> operations) {
		// Removes only the row for this item's id.
		Uri pendingStatusUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingDeletions.buildPendingDeleteUri(pendingItem.getId()));
		        
        ContentProviderOperation operation =  ContentProviderOperation.newDelete(pendingStatusUri).build();
    	
        operations.add(operation);
	}
}
