/*
 * Maps a pending comment onto the PendingComments table. A create writes the item's columns, and a
 * delete removes the row addressed by the item's id. Both URIs carry the sync-adapter caller
 * parameter so the provider can tell these writes from user edits.
 */
package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;

import java.util.List;

public class AMDPendingCommentHandler extends AMDBasePendingItemHandler<AMDPendingCommentItem> {

	@Override
	protected void buildPendingItem(boolean insert, AMDPendingCommentItem pendingItem, List<ContentProviderOperation> batch) {
		ContentProviderOperation oper;
		Uri allCommentsUri, thisCommentUri;
		thisCommentUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingComments.buildPendingCommentUri(pendingItem.getId()));
		allCommentsUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingComments.CONTENT_URI);
		
		ContentProviderOperation.Builder builder;
		// An insert goes to the table URI, while the update branch targets only this comment's row
		// URI with the same values.
		if( insert ) {
			builder = ContentProviderOperation.newInsert(allCommentsUri);
		} else {
			builder = ContentProviderOperation.newUpdate(thisCommentUri);
		}
		// upload_status is stored as the enum's integer, which is how AMDPendingCommentHelper
		// reads it back with fromInt.
		oper = builder.withValue("id", pendingItem.getId()).withValue(
				"subject", pendingItem.getSubject()).withValue(
				"text", pendingItem.getText()).withValue(
				"type", pendingItem.getType()).withValue(
				"upload_status", pendingItem.getUploadStatus().getValue()).withValue(
				"notification_id", pendingItem.getNotificationId()).withValue(
				"event_id", pendingItem.getEventId()).build();
		batch.add(oper);
	}

	@Override
	protected void buildDeleteOperation(AMDPendingCommentItem pendingItem, List<ContentProviderOperation> batch) {
		Uri thisCommentUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.PendingComments.buildPendingCommentUri(pendingItem.getId()));
		// The delete matches only by the comment's id, so the other fields of the item play no
		// part.
		batch.add(ContentProviderOperation.newDelete(thisCommentUri).build());	
	}
}
