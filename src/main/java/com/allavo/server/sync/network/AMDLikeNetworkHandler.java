/*
 * Like-specific handler for the generic entity handler, supplying a new AMDLikeEndpoint for each
 * request. Instances come only from getNewInstance because the constructor is private.
 */
package com.allavo.server.sync.network;

import com.allavo.model.pending.AMDPendingLikeItem;
import com.allavo.server.endpoints.AMDLikeEndpoint;
import com.allavo.server.model.eventlog.AMDLikeRestEntity;
import com.allavo.util.AccountUtils;

public class AMDLikeNetworkHandler extends AMDBaseEntityNetworkHandler<AMDPendingLikeItem,AMDLikeRestEntity> {

    private AMDLikeNetworkHandler(){}

    protected static AMDLikeNetworkHandler getNewInstance(){
        return  new AMDLikeNetworkHandler();
    }

    public AMDLikeRestEntity getDummyResult(AMDPendingLikeItem item) {
        // Built locally with no network call: the pending item's id and subject, the current time,
        // the signed-in profile id, and 0 as the last constructor argument.
        AMDLikeRestEntity restEntity = new AMDLikeRestEntity(item.getId(), System.currentTimeMillis(),
                AccountUtils.getAMDProfileId(), item.getSubject(), 0);

        return restEntity;
    }

    @Override
    protected AMDLikeEndpoint getEndPoint() {
        return new AMDLikeEndpoint(getOAuthImplementation());
    }
}
