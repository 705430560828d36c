/*
 * Represents the smallest parcelable pending item: a string id, written to a Parcel and read back
 * from it as a single string.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDBasePendingItem implements Parcelable {
	public static final Parcelable.Creator<AMDBasePendingItem> CREATOR = new Parcelable.Creator<AMDBasePendingItem>() {
		public AMDBasePendingItem createFromParcel(Parcel source) {
			return new AMDBasePendingItem(source);
		}

		public AMDBasePendingItem[] newArray(int size) {
			return new AMDBasePendingItem[size];
		}
	};

	String id;

	public String getId() {
		return id;
	}

	public AMDBasePendingItem() {
		// The default id is the current time in milliseconds as decimal text, so a clock reading
		// of 1234 gives "1234"; items created within the same millisecond share an id.
		id = "" + System.currentTimeMillis();
	}

	public AMDBasePendingItem(String id) {
		this.id = id;
	}

	public AMDBasePendingItem(Parcel in) {
		id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}

}
