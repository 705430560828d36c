/*
 * Represents a text pending item for an event that adds no fields beyond its parent's. Its CREATOR
 * rebuilds instances through the Parcel constructor, which defers entirely to
 * AMDPendingBaseTextItem; note that the constructor takes the text first and the event id second.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingAnnouncementItem extends AMDPendingBaseTextItem {
	public static final Parcelable.Creator<AMDPendingAnnouncementItem> CREATOR = new Parcelable.Creator<AMDPendingAnnouncementItem>() {
		public AMDPendingAnnouncementItem createFromParcel(Parcel source) {
			return new AMDPendingAnnouncementItem(source);
		}

		public AMDPendingAnnouncementItem[] newArray(int size) {
			return new AMDPendingAnnouncementItem[size];
		}
	};

	public AMDPendingAnnouncementItem(String text,
									  String eventId) {
		super(text, eventId);
	}

	public AMDPendingAnnouncementItem(Parcel in) {
		super(in);
	}
}
