/*
 * Shared base for feed item endpoints that fixes a create, get, get-many and delete contract over
 * pending items and REST entities. It adds one concrete operation, reportAbuse. Each subclass
 * names its resource through getEndpointType, and reportAbuse splices that name into a common
 * report URL. As a result one Retrofit service built here serves every subclass. Both constructors
 * create that service right after the secured-endpoint constructor has run.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDBasePendingItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.oauthmodule.endpoints.AMDSecuredEndpoint;
import com.allavo.oauthmodule.model.Stub;
import com.allavo.server.model.AMDBaseRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public abstract class AMDBaseFeedEntityEndpoint<T extends AMDBasePendingItem, X extends AMDBaseRestEntity>
        extends AMDSecuredEndpoint {

    /**
     * Package-visible and set by both constructors; the announcement and comment endpoints create
     * their own service interfaces next to this one.
     */
    BaseService service;

    protected AMDBaseFeedEntityEndpoint(final IIOAuthImpl manager) {
        super(manager);
        service = createInterface(BaseService.class);
    }

    /**
     * Same as the other constructor but passes an explicit API URL to the secured parent before
     * the report service is built.
     */
    protected AMDBaseFeedEntityEndpoint(final IIOAuthImpl authImpl, final String apiUrl) {
        super(authImpl, apiUrl);
        service = createInterface(BaseService.class);
    }

    public abstract AMDNetworkResult<X, RetrofitError> createEntity(final T item);

    public abstract AMDNetworkResult<X, RetrofitError> getEntity(final ContentValues cvs);

    public abstract AMDNetworkResult<HashMap<String, X>, RetrofitError> getEntities(final ContentValues cvs);

    public abstract AMDNetworkResult<String, RetrofitError> deleteEntity(final AMDPendingDeleteItem item);

    /**
     * Plural resource name that becomes the item_type segment of the report URL, so a wrong value
     * sends reports to a different path.
     */
    protected abstract String getEndpointType();

    /**
     * Reads the event and item ids from a delete-type pending item, so the same item shape used
     * for deletion can be reported; for a comment endpoint with event "e1" and item "c9" this
     * posts to /events/e1/comments/c9/report.
     */
    public AMDNetworkResult<Response, RetrofitError> reportAbuse(final AMDPendingDeleteItem item) {
        final AMDBaseNetworkRun<Response> commenceReport = new AMDBaseNetworkRun<Response>() {
            @Override
            public Response runCore() {
                final String eventId = item.getEventId();
                final String itemId = item.getId();
                // getEndpointType is resolved at call time, so the subclass's name is used even
                // though the call is made in the base class, and a Stub fills the body the POST
                // declares.
                return service.reportAbuse(eventId, getEndpointType(), itemId, new Stub());
            }
        };
        commenceReport.run();
        return commenceReport.getResult();
    }

    interface BaseService {

        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/events/{event_id}/{item_type}/{item_id}/report")
        Response reportAbuse(@Path("event_id") final String eventId,
                             @Path("item_type") String itemType,
                             @Path("item_id") String itemId,
                             @Body Stub stub);
    }
}
