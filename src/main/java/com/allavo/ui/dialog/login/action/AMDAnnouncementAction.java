/*
 * Uploads a broadcast without requesting creation, then runs the caller's Runnable. The login
 * dialog, if shown, always hides the nickname option.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.model.pending.AMDPendingAnnouncementItem;

public class AMDAnnouncementAction extends AMDCreateContentAction<AMDPendingAnnouncementItem> {

    private final Runnable onSuccessRunnable;

    public AMDAnnouncementAction(String reason, AMDPendingAnnouncementItem item, Runnable runnable) {
        super(true,reason,item);
        this.onSuccessRunnable = runnable;
    }

    @Override
    public void commenceAction() {
        super.commenceAction();
        onSuccessRunnable.run();
    }

    @Override
    public boolean isCreationNeeded() {
        // Because this returns false, startActionUploadEntity receives false for this item.
        return false;
    }
}
