/*
 * Models one like as an interaction on a subject, with a soft-delete marker; unlike a comment, a
 * like has no constructor that defaults the marker to 0.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseInteractionEntity;

/**
 * An item that represent the Like rest entity JSON response.
 */
public class AMDLikeRestEntity extends AMDBaseInteractionEntity {

    private int softDeleted;

    public AMDLikeRestEntity(String like_id, long created_at, String current_user,
            String subject_id, int soft_delete) {
        super(like_id, created_at, current_user, subject_id);
        softDeleted = soft_delete;
    }

    public int getSoftDeleted() { return softDeleted; }
}
