/*
 * Represents a pending item tied to an event: it adds the parent event id and an upload state to
 * the id held by AMDBasePendingItem. writeToParcel writes the base id first, then the event id,
 * then the integer value of the state. The Parcel constructor reads them back in the same order,
 * so a subclass that appends fields must call super first on both sides.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.enums.AMDUploadStateEnum;

public class AMDBaseEventPendingItem extends AMDBasePendingItem {
    public static final Parcelable.Creator<AMDBaseEventPendingItem> CREATOR = new Parcelable.Creator<AMDBaseEventPendingItem>() {
                                                                                public AMDBaseEventPendingItem createFromParcel(Parcel source) {
                                                                                    return new AMDBaseEventPendingItem(source);
                                                                                }

                                                                                public AMDBaseEventPendingItem[] newArray(int size) {
                                                                                    return new AMDBaseEventPendingItem[size];
                                                                                }
                                                                            };


    public static final String EVENT_ID           = "eid";
    /**
     * Upload state of the item.
     */
    AMDUploadStateEnum         uploadStatus;

    /**
     * id of the parent event.
     */
    String                     eventId;

    /**
     * Leaves eventId and uploadStatus null; the base constructor still gives the item a time-based
     * id.
     */
    public AMDBaseEventPendingItem() {
        super();
    }

    /**
     * A new item for an event gets a freshly generated id and starts in the DEFAULT upload state.
     */
    public AMDBaseEventPendingItem(String eId) {
        super();
        eventId = eId;
        uploadStatus = AMDUploadStateEnum.DEFAULT;
    }

    /**
     * Used when the entity id and state are already known, such as when rebuilding an item that
     * was stored earlier.
     */
    public AMDBaseEventPendingItem(String eId, String entityId, AMDUploadStateEnum uploadStatus) {
        super(entityId);
        eventId = eId;
        this.uploadStatus = uploadStatus;
    }

    /**
     * The read order must match writeToParcel: the base id, then the event id, then the state
     * integer decoded with fromInt.
     */
    public AMDBaseEventPendingItem(Parcel in) {
        super(in);
        eventId = in.readString();
        uploadStatus = AMDUploadStateEnum.fromInt(in.readInt());
    }

    public AMDUploadStateEnum getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(AMDUploadStateEnum uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's id goes first so that the Parcel constructor, which calls super(in) before
        // reading, finds the fields in matching positions.
        super.writeToParcel(dest, flags);
        dest.writeString(eventId);
        dest.writeInt(uploadStatus.getValue());
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eId) {
        eventId = eId;
    }
}
