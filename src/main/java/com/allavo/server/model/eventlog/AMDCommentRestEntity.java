/*
 * Models one comment as an interaction carrying an id, a creation time, the acting user and the
 * subject it targets, plus its text and a soft-delete marker.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseInteractionEntity;

/**
 * An item that represent the comment rest entity JSON response.
 */
public class AMDCommentRestEntity extends AMDBaseInteractionEntity {

    /**
     * Soft-delete marker, which stays 0 unless a caller passes another value to the full
     * constructor.
     */
    int soft_delete = 0;
    String text;

    public AMDCommentRestEntity(String id, long created_at, String current_user,
            String subject_id, String text, int soft_delete) {
        super(id, created_at, current_user, subject_id);
        this.text = text;
        this.soft_delete = soft_delete;
    }

    /**
     * Shorthand for a comment that is not deleted: it delegates with soft_delete set to 0.
     */
    public AMDCommentRestEntity(String id, long created_at, String current_user,
            String subject_id, String text) {
        this(id, created_at, current_user, subject_id, text, 0);
    }

    public int getSoftDelete() {
        return soft_delete;
    }

    public String getText() {
        return text;
    }
}
