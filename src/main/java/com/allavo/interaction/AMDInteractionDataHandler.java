package com.allavo.interaction;

import android.app.Activity;
import android.content.Intent;

import com.allavo.interfaces.IIAMDItemWrapper;
import com.allavo.interfaces.IIOnInteractionDataReceived;
import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.interfaces.IISinglePhotoLauncher;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.notification.AMDInteractionData;

/**
 * A utility class to take care of every interaction data received
 */
public class AMDInteractionDataHandler {

    /**
     * Pending data. It is handled and then cleared in onResume.
     */
    private AMDInteractionData interactionData;


    /**
     * get the interaction data
     *
     * @return - the interaction data
     */
    public AMDInteractionData getInteractionData() {
        return interactionData;
    }

    /**
     * set the interaction data
     *
     * @param interactionData - the new interaction data
     */
    public void setInteractionData(AMDInteractionData interactionData) {
        this.interactionData = interactionData;
    }

    /**
     * a method to handle interaction data received from a broadcast when notification is clicked (general interaction receiver)
     *
     * @param activity        - an activity
     * @param interactionData - the data extracted from the broadcast/intent extras.
     */
    public void reactToInteractionData(final Activity activity, AMDInteractionData interactionData) {
        // Data that is not open is ignored here, but onResume still clears it.
        if (interactionData.isOpen()) {
            // The parcelable must implement IIAMDItemWrapper, or this cast throws
            // ClassCastException.
            switch (((IIAMDItemWrapper) interactionData.getParcelable()).getType()) {
                case "announcement":
                    // For "announcement", the activity must implement IIShowAnnouncement.
                    AMDAnnouncementItem announcementItem = (AMDAnnouncementItem) interactionData.getParcelable();
                    ((IIShowAnnouncement) activity).onAnnouncementAdded(activity, announcementItem);
                    break;
                case "photo":
                    // For "photo", the activity must implement IISinglePhotoLauncher. It gets no
                    // ids and starts out of full screen mode.
                    AMDGeneralItem photoItem = (AMDGeneralItem) interactionData.getParcelable();
                    ((IISinglePhotoLauncher) activity).showSinglePhotoView(new int[]{}, photoItem, false);
                    break;
                // "status" is recognised but needs no reaction.
                case "status":

                    break;
                default:
                    return; // just in case there's a new type that isn't dealt with
            }
        }
    }

    /**
     * place this in activity/fragment's onCreate method
     *
     * @param intent - the intent to extract the data from
     */
    public void onCreate(Intent intent) {
        if (intent != null) {
            // A missing extra stores null and drops any pending data, unlike onActivityResult.
            AMDInteractionData interactionData = intent.getParcelableExtra("BROADCAST_DATA");
            setInteractionData(interactionData);
        }
    }

    /**
     * place this in activity/fragment's onActivityResult method
     *
     * @param intent - the intent to extract the data from
     */
    public void onActivityResult(Intent intent) {
        if (intent != null) {
            AMDInteractionData interactionData = intent.getParcelableExtra("BROADCAST_DATA");
            // A result without data keeps whatever is already pending.
            if (interactionData != null) {
                setInteractionData(interactionData);
            }
        }
    }

    /**
     * place this in activity/fragment's onResume method
     *
     * @param activity - an activity to react to the data
     */
    public void onResume(Activity activity) {
        if (getInteractionData() != null) {
            // A screen that reacts to open data itself gets it, as AMDActivityFacade hands it on.
            if (activity instanceof IIOnInteractionDataReceived && getInteractionData().isOpen()) {
                ((IIOnInteractionDataReceived) activity).reactToInteractionData(getInteractionData());
            } else {
                reactToInteractionData(activity, getInteractionData());
            }
            setInteractionData(null); // need to erase so we don't deal with it again
        }
    }

    /**
     * place this in activity's onNewIntent method
     *
     * @param intent - the intent to extract the data from
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Overwrites pending data, with null if the new intent has no extra.
            AMDInteractionData interactionData = intent.getParcelableExtra("BROADCAST_DATA");
            setInteractionData(interactionData);
        }
    }

}
