/*
 * Represents a content pending item that also records which notification it belongs to. That id is
 * written to the Parcel after lut, so the Parcel constructor reads it last.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.enums.AMDUploadStateEnum;

public class AMDNotificationPendingItem extends AMDContentPendingItem implements Cloneable {
	public static final Parcelable.Creator<AMDNotificationPendingItem> CREATOR = new Parcelable.Creator<AMDNotificationPendingItem>() {
		public AMDNotificationPendingItem createFromParcel(Parcel source) {
			return new AMDNotificationPendingItem(source);
		}

		public AMDNotificationPendingItem[] newArray(int size) {
			return new AMDNotificationPendingItem[size];
		}
	};

	String	notificationId;

	public AMDNotificationPendingItem() {
		super();
	}

	/**
	 * Uses the event-only parent constructor, so the item gets a time-based id and the DEFAULT
	 * upload state.
	 */
	public AMDNotificationPendingItem(String eventId, String notificationId, long lut) {
		super(eventId, lut);
		this.notificationId = notificationId;
	}

	/**
	 * Passes the entity id, upload state and lut through to AMDContentPendingItem unchanged; only
	 * notificationId is set here.
	 */
	public AMDNotificationPendingItem(String eventId, String entityId,
			AMDUploadStateEnum uploadStatus, String notificationId, long lut) {
		super(eventId, entityId, uploadStatus, lut);
		this.notificationId = notificationId;
	}

	/**
	 * The parent fields come first, in the same order that writeToParcel emits them.
	 */
	public AMDNotificationPendingItem(Parcel in) {
		super(in);
		notificationId = in.readString();
	}

	public String getNotificationId() {
		return notificationId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(notificationId);
	}
	
	
}
