/*
 * Points the shared photo logic at the photos table: inserts go to its content URI, single deletes
 * to one photo's own URI, and per-event deletes to the photos directory under an event.
 */
package com.allavo.model.handlers;

import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDFeedPhotosHandler
        extends AMDBasePhotosHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDFeedPhotosHandler.class);

    private AMDFeedPhotosHandler() {

    }

    protected static AMDFeedPhotosHandler getNewInstance() {
        return new AMDFeedPhotosHandler();
    }

    @Override
    protected Uri getContentUri() {
        return AMDContract.Photos.CONTENT_URI;
    }

    @Override
    protected Uri getItemUri(String item) {
        return AMDContract.Photos.buildPhotoUri(item);
    }

    @Override
    protected Uri getEventDeleteUri(String eventId) {
        return AMDContract.Events.buildPhotosDirUri(eventId);
    }

}
