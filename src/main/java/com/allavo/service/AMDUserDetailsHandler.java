package com.allavo.service;

import com.allavo.analytics.MixPanelHelper;
import com.allavo.authenticate.User;
import com.allavo.enums.UserTypeEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.server.model.eventlog.AMDUserRestEntity;
import com.allavo.server.sync.network.AMDNetworkHandlerFactory;
import com.allavo.server.sync.network.AMDUserNetworkHandler;
import com.allavo.server.sync.network.broadcasts.AMDSendUserOperationBroadcast;
import com.allavo.util.AccountUtils;

/**
 * Keeps the stored user in step with the server's account details.
 */
public class AMDUserDetailsHandler {

    /**
     * Reads the signed-in user from the server and stores it under userType. The outcome goes out
     * as a "com.allavo.user_refresh_result" user operation broadcast carrying userType.
     */
    public void handleActionRefreshUserDetails(UserTypeEnum userType, String eventId) {
        final AMDUserNetworkHandler userNetworkHandler = (AMDUserNetworkHandler) AMDNetworkHandlerFactory.getNetworkHandlerForType("user");
        AMDNetworkResult<AMDUserRestEntity, String> result = userNetworkHandler.getUserItem();
        if (result.isSuccess()) {
            setUser(userType, result.getResult());
            MixPanelHelper.refreshSuperProperties(eventId, userType, AccountUtils.getAMDProfileId());
        }
        AMDSendUserOperationBroadcast broadcaster = new AMDSendUserOperationBroadcast();
        broadcaster.sendUserBroadcast("com.allavo.user_refresh_result", result.getText(), userType, result.isSuccess());
    }

    /**
     * Replaces the stored user by the server's account details, of the given type.
     */
    public void setUser(UserTypeEnum userType, AMDUserRestEntity userRest) {
        User user = new User();
        user.setUid(userRest.getId());
        user.setFullName(userRest.getName());
        user.setEmail(userRest.getEmail());
        user.setType(userType);
        AccountUtils.putUser(user);
    }
}
