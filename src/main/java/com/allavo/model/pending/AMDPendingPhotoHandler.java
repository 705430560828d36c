package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;

import java.util.List;

public class AMDPendingPhotoHandler extends AMDBasePendingItemHandler<AMDPendingPhotoItem>
{
    /**
     * Builds an insert or update operation for a pending photo.
     * @param insert Whether to insert a new row or update the existing one.
     * @param pendingItem The pending photo.
     * @param operations The list of operations to post to database.
     */
	@Override
	protected void buildPendingItem(boolean insert, AMDPendingPhotoItem pendingItem, List<ContentProviderOperation> operations) {
        Uri insertsUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingPhotos.CONTENT_URI);
        // Both URIs are built every time, but only the one matching insert is used; the row URI is
        // keyed by the item id.
        Uri pendingStatusUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingPhotos
                .buildPendingPhotoUri(pendingItem.getId()));
        
    	ContentProviderOperation.Builder builder = null;

    	if(insert)
    	{
    		builder = ContentProviderOperation.newInsert(insertsUri);
    	}
    	else
    	{
    		builder = ContentProviderOperation.newUpdate(pendingStatusUri);
    	}
    	
        // The update rewrites every listed column, id included with the same value the row URI
        // carries; upload status goes in as its int value so the helper can rebuild it with
        // fromInt.
        ContentProviderOperation operation =  builder
    			.withValue("id", pendingItem.getId())
    			.withValue("event_id", pendingItem.getEventId())
    			.withValue("caption", pendingItem.getCaption())
    			.withValue("filename", pendingItem.getFilename())
    			.withValue("notification_id", pendingItem.getNotificationId())
    			.withValue("upload_status", pendingItem.getUploadStatus().getValue())
    			.build();
    	
        operations.add(operation);
	}

	@Override
	protected void buildDeleteOperation(AMDPendingPhotoItem pendingItem, List<ContentProviderOperation> operations) {
		// Removes only the row built from this photo's id.
		Uri StatusUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingPhotos.buildPendingPhotoUri(pendingItem.getId()));
		        
        ContentProviderOperation operation =  ContentProviderOperation.newDelete(StatusUri).build();
    	
        operations.add(operation);
	}
}
