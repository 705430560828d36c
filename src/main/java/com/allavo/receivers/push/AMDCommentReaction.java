/*
 * Reaction push for comments; it shares AMDPushReaction's fields and parcel format. Its only
 * difference is the notification type "COMMENT_ON_ENTITY", which getContentValues stores.
 */
package com.allavo.receivers.push;

import android.os.Parcel;

public class AMDCommentReaction extends AMDPushReaction {


    public AMDCommentReaction(Parcel in) {
        super(in);
    }

    @Override
    public String getNotificationType() {
        return "COMMENT_ON_ENTITY";
    }

    /**
     * Its own CREATOR lets parcels rebuild this subclass rather than the plain reaction.
     */
    public static final Creator<AMDCommentReaction> CREATOR = new Creator<AMDCommentReaction>() {
        @Override
        public AMDCommentReaction createFromParcel(Parcel in) {
        return new AMDCommentReaction(in);
    }

        @Override
        public AMDCommentReaction[] newArray(int size){
        return new AMDCommentReaction[size];
    }
    };
}
