/*
 * Adds a last-update timestamp, lut, to event pending items and parcels it after the parent's
 * fields. Changing the upload state through setUploadStatus resets lut to the current time, while
 * the constructors take lut from the caller.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.enums.AMDUploadStateEnum;

public class AMDContentPendingItem extends AMDBaseEventPendingItem {
	public static final Parcelable.Creator<AMDContentPendingItem> CREATOR = new Parcelable.Creator<AMDContentPendingItem>() {
		public AMDContentPendingItem createFromParcel(Parcel source) {
			return new AMDContentPendingItem(source);
		}

		public AMDContentPendingItem[] newArray(int size) {
			return new AMDContentPendingItem[size];
		}
	};

	long lut;

	public long getLut() {
		return lut;
	}

	public AMDContentPendingItem() {
		super();
	}

	@Override
	public void setUploadStatus(AMDUploadStateEnum uploadStatus) {
		super.setUploadStatus(uploadStatus);
		// Only changes that go through this setter refresh lut; code that assigns uploadStatus
		// directly leaves the timestamp untouched.
		lut = System.currentTimeMillis();
	}

	public AMDContentPendingItem(String eId, long lut) {
		super(eId);
		this.lut = lut;
	}

	public AMDContentPendingItem(String eId, String entityId, AMDUploadStateEnum uploadStatus, long lut) {
		super(eId, entityId, uploadStatus);
		this.lut = lut;
	}

	/**
	 * lut is read last because writeToParcel writes it after all parent fields.
	 */
	public AMDContentPendingItem(Parcel in) {
		super(in);
		lut = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(lut);
	}
}
