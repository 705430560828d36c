/*
 * Asks the server for version information with a GET to /hey on a non-secured endpoint and returns
 * the parsed response as a network result. Unlike the other endpoints, it takes no OAuth manager.
 */
package com.allavo.server.endpoints;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.oauthmodule.endpoints.AMDNonSecuredEndPoint;
import com.allavo.server.model.AMDCheckVersionRestEntity;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;

public final class AMDCheckVersionEndpoint extends AMDNonSecuredEndPoint {

    private final CheckVersionService checkVersionService = createInterface(CheckVersionService.class);

    public AMDCheckVersionEndpoint() {
        // BASIC Retrofit logging records the request line and the response status and time,
        // without headers or bodies.
        super(RestAdapter.LogLevel.BASIC);
    }

    public AMDNetworkResult<AMDCheckVersionRestEntity, RetrofitError> checkVersion() {
        final AMDBaseNetworkRun<AMDCheckVersionRestEntity> checkVersionResult =
                new AMDBaseNetworkRun<AMDCheckVersionRestEntity>() {

                    @Override
                    public AMDCheckVersionRestEntity runCore() {
                        return checkVersionService.checkVersion();
                    }
                };

        // run must come before getResult so the returned result reflects the completed call.
        checkVersionResult.run();
        return checkVersionResult.getResult();
    }

    private interface CheckVersionService {

        /**
         * The reply is parsed into AMDCheckVersionRestEntity; the JSON Content-Type header is sent
         * even though this GET carries no body.
         */
        @GET("/hey")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDCheckVersionRestEntity checkVersion();
    }
}
