/*
 * Reaction push for likes; it differs from AMDPushReaction only in reporting "LIKE_ON_ENTITY" as
 * the notification type stored by getContentValues.
 */
package com.allavo.receivers.push;

import android.os.Parcel;

public class AMDLikeReaction extends AMDPushReaction {

    public AMDLikeReaction(Parcel in) {
        super(in);
    }

    @Override
    public String getNotificationType() {
        return "LIKE_ON_ENTITY";
    }

    /**
     * Needed so unparcelling yields an AMDLikeReaction instead of the parent type.
     */
    public static final Creator<AMDLikeReaction> CREATOR = new Creator<AMDLikeReaction>() {
    @Override
    public AMDLikeReaction createFromParcel(Parcel in) {
        return new AMDLikeReaction(in);
    }

    @Override
    public AMDLikeReaction[] newArray(int size){
        return new AMDLikeReaction[size];
    }
};
}
