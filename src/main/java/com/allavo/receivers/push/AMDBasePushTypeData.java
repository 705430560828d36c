/*
 * Payload fields shared by all pushes: event id, item id and creator id. They are parcelled in
 * that fixed order, and subclasses read and write their extra fields after calling super.
 * getContentValues stores event_id under the key "eid".
 */
package com.allavo.receivers.push;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class AMDBasePushTypeData  implements Parcelable {
    String event_id;
    String id;
    String creator_id;

    public AMDBasePushTypeData(Parcel in) {
        super();
        event_id = in.readString();
        id = in.readString();
        creator_id = in.readString();
    }

    public String getEventId() {
        return event_id;
    }

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creator_id;
    }

    /**
     * Subclass push classes merge these values first and then add their own keys.
     */
    protected ContentValues getContentValues() {
        ContentValues retVal = new ContentValues();
        retVal.put("eid",event_id);
        retVal.put("id",id);
        retVal.put("creator_id", creator_id);
        return retVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, because Parcel has no field names.
        dest.writeString(event_id);
        dest.writeString(id);
        dest.writeString(creator_id);
    }

    /**
     * readParcelable finds the CREATOR of the class that was written, so each subclass declares
     * its own to be rebuilt as itself.
     */
    public static final Parcelable.Creator<AMDBasePushTypeData> CREATOR = new Parcelable.Creator<AMDBasePushTypeData>() {
        public AMDBasePushTypeData createFromParcel(Parcel in) {
            return new AMDBasePushTypeData(in);
        }

        public AMDBasePushTypeData[] newArray(int size) {
            return new AMDBasePushTypeData[size];
        }
    };
}
