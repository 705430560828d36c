/*
 * Asks the server whether this app version is still supported and returns either the version
 * entity or a message string.
 */
package com.allavo.server.sync.network;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.server.endpoints.AMDCheckVersionEndpoint;
import com.allavo.server.model.AMDCheckVersionRestEntity;

import retrofit.RetrofitError;

public class AMDCheckVersionNetworkHandler extends AMDNetworkDataHandler {


    public AMDNetworkResult<AMDCheckVersionRestEntity, String> checkVersion(){
        // call web service
        AMDCheckVersionEndpoint server = new AMDCheckVersionEndpoint();
        AMDNetworkResult<AMDCheckVersionRestEntity, RetrofitError> result = server.checkVersion();
        AMDNetworkResult<AMDCheckVersionRestEntity, String> returnResult;

        // Kept as the message for conversion and unexpected failures, which the switch below does
        // not handle.
        String message = "an error has occurred";

        if(result.isSuccess()){
            returnResult = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            RetrofitError error = result.getError();

            switch (error.getKind()) {
                case NETWORK:
                    // Network failures get the localized try-again text; HTTP failures get the
                    // server's error text or an empty string.
                    message = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    message = handleAPIErrorCode(error);
                    if (message == null) {
                        message = "";
                    }
                    break;
            }
            returnResult = AMDNetworkResult.createError(message);
        }

        return returnResult;

    }
}
