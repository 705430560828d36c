/*
 * Uploads a status through the shared content path, then runs the success Runnable.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.model.pending.AMDPendingStatusItem;

public class AMDStatusAction extends AMDCreateContentAction<AMDPendingStatusItem> {

    private final Runnable onSuccessRunnable;

    public AMDStatusAction(boolean isHideNickname, String reason, AMDPendingStatusItem item, Runnable runnable) {
        super(isHideNickname, reason,item);
        this.onSuccessRunnable = runnable;

    }

    @Override
    public void commenceAction() {
        super.commenceAction();
        // This runs as soon as super.commenceAction returns; nothing here checks the upload's
        // outcome.
        onSuccessRunnable.run();
    }

}
