/*
 * Describes a like waiting for upload: a subject and a type, on top of the content-pending fields
 * of the parent. One constructor builds a new like; the other rebuilds an item with a known entity
 * id, upload state and update time. In a Parcel, subject then type follow the parent's fields.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.enums.AMDUploadStateEnum;

public class AMDPendingLikeItem extends AMDContentPendingItem
{
    String subject;
	String type;

    public String getType() { return type; }
    public String getSubject() {
        return subject;
    }

    /**
     * Left empty so that AMDPendingLikeHelper can fill the fields from a cursor row.
     */
    public AMDPendingLikeItem() {}
	public AMDPendingLikeItem(String subject, String type, String eventId)
	{
        // Only the event id and the current time are passed up; unlike the full constructor, no
        // entity id or upload state is passed.
        super(eventId, System.currentTimeMillis());

        this.subject = subject;
		this.type = type;
	}
	
	public AMDPendingLikeItem(String subject, String type, String eventId, String entityId, AMDUploadStateEnum uploadStatus, long lastUpdated)
	{
        super(eventId, entityId, uploadStatus, lastUpdated);

        this.subject = subject;
        this.type = type;
    }

	public AMDPendingLikeItem(Parcel in)
    {
        super(in);

        // Read in the order writeToParcel writes them: subject, then type.
        this.subject = in.readString();
        this.type = in.readString();
    }

	public static final Parcelable.Creator<AMDPendingLikeItem> CREATOR = new Parcelable.Creator<AMDPendingLikeItem>()
    {
        public AMDPendingLikeItem createFromParcel(Parcel in)
        {
            return new AMDPendingLikeItem(in);
        }
 
        public AMDPendingLikeItem[] newArray(int size)
        {
            return new AMDPendingLikeItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeString(subject);
        dest.writeString(type);
	}
}
