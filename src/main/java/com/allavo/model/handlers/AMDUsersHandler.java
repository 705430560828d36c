/*
 * Turns user entities from the event log into insert operations on the users table, and the ids of
 * removed users into delete operations. All operations are flagged as coming from the sync adapter
 * and appended to the caller's batch. Whether a user's profile picture is a placeholder is reduced
 * to a 0/1 column. softDelete and getEventDeleteUri both return null.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDHrefLinkEntity;
import com.allavo.server.model.eventlog.AMDUserRestEntity;
import com.allavo.util.AMDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AMDUsersHandler extends AMDBaseEventLogHandler<AMDUserRestEntity> {
	private static final String                   TAG = AMDLogger.makeLogTag(AMDUsersHandler.class);

	private AMDUsersHandler() {
	}

	protected static AMDUsersHandler getNewInstance() {
		return new AMDUsersHandler();
	}

	@Override
	public void makeContentProviderOperations(List<ContentProviderOperation> batch,
			Collection<AMDUserRestEntity> entries) {
		ContentProviderOperation oper;
		Uri allUsersUri;
		for (AMDUserRestEntity user : entries) {
			allUsersUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.Users.CONTENT_URI);
			ContentProviderOperation.Builder builder;
			boolean isPlaceHolder = false;
			// Looks up the "profile_picture" entry in the user's link map; a user without that
			// link keeps is_placeholder at false.
			AMDHrefLinkEntity profilePictureLink = user.getLinks().get("profile_picture");
			if( null != profilePictureLink ) {
				isPlaceHolder = profilePictureLink.isPlaceholder();
			}
			builder = ContentProviderOperation.newInsert(allUsersUri);
			// For example, a user whose profile_picture link reports placeholder true is stored
			// with is_placeholder 1, while name, email and created_at are copied unchanged.
			oper = builder.withValue("id", user.getId()).withValue("name",
						user.getName()).withValue("created_at", user.getCreatedAt())
						.withValue("is_placeholder", isPlaceHolder ? 1 : 0).withValue("email",
									user.getEmail()).build();
			batch.add(oper);
		}
	}

	@Override
	public void makeDeletionContentProviderOperations(List<ContentProviderOperation> ops, Collection<String> deletedIds) {
		Uri thisUserUri;
		// Each removed id yields one delete aimed at that user's row URI; no ids means no
		// operations.
		for (String userId : deletedIds) {
			thisUserUri = AMDContract.addCallerIsSyncAdapterParameter(
					AMDContract.Users.buildUserUri(userId));
			ops.add(ContentProviderOperation.newDelete(thisUserUri).build());
		}
	}

	@Override
	public HashMap<String, AMDUserRestEntity> softDelete(String itemId) {
		return null;
	}

	@Override
	protected Uri getEventDeleteUri(String eventId) {
		return null;	
	}
}
