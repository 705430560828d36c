/*
 * Push whose payload is AMDAnnouncementTypeData. It uses the base parcel format and adds the
 * announcement content to the stored values.
 */
package com.allavo.receivers.push;

import android.content.ContentValues;
import android.os.Parcel;

public class AMDPushAnnouncement extends AMDBasePush<AMDAnnouncementTypeData> {
    public AMDPushAnnouncement(Parcel in) {
        super(in);
    }

    public static final Creator<AMDPushAnnouncement> CREATOR = new Creator<AMDPushAnnouncement>() {
        @Override
        public AMDPushAnnouncement createFromParcel(Parcel in) {
            return new AMDPushAnnouncement(in);
        }

        @Override
        public AMDPushAnnouncement[] newArray(int size){
            return new AMDPushAnnouncement[size];
        }
    };

    /**
     * Starts from the base and payload keys, then adds "content" taken from the payload.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues retVal = super.getContentValues();
        retVal.put("content", type_data.content);
        return retVal;
    }

    /**
     * Gives the base constructor the payload class, so the payload's class loader is used when
     * unparcelling.
     */
    @Override
    protected Class<AMDAnnouncementTypeData> getParcelableClass() {
        return AMDAnnouncementTypeData.class;
    }
}
