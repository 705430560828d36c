/*
 * Base for handlers that append ContentProviderOperations for a list of entities to a caller's
 * list; isUpdate, fixed at construction, selects update or insert behaviour.
 */
package com.allavo.model.event;

import android.content.ContentProviderOperation;

import java.util.List;

public abstract class AMDBaseEventHandler<T> {
    public boolean isUpdate() {
        return isUpdate;
    }

    private boolean isUpdate;
    public AMDBaseEventHandler(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public abstract void makeContentProviderOperations(List<ContentProviderOperation> list, List<T> eventEntities);


}
