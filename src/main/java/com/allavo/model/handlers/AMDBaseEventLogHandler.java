/*
 * Base for handlers that translate one kind of server entity into content provider operations.
 * Subclasses append inserts through makeContentProviderOperations and deletes by id through
 * makeDeletionContentProviderOperations, supply a replacement map for soft deletes, and name the
 * URI for deleting all of one event's items, which the shared method here turns into a single
 * sync-adapter delete.
 */
package com.allavo.model.handlers;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.AMDBaseRestEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AMDBaseEventLogHandler<T extends AMDBaseRestEntity> {

    public static final String CREATE = "create";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";

    /**
     * Builds one delete for whatever URI the subclass returns from getEventDeleteUri for this
     * event id.
     */
    public ContentProviderOperation makeEventDeletionContentProviderOperations(String item, String logTag) {
        Uri photoUri = AMDContract.addCallerIsSyncAdapterParameter(getEventDeleteUri(item));
        return ContentProviderOperation.newDelete(photoUri).build();
    }

    public abstract HashMap<String, T> softDelete(String eventLogId);

    public abstract void makeContentProviderOperations(List<ContentProviderOperation> opLst, Collection<T> entities);

    public abstract void makeDeletionContentProviderOperations(List<ContentProviderOperation> opLst,  Collection<String> itemIds);

    protected abstract Uri getEventDeleteUri(String eventId);
}
