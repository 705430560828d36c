/*
 * Shared photo logic for handlers whose subclasses choose the target table through getContentUri
 * and getItemUri. Each photo entity becomes one sync-adapter insert with its id, caption, creation
 * time, creator, soft-delete value, event id and four image URLs. Each id becomes a delete of that
 * item's URI, and softDelete returns a one-entry map holding a stub entity for a given id.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDHrefLinkEntity;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.util.AMDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AMDBasePhotosHandler
        extends AMDBaseEventLogHandler<AMDPhotoRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDBasePhotosHandler.class);


    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> opLst, Collection<AMDPhotoRestEntity> entities) {
        for (AMDPhotoRestEntity photo : entities) {
            Uri allPhotosUri =
                    AMDContract.addCallerIsSyncAdapterParameter(
                            getContentUri());
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(allPhotosUri);

            // All four URL columns are given null when the entity has no urls object, and gallery
            // is given null when there is no "gallery" link, so the insert is still built.
            String feedPhotoUrl = null;
            String thumbPhotoUrl = null;
            String galleryUrl = null;
            String originalUrl = null;
            if (photo.getUrls() != null) {
                feedPhotoUrl = photo.getUrls().getFeed();
                originalUrl = photo.getUrls().getOriginal();
                thumbPhotoUrl = photo.getUrls().getThumbnail();
            }
            if ( (photo.getLinks() != null) && (photo.getLinks().get("gallery") != null) ) {
                // The value from the links map is cast to AMDHrefLinkEntity, and the gallery
                // column takes its href.
                galleryUrl = ((AMDHrefLinkEntity) photo.getLinks().get("gallery")).getHref();
            }

            ContentProviderOperation oper =
                    builder.
                            withValue("id", photo.getId()).
                            withValue("caption", photo.getCaption()).
                            withValue("created_at", photo.getCreatedAt()).
                            withValue("creator", photo.getCreator()).
                            withValue("soft_deleted", photo.getSoftDelete()).
                            withValue("event_id", photo.getEventId()).
                            withValue("feed", feedPhotoUrl).
                            withValue("original", originalUrl).
                            withValue("thumbnail", thumbPhotoUrl).
                            withValue("gallery", galleryUrl).
                            build();
            opLst.add(oper);
        }
    }

    @Override
    public void makeDeletionContentProviderOperations(List<ContentProviderOperation> opLst,  Collection<String> itemIds) {
        // One delete per id; the subclass decides which URI each id maps to.
        for (String item : itemIds) {
            Uri photoUri = AMDContract.addCallerIsSyncAdapterParameter(getItemUri(item));
            opLst.add(ContentProviderOperation.newDelete(photoUri).build());
        }
    }

    @Override
    public HashMap<String, AMDPhotoRestEntity> softDelete(String eventLogId) {
        // The map is keyed by eventLogId and holds one entity built from that id and fixed
        // defaults: time 0, empty strings, two nulls and 1 as the last constructor argument.
        HashMap<String, AMDPhotoRestEntity> updatedPhoto = new HashMap<>();
        AMDPhotoRestEntity statusRestEntity =
                new AMDPhotoRestEntity(eventLogId, 0L, "", "",
                        null, null, "", 1);
        updatedPhoto.put(eventLogId, statusRestEntity);
        return updatedPhoto;
    }

    protected abstract Uri getContentUri();

    protected abstract Uri getItemUri(String item);
}
