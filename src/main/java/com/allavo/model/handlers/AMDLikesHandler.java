/*
 * Converts like entities from the event log into content provider operations for the likes table:
 * one insert per incoming like and one delete per removed id. Each operation's URI carries the
 * sync-adapter caller parameter, and each operation is appended to a batch that the caller owns
 * and applies. softDelete returns a one-entry map holding a like for the given subject that is
 * attributed to the current profile. No event-level delete URI is supplied.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDLikeRestEntity;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AMDLikesHandler extends AMDBaseEventLogHandler<AMDLikeRestEntity> {
    private static final String                   TAG = AMDLogger.makeLogTag(AMDLikesHandler.class);

    private AMDLikesHandler() {
    }

    protected static AMDLikesHandler getNewInstance() {
        return new AMDLikesHandler();
    }

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> batch, Collection<AMDLikeRestEntity> entity) {
        ContentProviderOperation oper;
        Uri allLikesUri;
        for (AMDLikeRestEntity like : entity) {
            // Each insert targets the whole likes table rather than a row URI; the row's own id
            // travels in the values instead.
            allLikesUri = AMDContract.addCallerIsSyncAdapterParameter(AMDContract.Likes.CONTENT_URI);
            ContentProviderOperation.Builder builder;
            builder = ContentProviderOperation.newInsert(allLikesUri);
            // id, soft_deleted, created_at, user and subject are copied straight from the entity;
            // the batch is only appended to here and is applied elsewhere.
            oper = builder.withValue("id", like.getId()).withValue("soft_deleted",
                        like.getSoftDeleted()).withValue("created_at", like.getCreatedAt())
                        .withValue("user", like.getUser()).withValue("subject",
                             like.getSubject()).build();
            batch.add(oper);
        }
    }

    @Override
    public void makeDeletionContentProviderOperations(List<ContentProviderOperation> ops, Collection<String> deletedIds) {
        Uri thisLikeUri;
        // An empty id collection adds nothing to ops; otherwise each id becomes one delete on that
        // like's own row URI.
        for (String likeId : deletedIds) {
            thisLikeUri = AMDContract.addCallerIsSyncAdapterParameter(
                    AMDContract.Likes.buildLikeUri(likeId));
            ops.add(ContentProviderOperation.newDelete(thisLikeUri).build());
        }
    }

    @Override
    public HashMap<String, AMDLikeRestEntity> softDelete(String subjectId) {
        HashMap<String, AMDLikeRestEntity> retMap = new HashMap<String, AMDLikeRestEntity>();
        // The map always holds exactly one entry, keyed by subjectId; the entity has an empty id,
        // a zero timestamp and the profile id from AccountUtils.
        AMDLikeRestEntity likesRestEntity = new AMDLikeRestEntity("", 0L, AccountUtils.getAMDProfileId(), subjectId, 1);
        retMap.put(subjectId, likesRestEntity);
        return retMap;
    }

    @Override
    protected Uri getEventDeleteUri(String eventId) {
        return null;
    }
}
