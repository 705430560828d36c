/*
 * Supplies the photo-hashtag content URIs that the inherited logic of AMDBasePhotosHandler works
 * against: the whole table, one item by its id, and the per-event directory used when an event's
 * hashtag photos are removed.
 */
package com.allavo.model.handlers;

import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDHashtagPhotosHandler extends AMDBasePhotosHandler {
	private static final String          TAG = AMDLogger.makeLogTag(AMDHashtagPhotosHandler.class);

	/**
	 * The constructor is private, so getNewInstance is the only way to create one.
	 */
	private AMDHashtagPhotosHandler() {
	}

	protected static AMDHashtagPhotosHandler getNewInstance() {
		return new AMDHashtagPhotosHandler();
	}
	@Override
	protected Uri getContentUri() {
		return AMDContract.PhotoHashtags.CONTENT_URI;
	}

	@Override
	protected Uri getItemUri(String itemId) {
		return AMDContract.PhotoHashtags.buildPhotoUri(itemId);
	}

	@Override
	protected Uri getEventDeleteUri(String eventId) {
		return AMDContract.Events.buildHashtagPhotosDirUri(eventId);
	}
}
