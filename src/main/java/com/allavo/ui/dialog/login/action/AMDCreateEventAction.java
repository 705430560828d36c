/*
 * Creates an event through the event operations service, then runs the caller's Runnable. Only
 * Facebook and native users may go ahead, so nicknamed guests are sent to the login dialog. The
 * constructor always hides the nickname option in that dialog.
 */
package com.allavo.ui.dialog.login.action;

import com.allavo.enums.UserTypeEnum;
import com.allavo.model.pending.AMDPendingCreateEventItem;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.service.AMDNetworkService;

public class AMDCreateEventAction extends AMDLoginRequiredAction<AMDPendingCreateEventItem> {
    Runnable r;

    public AMDCreateEventAction(String reason, AMDPendingCreateEventItem item, Runnable r) {
        super(true, reason, item);
        this.r = r;
    }

    @Override
    public void commenceAction() {
        AMDNetworkService.doNetworkCommunication(new Runnable() {
            @Override
            public void run() {
                AMDNetworkEventOperationsService.startActionCreateEvent(getItem());
            }
        });
        // r runs after the request is handed to doNetworkCommunication, outside the network
        // Runnable.
        r.run();
    }

    @Override
    protected boolean isInUserTypeAllowedGroup(UserTypeEnum type) {
        boolean retVal = false;
        // NICKNAMED_GUEST is left out here, unlike in the base class this overrides.
        if(type.equals(UserTypeEnum.FACEBOOK)||type.equals(UserTypeEnum.NATIVE)){
            retVal=true;
        }
        return retVal;
    }
}
