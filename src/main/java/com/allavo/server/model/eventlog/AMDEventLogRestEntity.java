/*
 * Describes one event log entry: its id and creation time, the id of the entity it concerns, that
 * entity's type and the action that was performed on it.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseRestEntity;

/**
 * An item that represent events Event Log JSON response.
 *
 */
public class AMDEventLogRestEntity
        extends AMDBaseRestEntity {

    /**
     * Id of the entity this entry refers to; set only by the constructor.
     */
    String effected_id;
    String type;
    String action;

    public AMDEventLogRestEntity(String id, long created_at,
            String effected_id, String type, String action) {
        super(id, created_at);
        this.effected_id = effected_id;
        this.type = type;
        this.action = action;
    }

    public String getAction () { return action; }

    public String getEffectedId() { return effected_id; }

    public String getType() { return type; }
}
