/*
 * Sends an unlike for a pending delete item: after the parent action's own start logic runs, it
 * tells the Manager to set that item's like flag to false.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.mngrs.Manager;
import com.allavo.model.pending.AMDPendingDeleteItem;

public class AMDUnlikeAction extends AMDCreateContentAction<AMDPendingDeleteItem> {

    public AMDUnlikeAction(AMDPendingDeleteItem item) {
        super(false, "", item);
    }

    @Override
    public void commenceAction() {
        super.commenceAction();
        Manager.getInstance().likeItem(getItem().getId(), false);
    }
}
