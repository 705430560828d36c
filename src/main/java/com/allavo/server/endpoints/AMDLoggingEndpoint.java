/*
 * Sends a flat string map as a JSON body to the server's logging path through the secured endpoint
 * base, without waiting for the answer.
 */
package com.allavo.server.endpoints;

import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.oauthmodule.endpoints.AMDSecuredEndpoint;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public final class AMDLoggingEndpoint
        extends
        AMDSecuredEndpoint {
    private final TempService tempService = createInterface(TempService.class);

    public AMDLoggingEndpoint(final IIOAuthImpl oAuthImpl) {
        super(oAuthImpl);

    }

    /**
     * Returns at once; Retrofit runs the POST in the background and reports either the Response or
     * a RetrofitError to cb.
     */
    public void log(final HashMap<String, String> map,
                    final Callback<Response> cb) {
        tempService.log(map, cb);
    }

    private interface TempService {
        /**
         * The trailing Callback parameter and the void return make this an asynchronous Retrofit
         * method.
         */
        @POST("/hey")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        void log(@Body HashMap<String, String> map, Callback<Response> cb);
    }
}
