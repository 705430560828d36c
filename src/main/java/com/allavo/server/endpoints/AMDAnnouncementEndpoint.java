/*
 * Posts an announcement for an event. createEntity wraps the pending item's text in a one-field
 * body and sends it to the event's announcements URL through a Retrofit service. It then returns
 * the outcome as a network result. The read and delete operations of the shared feed contract
 * return null here. Abuse reports come from the inherited base service, using the "announcements"
 * type segment.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingAnnouncementItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public final class AMDAnnouncementEndpoint
        extends AMDBaseFeedEntityEndpoint<AMDPendingAnnouncementItem, AMDAnnouncementRestEntity> {

    /**
     * Field initializers run after super(manager) returns, so createInterface works on an already
     * constructed parent endpoint.
     */
    private final AnnouncementService announcementService = createInterface(AnnouncementService.class);

    public AMDAnnouncementEndpoint(final IIOAuthImpl manager) {
        super(manager);
    }

    @Override
    public AMDNetworkResult<AMDAnnouncementRestEntity, RetrofitError> createEntity(final AMDPendingAnnouncementItem item) {
        // runCore only builds and sends the request, and run must be called before getResult so
        // the result belongs to the finished call.
        final AMDBaseNetworkRun<AMDAnnouncementRestEntity> commenceUpload = new AMDBaseNetworkRun<AMDAnnouncementRestEntity>() {
            @Override
            public AMDAnnouncementRestEntity runCore() {
                final Announcement announcement = new Announcement();
                announcement.content = item.getText();
                final String eventId = item.getEventId();
                // For event id "e1" the request goes to /events/e1/announcements with a JSON body
                // holding only the content key.
                return announcementService.uploadStatus(eventId, announcement);
            }
        };
        commenceUpload.run();
        return commenceUpload.getResult();
    }

    @Override
    public AMDNetworkResult<AMDAnnouncementRestEntity, RetrofitError> getEntity(final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDAnnouncementRestEntity>, RetrofitError> getEntities(final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(final AMDPendingDeleteItem item) {
        return null;
    }

    @Override
    protected String getEndpointType() {
        // Used by the inherited reportAbuse as the item_type path segment, giving
        // /events/{event_id}/announcements/{item_id}/report.
        return "announcements";
    }

    private interface AnnouncementService {

        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/events/{event_id}/announcements")
        AMDAnnouncementRestEntity uploadStatus(@Path("event_id") final String eventId, @Body final Announcement req);
    }

    /**
     * Request body for uploadStatus; its single field name is the key under which the text is
     * sent.
     */
    class Announcement {
        String content;
    }
}
