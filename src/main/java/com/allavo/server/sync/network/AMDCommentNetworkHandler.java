/*
 * Comment entity network handler: supplies the comment endpoint so the base class's create,
 * delete, report and fetch flows work on pending comments.
 */
package com.allavo.server.sync.network;

import com.allavo.model.pending.AMDPendingCommentItem;
import com.allavo.server.endpoints.AMDCommentEndpoint;
import com.allavo.server.model.eventlog.AMDCommentRestEntity;

public class AMDCommentNetworkHandler extends AMDBaseEntityNetworkHandler<AMDPendingCommentItem, AMDCommentRestEntity> {

    private AMDCommentNetworkHandler(){
        // Use getNewInstance()
    }

    protected static AMDCommentNetworkHandler getNewInstance(){
        return new AMDCommentNetworkHandler();
    }

    @Override
    protected AMDCommentEndpoint getEndPoint(){
        return new AMDCommentEndpoint(getOAuthImplementation());
    }
}
