/*
 * Talks to the event API through a secured endpoint. It covers opting into an event by token,
 * reading an event log, creating and editing events, and uploading a cover photo. It also fetches
 * designs, the user's events and sticker packs. Every public method builds an AMDBaseNetworkRun
 * whose runCore makes at most one call on the Retrofit EventService, then calls run and returns
 * its result. getEmptyResult follows the same path without any request and produces an empty event
 * log. Small package-level classes hold the request bodies and unwrap the events list response.
 */
package com.allavo.server.endpoints;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingCreateEventItem;
import com.allavo.model.pending.AMDPendingEditEventItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.oauthmodule.endpoints.AMDSecuredEndpoint;
import com.allavo.oauthmodule.model.Stub;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.model.event.AMDStickersContainerRestEntity;
import com.allavo.server.model.event.AMDThemeColorsRestEntity;
import com.allavo.server.model.eventlog.AMDDictionaryRestEntity;
import com.allavo.server.model.eventlog.AMDEmbeddedLogRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogContainerRestEntity;
import com.allavo.server.sync.network.AMDEventLogSparse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public final class AMDEventEndpoint extends AMDSecuredEndpoint {

    /**
     * Field initializers run after super(manager) returns, so the service is created from the
     * fully constructed secured endpoint.
     */
    private final EventService eventService = createInterface(EventService.class);

    public AMDEventEndpoint(final IIOAuthImpl manager) {
        super(manager);
    }

    /**
     * The token is the only path segment of /opt-in/{token}; a Stub fills the POST body, and the
     * reply is parsed as an event entity.
     */
    public AMDNetworkResult<AMDEventRestEntity, RetrofitError> optInEventUsingOptInToken(final String optInToken) {
        final AMDBaseNetworkRun<AMDEventRestEntity> optInQuery = new AMDBaseNetworkRun<AMDEventRestEntity>() {
            @Override
            public AMDEventRestEntity runCore() {
                return eventService.optIntoEventUsingToken(optInToken, new Stub());
            }
        };
        optInQuery.run();
        return optInQuery.getResult();
    }

    public AMDNetworkResult<AMDEventLogContainerRestEntity, RetrofitError>
    getEventLog(final AMDEventLogSparse sparse) {

        final AMDBaseNetworkRun<AMDEventLogContainerRestEntity> eventLogQuery =
                new AMDBaseNetworkRun<AMDEventLogContainerRestEntity>() {
                    @Override
                    public AMDEventLogContainerRestEntity runCore() {

                        // Positions in the sparse holder map to arguments as follows: 0 is the
                        // event id, 2 goes to later_than, 1 to earlier_than and 3 to hash_tag.
                        // Swapping them would query the wrong window. Retrofit leaves out a query
                        // parameter whose value is null, so unset positions drop out of the URL.
                        return eventService.getEventLog(sparse.get(0), sparse.get(2),
                                sparse.get(1), sparse.get(3));
                    }
                };
        eventLogQuery.run();
        return eventLogQuery.getResult();
    }

    public AMDNetworkResult<AMDEventRestEntity, RetrofitError>
    createEvent(final AMDPendingCreateEventItem item) {

        final AMDBaseNetworkRun<AMDEventRestEntity> editEvent =
                new AMDBaseNetworkRun<AMDEventRestEntity>() {
                    @Override
                    public AMDEventRestEntity runCore() {

                        // Title, design, start time and timezone id are copied from the pending
                        // item as they are; nothing is checked or converted before the POST to
                        // /events.
                        Create create = new Create();
                        create.title = item.getTitleName();
                        create.design = item.getDesignName();
                        create.start_at = item.getTime();
                        create.timezone = item.getTimezoneId();
                        // Each created event gets this single fixed sticker pack id, whatever the
                        // pending item holds.
                        create.sticker_packs = new String[]{"552fe45199b08813248b45a5"};
                        return eventService.createEvent(create);
                    }
                };
        editEvent.run();
        return editEvent.getResult();
    }

    public AMDNetworkResult<AMDEventRestEntity, RetrofitError>
    editEvent(final AMDPendingEditEventItem item, final String eventId) {

        final AMDBaseNetworkRun<AMDEventRestEntity> editEvent =
                new AMDBaseNetworkRun<AMDEventRestEntity>() {
                    @Override
                    public AMDEventRestEntity runCore() {

                        // Only title, design and sticker packs are set, so the PATCH body to
                        // /events/{event_id} carries no start time or timezone.
                        Edit edit = new Edit();
                        edit.title = item.getTitleName();
                        edit.design = item.getDesignName();
                        // Unlike createEvent, the packs come from the item, as an ArrayList of
                        // ids.
                        edit.sticker_packs = item.getStickerIds();
                        return eventService.editEvent(edit, eventId);
                    }
                };
        editEvent.run();
        return editEvent.getResult();
    }

    public AMDNetworkResult<AMDEventRestEntity, RetrofitError>
    uploadPhoto(final String eventId, final String pendingFileName) {

        final AMDBaseNetworkRun<AMDEventRestEntity> uploadEventPhoto =
                new AMDBaseNetworkRun<AMDEventRestEntity>() {
                    @Override
                    public AMDEventRestEntity runCore() {
                        // The path must name a readable file by the time the request body is
                        // written, and its type is declared image/jpeg whatever the file holds.
                        File file = new File(pendingFileName);
                        TypedFile typedFile = new TypedFile("image/jpeg", file);
                        // Sent as a multipart form to /upload-cover-photo with an event_id part
                        // and a contents part, so the event id travels in the body rather than the
                        // URL.
                        return eventService.uploadPhoto(eventId, typedFile);
                    }
                };
        uploadEventPhoto.run();
        return uploadEventPhoto.getResult();
    }

    public AMDNetworkResult<AMDThemeColorsRestEntity, RetrofitError>
    queryForDesign(final String designId) {

        final AMDBaseNetworkRun<AMDThemeColorsRestEntity> queryForDesign =
                new AMDBaseNetworkRun<AMDThemeColorsRestEntity>() {
                    @Override
                    public AMDThemeColorsRestEntity runCore() {
                        // Fetches the theme colors for one design from /designs/{design_id}.
                        return eventService.queryForDesign(designId);
                    }
                };
        queryForDesign.run();
        return queryForDesign.getResult();
    }

    public AMDNetworkResult<List<AMDEventRestEntity>, RetrofitError>
    getMyEvents() {

        final AMDBaseNetworkRun<List<AMDEventRestEntity>> queryForEvents =
                new AMDBaseNetworkRun<List<AMDEventRestEntity>>() {
                    @Override
                    public List<AMDEventRestEntity> runCore() {
                        // The reply nests the list as _embedded.events, and a reply without
                        // _embedded makes the next line throw a NullPointerException inside
                        // runCore.
                        GetEventsWrapper wrapper = eventService.getMyEvents();
                        return wrapper._embedded.events;
                    }
                };
        queryForEvents.run();
        return queryForEvents.getResult();
    }

    public AMDNetworkResult<AMDStickersContainerRestEntity, RetrofitError>
    getMyStickers() {

        final AMDBaseNetworkRun<AMDStickersContainerRestEntity> queryForEvents =
                new AMDBaseNetworkRun<AMDStickersContainerRestEntity>() {
                    @Override
                    public AMDStickersContainerRestEntity runCore() {
                        // Returned as parsed from GET /sticker-packs, with no unwrapping; the
                        // request takes no event id, so the list is not filtered per event here.
                        final AMDStickersContainerRestEntity result =
                                eventService.getMyStickers();
                        return result;
                    }
                };
        queryForEvents.run();
		return queryForEvents.getResult();
    }


    // ************************************
    // API NOTHING RESULT
    // ************************************
    public AMDNetworkResult<AMDEventLogContainerRestEntity, String>
    getEmptyResult() {

        // No request is made: runCore only builds an empty log container, so callers get an
        // event-log result shaped like getEventLog's. Unlike the other methods, the declared error
        // type is String.
        final AMDBaseNetworkRun<AMDEventLogContainerRestEntity> queryForNothing =
                new AMDBaseNetworkRun<AMDEventLogContainerRestEntity>() {
                    @Override
                    public AMDEventLogContainerRestEntity runCore() {
                        final AMDEventLogContainerRestEntity result =
                                new AMDEventLogContainerRestEntity();
                        // An empty entry list and an empty dictionary form a log with no entries.
                        final AMDEmbeddedLogRestEntity embeddedLogRestEntity =
                                new AMDEmbeddedLogRestEntity(new ArrayList<>(),
                                        new AMDDictionaryRestEntity());
                        result.setBaseEntities(embeddedLogRestEntity);
                        // Links are set to an empty map rather than left unset.
                        result._links = new HashMap<>();
                        return result;
                    }
                };
        queryForNothing.run();
        return queryForNothing.getResult();
    }

    // ************************************
    // INTERFACES
    // ************************************
    private interface EventService {

        // ************************************
        // EVENT LOG
        // ************************************
        @GET("/events/{event_id}/event-log")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDEventLogContainerRestEntity getEventLog(@Path("event_id") final String eventId,
                                                   @Query("later_than") final String later_than, @Query("earlier_than") final String earlier_than,
                                                   @Query("hash_tag") final String hashTags);

        // ************************************
        // OPT IN USING TOKEN
        // ************************************
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/opt-in/{token}")
        AMDEventRestEntity optIntoEventUsingToken(@Path("token") final String optInToken, @Body final Stub body);

        // ************************************
        // CREATE EVENT
        // ************************************
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/events")
        AMDEventRestEntity createEvent(@Body final Create create);


        // ************************************
        // EDIT EVENT
        // ************************************
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @PATCH("/events/{event_id}")
        AMDEventRestEntity editEvent(@Body final Edit edit,
                                     @Path("event_id") final String eventId);


        // ************************************
        // UPLOAD COVER PHOTO
        // ************************************
        @Headers({"Accept: application/json"})
        @Multipart
        @POST("/upload-cover-photo")
        AMDEventRestEntity uploadPhoto
        (@Part("event_id") final String eventId, @Part("contents") final TypedFile typedFile);


        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @GET("/designs/{design_id}")
        AMDThemeColorsRestEntity queryForDesign(
                @Path("design_id") final String designId);


        /**
         * Returns the wrapper below rather than the list; getMyEvents unwraps it.
         */
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @GET("/users/me/events")
        GetEventsWrapper getMyEvents();


        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @GET("/sticker-packs")
        AMDStickersContainerRestEntity getMyStickers();
    }

    // ************************************
    // SERVICE TYPES
    // ************************************
    class Create {
        /**
         * Body of createEvent. The snake_case names sticker_packs and start_at are kept because
         * field names are written as the JSON keys.
         */
        String title;
        String design;
        String[] sticker_packs;
        String timezone;
        String start_at;
    }

    /**
     * Body of the PATCH in editEvent. It has fewer fields than Create, so only these three keys
     * can be sent.
     */
    class Edit {
        String title;
        String design;
        ArrayList<String> sticker_packs;
    }

    // ************************************
    // DTOs
    // ************************************
    class GetEventsWrapper {
        /**
         * Matches the _embedded object of the /users/me/events reply; the underscore in the name
         * mirrors that key.
         */
        PastEventsWrapper _embedded;
    }

    /**
     * Inner level of that reply, holding the events array that getMyEvents returns.
     */
    class PastEventsWrapper {
        List<AMDEventRestEntity> events;
    }
}
