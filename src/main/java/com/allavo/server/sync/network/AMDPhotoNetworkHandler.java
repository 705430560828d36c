/*
 * Creates a photo in two stages: the base createItem creates the photo item on the server, then
 * the file is uploaded through AMDPhotoEndpoint. The upload is recorded in AMDPendingPhotoHandler
 * with status HAND_SHAKE, so an item passed back later with that status skips creation and goes
 * straight to upload. The record is removed after a successful upload or an HTTP error and kept
 * for the other error kinds.
 */
package com.allavo.server.sync.network;

import android.util.Log;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.model.pending.AMDPendingPhotoHandler;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.server.endpoints.AMDPhotoEndpoint;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.util.AMDLogger;

import retrofit.RetrofitError;

public class AMDPhotoNetworkHandler extends AMDBaseEntityNetworkHandler<AMDPendingPhotoItem, AMDPhotoRestEntity> {

    private static final String TAG = AMDLogger.makeLogTag(AMDPhotoNetworkHandler.class);

    private AMDPhotoNetworkHandler() {
    }

    protected static AMDPhotoNetworkHandler getNewInstance() {
        return new AMDPhotoNetworkHandler();
    }

    @Override
    public AMDNetworkResult<AMDPhotoRestEntity, AMDErrorForBroadcast> createItem(AMDPendingPhotoItem pendingPhoto) {
        AMDNetworkResult<AMDPhotoRestEntity, AMDErrorForBroadcast> result;

        AMDPendingPhotoHandler pendingPhotoHandler = new AMDPendingPhotoHandler();

        AMDPendingPhotoItem photoToUpload;
        AMDUploadStateEnum uploadStatus = pendingPhoto.getUploadStatus();


        boolean isDeleteItemWhenFinished = false;

        // Only DEFAULT and PENDING items create the server item; a creation failure is returned
        // unchanged and nothing is stored.
        if (uploadStatus.equals(AMDUploadStateEnum.DEFAULT) || uploadStatus.equals(AMDUploadStateEnum.PENDING)) { // apply the super if first time
            result = super.createItem(pendingPhoto);

            if (!result.isSuccess()) {
                return result;
            }
            else {
                // Built from the server's event id, photo id and caption plus the local filename
                // and notification id, stamped with the current time.
                photoToUpload = new AMDPendingPhotoItem(result.getResult().getEventId(),result.getResult().getId(),
                        result.getResult().getCaption(),pendingPhoto.getFilename(),AMDUploadStateEnum.HAND_SHAKE,
                        pendingPhoto.getNotificationId(),System.currentTimeMillis());

            }
        }
        else {
            photoToUpload = pendingPhoto;
        }

        // The record is stored before the upload starts, so it exists even if the upload never
        // finishes.
        photoToUpload.setUploadStatus(AMDUploadStateEnum.HAND_SHAKE);
        pendingPhotoHandler.addPendingItemData(photoToUpload);

        AMDNetworkResult<AMDPhotoRestEntity, RetrofitError> uploadResult = getEndPoint().uploadPhoto(photoToUpload);

        AMDLogger.LogDebug(Log.DEBUG, TAG, "time of retrofit code stopped = " + System.currentTimeMillis());

        AMDNetworkResult<AMDPhotoRestEntity, AMDErrorForBroadcast> retVal;
        if(uploadResult.isSuccess()) {
            retVal = AMDNetworkResult.createSuccess(uploadResult.getResult());
            isDeleteItemWhenFinished = true;
        }
        else {
            String text = "";
            RetrofitError retrofitError = uploadResult.getError();
            // The value passed to generateResult depends on the error kind: 1 for NETWORK and
            // UNEXPECTED, 0 for HTTP and CONVERSION, and 4 if no case matches.
            int reactionType = 4;
            switch (retrofitError.getKind()) {
                case NETWORK:
                    reactionType = 1;
                    text = "please retry";
                    break;
                case HTTP:
                    // A non-2XX response. this means that item will not be pushed to server.
                    reactionType = 0;
                    text = handleAPIErrorCode(retrofitError);
                    if (null == text)
                        text = "";
                    isDeleteItemWhenFinished = true;

                    break;
                case CONVERSION:
                    reactionType = 0;
                    text = "Something went wrong";
                    break;
                case UNEXPECTED:
                    reactionType = 1;
                    text = "Something went wrong";
                    break;
            }
            AMDErrorForBroadcast errorResult = AMDErrorForBroadcast.generateResult(reactionType, text);
            retVal = AMDNetworkResult.createError(errorResult);
        }
        // Deleted after success or an HTTP error; NETWORK, CONVERSION and UNEXPECTED failures
        // leave the record in place for a later attempt.
        if (isDeleteItemWhenFinished) {
            pendingPhotoHandler.deletePendingItemData(photoToUpload);
        }
        result = retVal;
        return result;
    }



    @Override
    protected AMDPhotoEndpoint getEndPoint() {
        return new AMDPhotoEndpoint(getOAuthImplementation());
    }
}
