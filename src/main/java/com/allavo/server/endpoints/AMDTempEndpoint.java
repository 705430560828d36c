/*
 * Asks the server about the sharing state of one photo in an event without blocking; the answer
 * arrives as a raw Response through the caller's callback.
 */
package com.allavo.server.endpoints;

import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.oauthmodule.endpoints.AMDSecuredEndpoint;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public final class AMDTempEndpoint
        extends
        AMDSecuredEndpoint {
    private final TempService tempService = createInterface(TempService.class);

    public AMDTempEndpoint(final IIOAuthImpl oAuthImpl) {
        super(oAuthImpl);

    }

    /**
     * For event e1 and photo p9 this issues GET /events/e1/photos/p9/sharing and returns
     * immediately; cb later gets either the Response or a RetrofitError.
     */
    public void isReady(final String event, String photo_id,
                        final Callback<Response> cb) {
        tempService.isReady(event, photo_id, cb);
    }

    private interface TempService {
        @GET("/events/{event}/photos/{photo_id}/sharing")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        void isReady(@Path("event") String eventId, @Path("photo_id") String photo_id,
                     Callback<Response> cb);
    }
}
