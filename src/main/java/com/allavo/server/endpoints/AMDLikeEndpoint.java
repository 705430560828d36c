/*
 * Sends like actions for event items to the REST server. createEntity, getEntities and
 * deleteEntity each wrap one synchronous Retrofit call in an AMDBaseNetworkRun, call run, and
 * return the AMDNetworkResult from getResult. Every request targets a like collection under an
 * event and an item, /events/{event}/{type}/{item}/likes, so the three calls differ only in HTTP
 * method and in where the path parts come from. Create and delete take them from a pending item.
 * Listing reads them from ContentValues keys and turns singular type names into plural path
 * segments.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingLikeItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.server.model.eventlog.AMDEmbeddedLikeRestEntity;
import com.allavo.server.model.eventlog.AMDEventLikeContainerRestEntity;
import com.allavo.server.model.eventlog.AMDLikeRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public final class AMDLikeEndpoint
        extends
        AMDBaseFeedEntityEndpoint<AMDPendingLikeItem, AMDLikeRestEntity> {
    /**
     * Built in a field initializer, which Java runs after the superclass constructor returns, so
     * createInterface sees the setup done by super(oAuthImpl).
     */
    private final LikeService likeService = createInterface(LikeService.class);

    public AMDLikeEndpoint(final IIOAuthImpl oAuthImpl) {
        super(oAuthImpl);
    }

    @Override
    public AMDNetworkResult<AMDLikeRestEntity, RetrofitError> getEntity(final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<AMDLikeRestEntity, RetrofitError> createEntity(
            final AMDPendingLikeItem item
    ) {
        // The request runs inside runCore so AMDBaseNetworkRun can hold either the returned entity
        // or the RetrofitError that a failed synchronous call throws, matching the result's two
        // type parameters.
        final AMDBaseNetworkRun<AMDLikeRestEntity> commenceLike =
                new AMDBaseNetworkRun<AMDLikeRestEntity>() {
                    @Override
                    public AMDLikeRestEntity runCore() {
                        // The like is identified entirely by the path; the body is a fresh Like
                        // whose text stays unset.
                        final Like like = new Like();

                        final String eventId = item.getEventId();
                        final String subject = item.getSubject();
                        final String type = item.getType();

                        // The argument order follows the interface (event, item_type, item_id), so
                        // type goes second and subject third; for event e1, type photos and
                        // subject p9 this posts to /events/e1/photos/p9/likes.
                        return likeService.uploadLike(
                                eventId, type, subject, like
                        );
                    }
                };

        // run must come first, because getResult is read right after it returns and only then
        // reflects what runCore produced.
        commenceLike.run();

        return commenceLike.getResult();
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDLikeRestEntity>, RetrofitError> getEntities(
            final ContentValues cvs
    ) {
        final AMDBaseNetworkRun<HashMap<String, AMDLikeRestEntity>> getLikes =
                new AMDBaseNetworkRun<HashMap<String, AMDLikeRestEntity>>() {
                    @Override
                    public HashMap<String, AMDLikeRestEntity> runCore() {
                        // ENTITY_TYPE must be present, since a null here would throw on the equals
                        // call below. Only photo and status are pluralised; any other value,
                        // including one that is already plural, passes through unchanged.
                        String type = cvs.getAsString("com.appmydaydata.ENTITY_TYPE");
                        if (type.equals("photo")) {
                            type = "photos";
                        } else if (type.equals("status")) {
                            type = "statuses";
                        }
                        // Example: type photo, eid e1 and effected_id p9 request
                        // /events/e1/photos/p9/likes. The cast assumes the container's embedded
                        // part is an AMDEmbeddedLikeRestEntity, and the map it returns becomes the
                        // result.
                        return ((AMDEmbeddedLikeRestEntity) likeService.getLikes(
                                cvs.getAsString("eid"),
                                type,
                                cvs.getAsString("effected_id")).getEmbedded()).getLikes();
                    }
                };

        getLikes.run();

        return getLikes.getResult();
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(
            final AMDPendingDeleteItem item
    ) {
        final AMDBaseNetworkRun<String> commenceDelete =
                new AMDBaseNetworkRun<String>() {
                    @Override
                    public String runCore() {
                        // Unlike create, the type segment comes from the delete item's entity
                        // action, and its id names the liked item.
                        final Response result = likeService.deleteLike(
                                item.getEventId(),
                                item.getEntityAction(),
                                item.getId());

                        // Only the HTTP reason phrase of the response is kept as the result
                        // string.
                        return result.getReason();
                    }
                };

        commenceDelete.run();

        return commenceDelete.getResult();
    }

    @Override
    protected String getEndpointType() {
        // Type name this endpoint reports through the base-class hook.
        return "likes";
    }

    /**
     * Retrofit builds the implementation. The methods return the parsed body directly, so they run
     * synchronously and signal failure by throwing RetrofitError.
     */
    private interface LikeService {
        @POST("/events/{event_id}/{item_type}/{item_id}/likes")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDLikeRestEntity uploadLike(
                @Path("event_id") final String event,
                @Path("item_type") final String type,
                @Path("item_id") final String item,
                @Body Like like
        );

        @GET("/events/{event_id}/{type}/{item_id}/likes")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDEventLikeContainerRestEntity getLikes(
                @Path("event_id") final String event,
                @Path("type") final String type,
                @Path("item_id") final String item
        );

        @DELETE("/events/{event_id}/{item_type}/{item_id}/likes")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response deleteLike(
                @Path("event_id") final String event,
                @Path("item_type") final String type,
                @Path("item_id") final String item
        );
    }

    /**
     * Request body for uploadLike; createEntity never fills text.
     */
    class Like {
        String text;
    }
}
