/*
 * Posts and deletes text statuses within an event. createEntity and deleteEntity each wrap one
 * synchronous Retrofit call in an AMDBaseNetworkRun, call run, and return the AMDNetworkResult
 * from getResult. The status text travels in a JSON body, while the event and status ids form the
 * path.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingStatusItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public final class AMDStatusEndpoint
        extends
        AMDBaseFeedEntityEndpoint<AMDPendingStatusItem, AMDStatusRestEntity> {
    private final StatusService statusService = createInterface(StatusService.class);

    public AMDStatusEndpoint(
            final IIOAuthImpl oAuthImpl
    ) {
        // Passes null for the address argument, which the photo endpoint fills with its upload
        // host.
        super(oAuthImpl, null);
    }

    @Override
    public AMDNetworkResult<AMDStatusRestEntity, RetrofitError> getEntity(final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<AMDStatusRestEntity, RetrofitError> createEntity(
            final AMDPendingStatusItem item
    ) {
        final AMDBaseNetworkRun<AMDStatusRestEntity> commenceUpload =
                new AMDBaseNetworkRun<AMDStatusRestEntity>() {
                    @Override
                    public AMDStatusRestEntity runCore() {
                        // Only the text is copied from the pending item; for event e1 the request
                        // is POST /events/e1/statuses.
                        final Status status = new Status();
                        status.text = item.getText();

                        final String eventId = item.getEventId();

                        return statusService.uploadStatus(eventId, status);
                    }
                };

        commenceUpload.run();

        return commenceUpload.getResult();
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDStatusRestEntity>, RetrofitError> getEntities(
            final ContentValues cvs
    ) {
        return null;
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(
            final AMDPendingDeleteItem item
    ) {
        final AMDBaseNetworkRun<String> commenceDelete =
                new AMDBaseNetworkRun<String>() {
                    @Override
                    public String runCore() {
                        // Removes the status at /events/{event}/statuses/{id} and keeps only the
                        // reason phrase of the response.
                        return statusService.deleteStatus(item.getEventId(), item.getId()).getReason();
                    }
                };

        commenceDelete.run();

        return commenceDelete.getResult();
    }

    @Override
    protected String getEndpointType() {
        return "statuses";
    }

    private interface StatusService {
        @POST("/events/{event_id}/statuses")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDStatusRestEntity uploadStatus(
                @Path("event_id") final String event,
                @Body Status status
        );

        @DELETE("/events/{event_id}/statuses/{item_id}")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response deleteStatus(
                @Path("event_id") final String event,
                @Path("item_id") final String item
        );
    }

    /**
     * JSON body for uploadStatus.
     */
    class Status {
        String text;
    }
}
