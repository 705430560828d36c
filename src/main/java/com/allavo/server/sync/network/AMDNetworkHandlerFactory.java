/*
 * Creates a new network handler for a type name. "user" gets the user handler, and any other name
 * goes to the entity lookup, which knows five entity types and returns null for anything else.
 * Switching on a null type throws NullPointerException.
 */
package com.allavo.server.sync.network;

public class AMDNetworkHandlerFactory {

    public static AMDNetworkDataHandler getNetworkHandlerForType(String type) {
        AMDNetworkDataHandler retVal;

        switch (type) {
            case "user":
                retVal = AMDUserNetworkHandler.getNewInstance();
                break;
            default:
                // Names not known to either switch yield null here too.
                retVal = getBaseEntityNetworkHandlerForType(type);
        }

        return retVal;
    }

    public static AMDBaseEntityNetworkHandler getBaseEntityNetworkHandlerForType(String type) {
        AMDBaseEntityNetworkHandler retVal;

        switch (type) {
            case "status":
                retVal = AMDStatusNetworkHandler.getNewInstance();
                break;
            case "photo":
                retVal = AMDPhotoNetworkHandler.getNewInstance();
                break;
            case "like":
                retVal = AMDLikeNetworkHandler.getNewInstance();
                break;
            case "comment":
                retVal = AMDCommentNetworkHandler.getNewInstance();
                break;
            case "announcement":
                retVal = AMDAnnouncementNetworkHandler.getNewInstance();
                break;
            default:
                retVal = null;
        }

        return retVal;
    }

}
