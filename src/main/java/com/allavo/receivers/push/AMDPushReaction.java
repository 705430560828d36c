/*
 * Reaction push whose payload adds a subject and subject id. getContentValues adds the subject
 * fields and a notification type taken from the getNotificationType hook. Subclasses override the
 * hook, and this base version returns null.
 */
package com.allavo.receivers.push;

import android.content.ContentValues;
import android.os.Parcel;

public class AMDPushReaction extends AMDBasePush<AMDReactionTypeData> {
    public AMDPushReaction(Parcel in) {
        super(in);
    }

    public static final Creator<AMDPushReaction> CREATOR = new Creator<AMDPushReaction>() {
        @Override
        public AMDPushReaction createFromParcel(Parcel in) {
            return new AMDPushReaction(in);
        }

        @Override
        public AMDPushReaction[] newArray(int size){
            return new AMDPushReaction[size];
        }
    };

    /**
     * Returns null here, so a plain reaction stores a null notification type.
     */
    public String getNotificationType() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues retVal = super.getContentValues();
        retVal.put("subject_type", type_data.subject);
        // The subject's likes or comments are fetched by the subject's type, not the push's.
        retVal.put("com.appmydaydata.ENTITY_TYPE", type_data.subject);
        // The subject's id is stored under the key "effected_id".
        retVal.put("effected_id", type_data.subject_id);
        retVal.put("com.allavo.data.NOTIFICATION_TYPE",getNotificationType());
        return retVal;
    }

    @Override
    protected Class<AMDReactionTypeData> getParcelableClass() {
        return AMDReactionTypeData.class;
    }
}
