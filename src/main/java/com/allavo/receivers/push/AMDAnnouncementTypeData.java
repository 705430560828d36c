/*
 * Writes an announcement push's type data to a Parcel and rebuilds it from one. The constructor
 * must read content after the base fields, in the same order that writeToParcel writes them, or
 * the fields shift.
 */
package com.allavo.receivers.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type data of an announcement push: the base fields, then the announcement text.
 */
public class AMDAnnouncementTypeData extends AMDBasePushTypeData {

    String content;

    public AMDAnnouncementTypeData(Parcel in) {
        super(in);
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
    }

    /**
     * Android needs this static CREATOR to rebuild the object, and arrays of it, from a Parcel.
     */
    public static final Parcelable.Creator<AMDAnnouncementTypeData> CREATOR = new Parcelable.Creator<AMDAnnouncementTypeData>() {
        public AMDAnnouncementTypeData createFromParcel(Parcel in) {
            return new AMDAnnouncementTypeData(in);
        }

        public AMDAnnouncementTypeData[] newArray(int size) {
            return new AMDAnnouncementTypeData[size];
        }
    };
}
