/*
 * Uploads a like through the content path, runs the caller's Runnable, then marks the like's
 * subject as liked in Manager.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.mngrs.Manager;
import com.allavo.model.pending.AMDPendingLikeItem;

public class AMDLikeAction extends AMDCreateContentAction<AMDPendingLikeItem> {
    private final Runnable r;

    public AMDLikeAction(boolean isHideNickname, String reason, AMDPendingLikeItem item,Runnable runnable) {
        super(isHideNickname, reason,item);
        this.r = runnable;
    }

    @Override
    public void commenceAction() {
        super.commenceAction();
        r.run();
        // The local liked state is updated after both the upload hand-off and the caller's
        // Runnable.
        Manager.getInstance().likeItem(getItem().getSubject(),true);
    }
}
