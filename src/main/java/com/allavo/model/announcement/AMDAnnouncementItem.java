/*
 * Holds one announcement and carries it across Android Parcels. Fields are package-private so
 * AMDAnnouncementHelper can fill them straight from a cursor. The Parcel constructor, reached
 * through CREATOR, must read fields in exactly the order writeToParcel writes them: id, creator,
 * content, createdAt, eventId, isRead as an int, then notificationId.
 */
package com.allavo.model.announcement;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.interfaces.IIAMDItemWrapper;

public class AMDAnnouncementItem implements Parcelable, IIAMDItemWrapper {

    String id, content, creator, eventId;
    long createdAt;
    boolean isRead;
    int notificationId;
    
    /**
     * notificationId is not a parameter here and keeps its default of 0.
     */
    public AMDAnnouncementItem(String id, String content, String eventId, String creator, long createdAt, boolean isRead) {
        super();
        this.id = id;
        this.creator = creator;
        this.content = content;
        this.createdAt = createdAt;
        this.eventId = eventId;
        this.isRead = isRead;
    }

    public AMDAnnouncementItem() {
        super();
    }

    public AMDAnnouncementItem(Parcel in) {
		id = in.readString();
        creator = in.readString();
        content = in.readString();
        createdAt = in.readLong();
        eventId = in.readString();
        // writeToParcel stores isRead as 1 or 0, so only 1 maps back to true.
        isRead = in.readInt() == 1 ? true : false;
        notificationId = in.readInt();
	}

    public int getNotificationId(){return notificationId;}

	@Override
	public String getId() {
		return id;
	}

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String getType() {
        // Constant type tag: every announcement reports the same value whatever its fields hold.
        return "announcement";
    }

    public String getContent() {
		return content;
	}

    public String getCreator() {
        return creator;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isRead() { return  isRead;}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing the order or types written here breaks reading back through the Parcel constructor,
     * which expects the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(creator);
        dest.writeString(content);
        dest.writeLong(createdAt);
        dest.writeString(eventId);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(notificationId);
    }

    public static final Parcelable.Creator<AMDAnnouncementItem> CREATOR = new Parcelable.Creator<AMDAnnouncementItem>() {
        @Override
        public AMDAnnouncementItem createFromParcel(Parcel in) {
            return new AMDAnnouncementItem(in);
        }

        @Override
        public AMDAnnouncementItem[] newArray(int size) {
            return new AMDAnnouncementItem[size];
        }
    };

}
