/*
 * Fetches pages of the event log through AMDEventEndpoint and turns Retrofit failures into plain
 * message text for callers. getNewerUpdates and getEarlierUpdates both run getEventLog between
 * adding and removing a named request on the AMDNetworking singleton, so other code can see that a
 * fetch of that kind is running. Each call builds a new endpoint with the OAuth implementation
 * owned by this handler instance.
 */
package com.allavo.server.sync.network;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.server.endpoints.AMDEventEndpoint;
import com.allavo.server.model.eventlog.AMDEventLogContainerRestEntity;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.server.sync.AMDNetworking;
import com.allavo.util.AMDLogger;

import retrofit.RetrofitError;

public class AMDEventLogNetworkHandler extends AMDNetworkDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDEventLogNetworkHandler.class);

    public AMDNetworkResult<AMDEventLogContainerRestEntity, String> getNewerUpdates(AMDEventLogSparse params){
        // The request is registered while the network call is running and removed afterwards
        AMDNetworking.getInstance().addRequest(AMDEventLogManager.NEW_UPDATES);
        // The same getEventLog call serves both directions; which page comes back depends only on
        // the keys set in params.
        AMDNetworkResult<AMDEventLogContainerRestEntity, String> retVal = getEventLog(params);
        AMDNetworking.getInstance().removeRequest(AMDEventLogManager.NEW_UPDATES);
        return retVal;
    }

    public AMDNetworkResult<AMDEventLogContainerRestEntity, String> getEmptyResult(){
        // Only builds an endpoint and asks it for its empty result; what that result holds is
        // decided by AMDEventEndpoint.
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());

        return endpoint.getEmptyResult();
    }

    public AMDNetworkResult<AMDEventLogContainerRestEntity, String> getEarlierUpdates(AMDEventLogSparse params){
        // The request is registered while the network call is running and removed afterwards
        AMDNetworking.getInstance().addRequest(AMDEventLogManager.EARLIER_UPDATES);
        AMDNetworkResult<AMDEventLogContainerRestEntity, String> retVal = getEventLog(params);
        AMDNetworking.getInstance().removeRequest(AMDEventLogManager.EARLIER_UPDATES);
        return retVal;
    }

    public AMDNetworkResult<AMDEventLogContainerRestEntity, String> getEventLog(AMDEventLogSparse params){

        AMDNetworkResult<AMDEventLogContainerRestEntity, String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        // The endpoint reports failures as RetrofitError; this method converts them to String
        // errors so callers never handle Retrofit types.
        AMDNetworkResult<AMDEventLogContainerRestEntity, RetrofitError> result = endpoint.getEventLog(params);
        if(result.isSuccess()){
            // The success path returns at once, so retVal is only assigned on the error path.
            return  AMDNetworkResult.createSuccess(result.getResult());
        }
        else{
            RetrofitError retrofitError = result.getError();

            // CONVERSION and UNEXPECTED have no case, so they keep this lowercase default, while
            // NETWORK gives "Try again".
            String text = "try again";
            switch (retrofitError.getKind()){
                case NETWORK:
                    text = "Try again";
                    break;
                case HTTP:
                    text = handleAPIErrorCode(retrofitError);
                    // handleAPIErrorCode returns null for statuses it does not map, such as 409,
                    // and the error text is then empty.
                    if (null == text)
                        text = "";
                    break;

            }
            retVal = AMDNetworkResult.createError(text);
        }

        return retVal;
    }
}
