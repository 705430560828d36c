/*
 * Binds pending user items to the base pending-item handler; both batch-building overrides have
 * empty bodies and add no operations to the batch.
 */
package com.allavo.model.pending;

import android.content.ContentProviderOperation;

import java.util.List;

public class AMDPendingUserHandler extends AMDBasePendingItemHandler<AMDPendingUserItem> {

    @Override
    protected void buildPendingItem(boolean insert, AMDPendingUserItem pendingItem,
            List<ContentProviderOperation> batch) {

    }

    @Override
    protected void buildDeleteOperation(AMDPendingUserItem item,
            List<ContentProviderOperation> batch) {

    }
}
