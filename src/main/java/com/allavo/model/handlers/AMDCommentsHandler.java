/*
 * Builds content provider operations for comments: one sync-adapter insert per comment entity into
 * the comments table, and one delete per comment id. Unlike status and photo rows, a comment row
 * stores user and subject in place of creator and event_id. Soft delete and per-event deletion
 * both return null.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDCommentRestEntity;
import com.allavo.util.AMDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AMDCommentsHandler extends AMDBaseEventLogHandler<AMDCommentRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDCommentsHandler.class);

    /**
     * Only getNewInstance creates instances, and AMDHandlerFactory calls it for the COMMENT type.
     */
    private AMDCommentsHandler() {

    }

    protected static AMDCommentsHandler getNewInstance() {
        return new AMDCommentsHandler();
    }

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> opLst, Collection<AMDCommentRestEntity> entities) {
        for (AMDCommentRestEntity comment : entities) {
            Uri allCommentsUri = AMDContract.addCallerIsSyncAdapterParameter(
                    AMDContract.Comments.CONTENT_URI);
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(allCommentsUri);
            ContentProviderOperation oper = builder.
                    withValue("id", comment.getId()).
                    withValue("text", comment.getText()).
                    withValue("created_at", comment.getCreatedAt()).
                    withValue("user", comment.getUser()).
                    withValue("soft_deleted", comment.getSoftDelete()).
                    withValue("subject", comment.getSubject()).
                    build();
            opLst.add(oper);
        }
    }

    @Override
    public void makeDeletionContentProviderOperations(List<ContentProviderOperation> opLst, Collection<String> itemIds) {
        // Each id is addressed through buildCommentUri, so an empty collection leaves the list
        // unchanged.
        for (String item : itemIds) {
            Uri commentUri = AMDContract.addCallerIsSyncAdapterParameter(
                    AMDContract.Comments.buildCommentUri(item));
            opLst.add(ContentProviderOperation.newDelete(commentUri).build());
        }
    }

    /**
     * Returns null; no stub entity is built for comments.
     */
    @Override
    public HashMap<String, AMDCommentRestEntity> softDelete(String eventLogId) {
        return null;
    }

    @Override
    protected Uri getEventDeleteUri(String eventId) {
        return null;
    }
}
