/*
 * Turns announcement entities from the server into content provider insert operations, and
 * announcement ids into delete operations. Both kinds are appended to a list that the caller owns
 * and applies later as a batch, and every URI is marked as coming from a sync adapter. Soft delete
 * and per-event deletion are not provided here: both overrides return null.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.util.AMDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AMDAnnouncementsHandler extends AMDBaseEventLogHandler<AMDAnnouncementRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDAnnouncementsHandler.class);

    /**
     * Instances come only from getNewInstance, which AMDHandlerFactory calls for the ANNOUNCEMENT
     * type.
     */
    private AMDAnnouncementsHandler() {

    }

    protected static AMDAnnouncementsHandler getNewInstance() {
        return new AMDAnnouncementsHandler();
    }

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> opLst, Collection<AMDAnnouncementRestEntity> entities) {
        for (AMDAnnouncementRestEntity announcement : entities) {
            // The URI is rebuilt for each entity; an empty collection adds nothing to the list.
            Uri allAnnouncementsUri = AMDContract.addCallerIsSyncAdapterParameter(
                    AMDContract.Announcements.CONTENT_URI);
            // The notification id is the current time in milliseconds narrowed with intValue,
            // which keeps only the low 32 bits, so the stored value can be negative.
            Long now = System.currentTimeMillis();
            Integer correctButComplicated = now.intValue();
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(allAnnouncementsUri);
            ContentProviderOperation oper = builder.
                    withValue("id", announcement.getId()).
                    withValue("content", announcement.getContent()).
                    withValue("created_at", announcement.getCreatedAt()).
                    withValue("creator", announcement.getCreator()).
                    withValue("event_id", announcement.getEventId()).
                    withValue("read", announcement.getRead()).
                    withValue("notification_id", correctButComplicated).
                    build();
            opLst.add(oper);
        }
    }

    @Override
    public void makeDeletionContentProviderOperations(List<ContentProviderOperation> opLst, Collection<String> itemIds) {
        // One delete per id, each addressed to that announcement's own URI.
        for (String item : itemIds) {
            Uri announcementUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.Announcements.buildAnnouncementUri(item));
            opLst.add(ContentProviderOperation.newDelete(announcementUri).build());
        }
    }

    /**
     * Returns null rather than a map of replacement entities.
     */
    @Override
    public HashMap<String, AMDAnnouncementRestEntity> softDelete(String eventLogId) {
        return null;
    }

    /**
     * Returns null; makeEventDeletionContentProviderOperations in the base class would pass this
     * null on to the sync-adapter URI helper.
     */
    @Override
    protected Uri getEventDeleteUri(String eventId) {
        return null;
    }
}
