/*
 * Shared status logic; subclasses pick the table through getContentUri and getItemUri. Each status
 * entity becomes one sync-adapter insert with id, text, creation time, creator, soft-delete value
 * and event id, and each id becomes a delete of that status's URI. softDelete returns a one-entry
 * map with a stub entity for the given id, filling one argument with the current profile id from
 * AccountUtils.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AMDBaseStatusesHandler
        extends AMDBaseEventLogHandler<AMDStatusRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDBaseStatusesHandler.class);

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> opLst, Collection<AMDStatusRestEntity> entities) {
        for (AMDStatusRestEntity status : entities) {
            // A fresh URI is built per entity, and the inserts are appended in the collection's
            // iteration order.
            Uri allStatusesUri =
                    AMDContract.addCallerIsSyncAdapterParameter(
                            getContentUri());
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(allStatusesUri);
            ContentProviderOperation oper =
                    builder.withValue("id", status.getId()).
                            withValue("text", status.getText()).
                            withValue("created_at", status.getCreatedAt()).
                            withValue("creator", status.getCreator()).
                            withValue("soft_deleted", status.getSoftDelete()).
                            withValue("event_id", status.getEventId()).
                            build();
            opLst.add(oper);
        }
    }

    @Override
    public void makeDeletionContentProviderOperations(List<ContentProviderOperation> opLst,  Collection<String> itemIds) {
        // One delete per id, addressed through the subclass's getItemUri; an empty collection
        // leaves the list unchanged.
        for (String item : itemIds) {
            Uri statusUri = AMDContract.addCallerIsSyncAdapterParameter(
                            getItemUri(item));
            opLst.add(ContentProviderOperation.newDelete(statusUri).build());
        }
    }

    @Override
    public HashMap<String, AMDStatusRestEntity> softDelete(String eventLogId) {
        HashMap<String, AMDStatusRestEntity> updatedStatus = new HashMap<>();
        // Same stub shape as for photos (time 0, empty strings, two nulls, 1 last), except that
        // the third argument is the profile id from AccountUtils instead of an empty string.
        AMDStatusRestEntity likesRestEntity =
                new AMDStatusRestEntity(eventLogId, 0L, AccountUtils.getAMDProfileId(), "",
                        null, null, "", 1);
        updatedStatus.put(eventLogId, likesRestEntity);
        return updatedStatus;
    }

    protected abstract Uri getContentUri();

    protected abstract Uri getItemUri(String item);

}
