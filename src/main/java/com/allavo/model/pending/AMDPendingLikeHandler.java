/*
 * Turns pending likes into content provider operations on the pending likes table and adds them to
 * the list the caller passes in. Each operation uses a URI marked with the sync adapter parameter.
 * A like is always inserted, whatever the insert flag says. Removing a like is a delete on the URI
 * built from the item's id.
 */
package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;

import java.util.List;

public class AMDPendingLikeHandler extends AMDBasePendingItemHandler<AMDPendingLikeItem>
{
    /**
     * Builds an insert operation for a pending like.
     * @param insert Unused; likes are always inserted.
     * @param pendingItem The pending like.
     * @param operations The list of operations to post to database.
     */
	@Override
	protected void buildPendingItem(boolean insert, AMDPendingLikeItem pendingItem, List<ContentProviderOperation> operations) {
        // The URI carries the sync adapter parameter, like the delete URI built below.
        Uri insertsUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingLikes.CONTENT_URI);
        
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(insertsUri);

        ContentProviderOperation operation =  builder
    			.withValue("id", pendingItem.getId())
                .withValue("subject", pendingItem.getSubject())
                .withValue("type", pendingItem.getType())
    			.withValue("upload_status", pendingItem.getUploadStatus().getValue())
    			.withValue("event_id", pendingItem.getEventId())
    			.build();
    	
        operations.add(operation);
	}

	@Override
	protected void buildDeleteOperation(AMDPendingLikeItem pendingItem, List<ContentProviderOperation> operations) {
		// The URI is built from the item's id, so the delete targets only that item's row.
		Uri pendingStatusUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingLikes.buildPendingLikeUri(pendingItem.getId()));
		        
        ContentProviderOperation operation =  ContentProviderOperation.newDelete(pendingStatusUri).build();
    	
        operations.add(operation);
	}
}
