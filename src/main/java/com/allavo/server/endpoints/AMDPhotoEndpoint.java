/*
 * Handles event photos against a host that is passed to the base constructor and can be overridden
 * by a system property. getEntity, createEntity, deleteEntity and uploadPhoto each wrap one
 * synchronous Retrofit call in an AMDBaseNetworkRun, call run, and return its AMDNetworkResult.
 * Creating a photo record and sending its bytes are separate calls. createEntity posts only the
 * caption under the event. uploadPhoto sends the file as a multipart request keyed by the pending
 * item's id, with a progress listener built from that same item.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.interfaces.ProgressListener;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.retrofit.CountingTypedFile;
import com.allavo.server.endpoints.listeners.AMDUploadProgressListener;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.util.AMDLogger;

import java.io.File;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public final class AMDPhotoEndpoint
        extends
        AMDBaseFeedEntityEndpoint<AMDPendingPhotoItem, AMDPhotoRestEntity> {

    /**
     * Read once when the class loads, so the system property must be set before then to replace
     * the default host.
     */
    public static final String PHOTOS_SERVER_API_ADDRESS
            = System.getProperty("PHOTOS_SERVER_API_ADDRESS", "https://api-upload.photos.example");

    private static final String TAG = AMDLogger.makeLogTag(AMDPhotoEndpoint.class);

    /**
     * The field initializer runs after super(...) returns, so the interface is created once the
     * base has received PHOTOS_SERVER_API_ADDRESS.
     */
    private final PhotoService photoService = createInterface(PhotoService.class);

    public AMDPhotoEndpoint(final IIOAuthImpl oAuthImpl) {
        super(oAuthImpl, PHOTOS_SERVER_API_ADDRESS);
    }

    @Override
    public AMDNetworkResult<AMDPhotoRestEntity, RetrofitError> getEntity(
            final ContentValues cvs) {
        final AMDBaseNetworkRun<AMDPhotoRestEntity> commenceGet =
                new AMDBaseNetworkRun<AMDPhotoRestEntity>() {
                    @Override
                    public AMDPhotoRestEntity runCore() {
                        // eid and effected_id name the event and the photo; for eid e1 and
                        // effected_id p9 the request is GET /events/e1/photos/p9.
                        final String eventId = cvs.getAsString("eid");
                        final String itemId = cvs.getAsString("effected_id");
                        return photoService.getPhoto(eventId, itemId);
                    }
                };
        commenceGet.run();

        return commenceGet.getResult();
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDPhotoRestEntity>, RetrofitError> getEntities(
            final ContentValues cvs) {
        return null;
    }

    @Override
    public AMDNetworkResult<AMDPhotoRestEntity, RetrofitError> createEntity(
            final AMDPendingPhotoItem item
    ) {
        final AMDBaseNetworkRun<AMDPhotoRestEntity> commenceUpload =
                new AMDBaseNetworkRun<AMDPhotoRestEntity>() {
                    @Override
                    public AMDPhotoRestEntity runCore() {
                        final String eventId = item.getEventId();

                        // Only the caption travels here; the picture bytes are sent by
                        // uploadPhoto.
                        final CaptionContainer captionContainer = new CaptionContainer();
                        captionContainer.caption = item.getCaption();

                        return photoService.createPhoto(eventId, captionContainer);
                    }
                };

        commenceUpload.run();

        return commenceUpload.getResult();
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(
            final AMDPendingDeleteItem item
    ) {
        final AMDBaseNetworkRun<String> commenceDelete =
                new AMDBaseNetworkRun<String>() {
                    @Override
                    public String runCore() {
                        // Only the HTTP reason phrase of the DELETE response is returned.
                        return photoService.deletePhoto(item.getEventId(), item.getId()).getReason();
                    }
                };

        commenceDelete.run();

        return commenceDelete.getResult();
    }

    @Override
    protected String getEndpointType() {
        return "photos";
    }

    public AMDNetworkResult<AMDPhotoRestEntity, RetrofitError> uploadPhoto(
            final AMDPendingPhotoItem pendingPhoto) {
        final AMDBaseNetworkRun<AMDPhotoRestEntity> commenceUpload =
                new AMDBaseNetworkRun<AMDPhotoRestEntity>() {
                    @Override
                    public AMDPhotoRestEntity runCore() {
                        // The pending item's id is sent as the id part next to the file contents.
                        final String photoId = pendingPhoto.getId();
                        final File src = new File(pendingPhoto.getFilename());

                        // The listener is built from the pending item and handed to the typed file
                        // that forms the contents part.
                        final ProgressListener listener
                                = new AMDUploadProgressListener(pendingPhoto);

                        // The MIME type is always declared as image/jpeg, whatever file the
                        // filename points to.
                        final CountingTypedFile file = new CountingTypedFile(
                                "image/jpeg",
                                src,
                                listener);

                        return photoService.uploadPhoto(photoId, file);
                    }
                };

        commenceUpload.run();

        return commenceUpload.getResult();
    }

    /**
     * The upload is multipart and declares only Accept, so Retrofit sets the multipart
     * Content-Type itself; the other calls send JSON headers.
     */
    private interface PhotoService {
        @Multipart
        @Headers("Accept: application/json")
        @POST("/upload-photo")
        AMDPhotoRestEntity uploadPhoto(
                @Part("id") final String photoId,
                @Part("contents") final TypedFile picture
        );

        @GET("/events/{event_id}/photos/{item_id}")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDPhotoRestEntity getPhoto(
                @Path("event_id") final String event,
                @Path("item_id") final String item);

        @POST("/events/{event_id}/photos")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDPhotoRestEntity createPhoto(
                @Path("event_id") final String event,
                @Body CaptionContainer container);

        @DELETE("/events/{event_id}/photos/{item_id}")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response deletePhoto(
                @Path("event_id") final String event,
                @Path("item_id") final String item);
    }

    /**
     * JSON body for createPhoto carrying only the caption.
     */
    class CaptionContainer {
        String caption;
    }
}
