/*
 * A pending status item that adds only Parcelable support on top of AMDPendingBaseTextItem; its
 * state and parceling come from the base class.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingStatusItem extends AMDPendingBaseTextItem {
    public AMDPendingStatusItem(String text, String eId) {
        super(text, eId);
    }
    public AMDPendingStatusItem() {

    }
    public AMDPendingStatusItem(Parcel in) {
        super(in);
    }

    // This is required if you want to pass a custom object via intents
    public static final Parcelable.Creator<AMDPendingStatusItem> CREATOR = new Parcelable.Creator<AMDPendingStatusItem>() {
        @Override
        public AMDPendingStatusItem createFromParcel(Parcel in) {
            return new AMDPendingStatusItem(in);
        }

        @Override
        public AMDPendingStatusItem[] newArray(int size) {
            return new AMDPendingStatusItem[size];
        }
    };
}
