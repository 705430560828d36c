/*
 * Models a text status as content tied to an event, carrying like and comment id lists, a
 * soft-delete marker and the status text.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseContentEntity;

import java.util.List;

/**
 * An item that represent the status rest entity JSON response.
 *
 */

public class AMDStatusRestEntity
    extends AMDBaseContentEntity {
    /**
     * Status body, set only by the constructors.
     */
    String text;

    public AMDStatusRestEntity(String id, long created_at, String current_user,
            String event_id, List<String> likes, List<String> comments,
            String text, int soft_delete) {
        super(id, created_at, current_user, event_id, likes, comments,
                soft_delete);
        this.text = text;
    }

    /**
     * Convenience form that delegates with soft_delete set to 0.
     */
    public AMDStatusRestEntity(String id, long created_at, String current_user,
            String event_id, List<String> likes, List<String> comments,
            String text) {
        this(id, created_at, current_user, event_id, likes, comments, text, 0);
    }

    public String getText() {
        return text;
    }
}
