/*
 * Status-specific handler for the generic entity handler, supplying the endpoint it calls; the
 * private constructor leaves getNewInstance as the only way to create one.
 */
package com.allavo.server.sync.network;

import com.allavo.model.pending.AMDPendingStatusItem;
import com.allavo.server.endpoints.AMDStatusEndpoint;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;
import com.allavo.util.AMDLogger;

public class AMDStatusNetworkHandler extends AMDBaseEntityNetworkHandler<AMDPendingStatusItem, AMDStatusRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDStatusNetworkHandler.class);

    private AMDStatusNetworkHandler() {
    }

    protected static AMDStatusNetworkHandler getNewInstance() {
        return new AMDStatusNetworkHandler();
    }

    @Override
    protected AMDStatusEndpoint getEndPoint() {
        // A new endpoint is built on every call, using this instance's OAuth implementation.
        return new AMDStatusEndpoint(getOAuthImplementation());
    }
}
