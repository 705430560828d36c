/*
 * Creates, lists and deletes comments on event items such as photos and statuses. Each method
 * reads ids from a pending item or a ContentValues bag and builds the item's URL from event id,
 * item type and item id. It then runs the call through an AMDBaseNetworkRun and returns that run's
 * result. Listing unwraps the response's embedded container into a map of comments. Abuse reports
 * use the inherited service with the "comments" segment, and getEntity returns null.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingCommentItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.server.model.eventlog.AMDCommentRestEntity;
import com.allavo.server.model.eventlog.AMDEmbeddedCommentRestEntity;
import com.allavo.server.model.eventlog.AMDEventCommentContainerRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public final class AMDCommentEndpoint extends AMDBaseFeedEntityEndpoint<AMDPendingCommentItem, AMDCommentRestEntity> {

    private final CommentService commentService = createInterface(CommentService.class);

    public AMDCommentEndpoint(final IIOAuthImpl manager) {
        super(manager);
    }

    @Override
    public AMDNetworkResult<AMDCommentRestEntity, RetrofitError> createEntity(final AMDPendingCommentItem item) {
        final AMDBaseNetworkRun<AMDCommentRestEntity> commenceLike = new AMDBaseNetworkRun<AMDCommentRestEntity>() {
            @Override
            public AMDCommentRestEntity runCore() {
                final Comment comment = new Comment();
                comment.text = item.getText();
                final String eventId = item.getEventId();
                // The subject supplies the commented item's id and the type its item_type segment,
                // so event "e1", type "photos" and subject "p7" post to
                // /events/e1/photos/p7/comments.
                final String subject = item.getSubject();
                final String type = item.getType();
                return commentService.uploadComment(eventId, type, subject, comment);
            }
        };
        commenceLike.run();
        return commenceLike.getResult();
    }

    @Override
    public AMDNetworkResult<AMDCommentRestEntity, RetrofitError> getEntity(final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDCommentRestEntity>, RetrofitError> getEntities(final ContentValues cvs) {
        final AMDBaseNetworkRun<HashMap<String, AMDCommentRestEntity>> getComments =
                new AMDBaseNetworkRun<HashMap<String, AMDCommentRestEntity>>() {
                    @Override
                    public HashMap<String, AMDCommentRestEntity> runCore() {

                        // The ENTITY_TYPE key must be present, since a missing value gives null
                        // and the equals call below throws.
                        String type = cvs.getAsString("com.appmydaydata.ENTITY_TYPE");
                        // Singular types are pluralized to match the URL segment: "photo" becomes
                        // "photos", "status" becomes "statuses", and any other value passes
                        // through unchanged.
                        if (type.equals("photo")) {
                            type = "photos";
                        } else if (type.equals("status")) {
                            type = "statuses";
                        }
                        // The event id comes from "eid" and the item id from "effected_id". The
                        // cast assumes the container's embedded part is a comment entity, and any
                        // other type throws ClassCastException inside runCore.
                        return ((AMDEmbeddedCommentRestEntity) commentService.getComments(cvs.getAsString("eid"),
                                type, cvs.getAsString("effected_id")).getEmbedded()).getComments();
                    }
                };
        getComments.run();
        return getComments.getResult();
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(final AMDPendingDeleteItem item) {
        final AMDBaseNetworkRun<String> commenceDelete = new AMDBaseNetworkRun<String>() {
            @Override
            public String runCore() {
                // The item's entity action fills item_type, so the DELETE goes to
                // /events/{event_id}/{action}/{id}; only the HTTP reason phrase of the response is
                // returned, not a parsed body.
                return commentService.deleteComment(item.getEventId(),
                        item.getEntityAction(), item.getId()).getReason();
            }
        };
        commenceDelete.run();
        return commenceDelete.getResult();
    }

    @Override
    protected String getEndpointType() {
        // Used by the inherited reportAbuse, giving /events/{event_id}/comments/{item_id}/report.
        return "comments";
    }

    private interface CommentService {
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/events/{event_id}/{item_type}/{item_id}/comments")
        AMDCommentRestEntity uploadComment(@Path("event_id") final String eventId,
                                           @Path("item_type") final String type, @Path("item_id") String id, @Body final Comment c);

        /**
         * The path variable here is named type rather than item_type, but it fills the same second
         * segment as in uploadComment.
         */
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @GET("/events/{event_id}/{type}/{item_id}/comments")
        AMDEventCommentContainerRestEntity getComments(@Path("event_id") final String eventId,
                                                       @Path("type") final String type, @Path("item_id") String id);

        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @DELETE("/events/{event_id}/{item_type}/{item_id}")
        Response deleteComment(@Path("event_id") final String eventId,
                               @Path("item_type") final String type, @Path("item_id") String id);
    }

    /**
     * Request body for uploadComment; its one field carries the comment text under the key text.
     */
    class Comment {
        String text;

    }
}
