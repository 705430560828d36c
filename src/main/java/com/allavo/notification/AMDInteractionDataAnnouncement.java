/*
 * Parcelable interaction data for announcement items that is always marked open. CREATOR rebuilds
 * instances through the base Parcel constructor, which reads the item with the announcement
 * class's loader.
 */
package com.allavo.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.model.announcement.AMDAnnouncementItem;

public class AMDInteractionDataAnnouncement extends AMDInteractionData<AMDAnnouncementItem> {

    /**
     * Android looks up this field to recreate the type from a Parcel.
     */
    public static final Parcelable.Creator<AMDInteractionDataAnnouncement> CREATOR = new Parcelable.Creator<AMDInteractionDataAnnouncement>() {
        public AMDInteractionDataAnnouncement createFromParcel(Parcel in) {
            return new AMDInteractionDataAnnouncement(in);
        }

        public AMDInteractionDataAnnouncement[] newArray(int size) {
            return new AMDInteractionDataAnnouncement[size];
        }
    };

    public AMDInteractionDataAnnouncement(AMDAnnouncementItem parcelable, boolean isComment, boolean isWriteComment, boolean isRefresh) {
        // The open flag is fixed to true here, so only the other three flags come from the caller.
        super(parcelable, isComment, isWriteComment, isRefresh, true);
    }

    public AMDInteractionDataAnnouncement(Parcel in) {
        super(in);
    }

    @Override
    protected Class<AMDAnnouncementItem> getParcelableClass() {
        return AMDAnnouncementItem.class;
    }
}
