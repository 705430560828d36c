/*
 * Uploads a comment through the shared content-upload path, then runs the supplied Runnable.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.model.pending.AMDPendingCommentItem;

public class AMDCommentAction extends AMDCreateContentAction<AMDPendingCommentItem> {
    Runnable r;

    public AMDCommentAction(boolean isHideNickname, String reason, AMDPendingCommentItem item, Runnable runnable) {
        super(isHideNickname, reason,item);
        r = runnable;
    }

    @Override
    public void commenceAction() {
        super.commenceAction();
        // r runs once super.commenceAction returns; a null Runnable would throw here.
        r.run();
    }
}
