/*
 * Loads photo rows from the content provider into AMDPhotoItem objects. getPhotos and getPhotoById
 * both query the photos URI with the same projection. Each hands its cursor to getEventPhotos to
 * build the list and closes the cursor in a finally block. getEventPhotos reads columns by
 * position, so it depends on the order of PhotosQuery.PROJECTION.
 */
package com.allavo.model.photo;

import android.database.Cursor;

import com.allavo.AMDApplication;
import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

public class AMDPhotoHelper {
    private static final String TAG = AMDLogger.makeLogTag(AMDPhotoHelper.class);

    /**
     * Walks the cursor from its current position to the end and appends one item per row to the
     * caller's list; an empty cursor leaves the list unchanged. It writes fields directly, which
     * works because it is in the same package as AMDPhotoItem.
     */
    public static void getEventPhotos(Cursor cursor, List<AMDPhotoItem> photos) {
        while (cursor.moveToNext()) {
            AMDPhotoItem photo = new AMDPhotoItem();
            photo.id = cursor.getString(PhotosQuery.ENTITY_ID);
            photo.creator = cursor.getString(PhotosQuery.ENTITY_CREATOR);
            photo.caption = cursor.getString(PhotosQuery.PHOTO_CAPTION);
            // created_at is read with getInt and widened into the item's long field.
            photo.created_at = cursor.getInt(PhotosQuery.ENTITY_CREATED_AT);
            photo.event_id = cursor.getString(PhotosQuery.ENTITY_EVENT_ID);
            photo.soft_deleted = cursor.getInt(PhotosQuery.ENTITY_SOFT_DELETED);
            photo.feed = cursor.getString(PhotosQuery.PHOTO_FEED);
            photo.original = cursor.getString(PhotosQuery.PHOTO_ORIGINAL);
            photo.thumbnail = cursor.getString(PhotosQuery.PHOTO_THUMBNAIL);
            photo.gallery = cursor.getString(PhotosQuery.PHOTO_GALLERY);
            photos.add(photo);
        }
    }

    public List<AMDPhotoItem> getPhotos() {
        List<AMDPhotoItem> retVal = new ArrayList<AMDPhotoItem>();
        // No selection is passed, so every photo row comes back, including rows whose soft_deleted
        // column is set.
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(
                AMDContract.Photos.CONTENT_URI,

                PhotosQuery.PROJECTION, null, new String[] {}, null);

        try {
            AMDPhotoHelper.getEventPhotos(cursor, retVal);
        } finally {
            cursor.close();
        }
        return retVal;

    }

    public AMDPhotoItem getPhotoById(String id) {
        AMDPhotoItem retVal = null;
        List<AMDPhotoItem> photos = new ArrayList<AMDPhotoItem>();
        Cursor cursor = AMDApplication.mApplicationContext.getContentResolver().query(
                AMDContract.Photos.CONTENT_URI,

                PhotosQuery.PROJECTION, "id = ?", new String[] {
                    id
                }, null);

        try {
            AMDPhotoHelper.getEventPhotos(cursor, photos);
        } finally {
            cursor.close();
        }
        // If no row matches, null is returned; if several match, the first in cursor order is
        // used.
        if (photos.size() > 0) {
            retVal = photos.get(0);
        }
        return retVal;

    }

    private interface PhotosQuery {
        String[] PROJECTION = {
                "id",
                "creator",
                "caption",
                "created_at",
                "event_id",
                "soft_deleted",
                "feed",
                "original",
                "thumbnail",
                "gallery"
        };
        int ENTITY_ID = 0;
        int ENTITY_CREATOR = 1;
        int PHOTO_CAPTION = 2;
        int ENTITY_CREATED_AT = 3;
        int ENTITY_EVENT_ID = 4;
        int ENTITY_SOFT_DELETED = 5;
        int PHOTO_FEED = 6;
        int PHOTO_ORIGINAL = 7;
        int PHOTO_THUMBNAIL = 8;
        int PHOTO_GALLERY = 9;

    }

}
