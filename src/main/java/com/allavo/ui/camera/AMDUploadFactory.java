/*
 * Maps a behaviour id string to a fixed IIUploadBehaviour whose flags tell callers whether to show
 * on-screen elements and whether the camera waits for a photo. Two ids are known, and any other id
 * throws NotImplementedException.
 */
package com.allavo.ui.camera;

import org.apache.commons.lang3.NotImplementedException;

public class AMDUploadFactory {

    static public IIUploadBehaviour getBehavior(final String behaviorId) {
        IIUploadBehaviour retVal;
        // A switch on a String throws NullPointerException when behaviorId is null.
        switch (behaviorId) {
            // Image capture shows the screen elements and does not wait for a photo.
            case "amd.media.action.IMAGE_CAPTURE":
                retVal = new IIUploadBehaviour() {
                    @Override
                    public boolean isShowElementsInScreen() {
                        return true;
                    }
                    @Override
                    public boolean isCameraWaitingForPhoto() {
                        return false;
                    }
                    @Override
                    public String getMyBehaviour() {
                        return behaviorId;
                    }
                };
                break;
            // Event editing is the reverse: elements are hidden and the camera waits for a photo.
            case "event_edit":
                retVal = new IIUploadBehaviour() {
                    @Override
                    public boolean isShowElementsInScreen() {
                        return false;
                    }
                    @Override
                    public boolean isCameraWaitingForPhoto() {
                        return true;
                    }
                    @Override
                    public String getMyBehaviour() {
                        return behaviorId;
                    }
                };
                break;
            default:
                throw new NotImplementedException("ex");
        }

        return retVal;
    }
}
