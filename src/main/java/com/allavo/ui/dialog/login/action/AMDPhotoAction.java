/*
 * Uploads a photo without calling the parent's commenceAction. It uses the long-operations
 * service's startActionUploadItem with true instead, then runs the Runnable. The user-type check
 * is inherited.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.service.AMDNetworkLongOperationsService;
import com.allavo.service.AMDNetworkService;

public class AMDPhotoAction extends AMDCreateContentAction<AMDPendingPhotoItem> {
    Runnable r;

    public AMDPhotoAction(boolean isHideNickname, String reason, AMDPendingPhotoItem item, Runnable r) {
        super(isHideNickname, reason,item);
        this.r= r;
    }

    @Override
    public void commenceAction() {
        AMDNetworkService.doNetworkCommunication(new Runnable() {
            @Override
            public void run() {
                AMDNetworkLongOperationsService.startActionUploadItem(getItem(),true);
            }
        });

        // r runs after the upload is handed to the network service, outside the network Runnable.
        r.run();
    }
}
