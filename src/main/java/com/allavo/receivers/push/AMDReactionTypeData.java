/*
 * Reaction payload that adds subject and subject_id after the shared base fields. The Parcel
 * constructor and writeToParcel both handle the three base fields first and these two last, so the
 * orders must stay matched.
 */
package com.allavo.receivers.push;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDReactionTypeData extends AMDBasePushTypeData {

    String subject;
    String subject_id;

    public AMDReactionTypeData(Parcel in) {
        super(in);
        // These must be read after super(in) has consumed the three base strings.
        subject = in.readString();
        subject_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(subject);
        dest.writeString(subject_id);
    }

    /**
     * readParcelable looks up this CREATOR by class name, so reaction payloads come back as this
     * type with subject fields filled.
     */
    public static final Parcelable.Creator<AMDReactionTypeData> CREATOR = new Parcelable.Creator<AMDReactionTypeData>() {
        public AMDReactionTypeData createFromParcel(Parcel in) {
            return new AMDReactionTypeData(in);
        }

        public AMDReactionTypeData[] newArray(int size) {
            return new AMDReactionTypeData[size];
        }
    };
}
