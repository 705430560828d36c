/*
 * Announcement entity network handler: plugs the announcement endpoint into the base handler's
 * create, delete, report and fetch flows.
 */
package com.allavo.server.sync.network;

import com.allavo.model.pending.AMDPendingAnnouncementItem;
import com.allavo.server.endpoints.AMDAnnouncementEndpoint;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.util.AMDLogger;

public class AMDAnnouncementNetworkHandler extends AMDBaseEntityNetworkHandler<AMDPendingAnnouncementItem, AMDAnnouncementRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDAnnouncementNetworkHandler.class);

    private AMDAnnouncementNetworkHandler(){
        // Use getNewInstance()
    }

    protected static AMDAnnouncementNetworkHandler getNewInstance(){
        return new AMDAnnouncementNetworkHandler();
    }

    @Override
    protected AMDAnnouncementEndpoint getEndPoint() {
        // A new endpoint is built on every call, carrying the OAuth implementation from the base
        // class.
        return new AMDAnnouncementEndpoint(getOAuthImplementation());
    }
}
