/*
 * Models a user entity with an id, a creation time, a name, an email, a method value, a user type
 * and a map of named href links.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseRestEntity;

import java.util.HashMap;

/**
 * An item that represent the user rest entity JSON response.
 */
public class AMDUserRestEntity extends AMDBaseRestEntity {

    String name;
    String email;
    String method;
    public String user_type;

    /**
     * Email comes before name in the parameter order; the links map is stored as given into the
     * inherited _links field.
     */
    public AMDUserRestEntity(String id, long created_at, String email, String name, String method,
            String user_type, HashMap<String, AMDHrefLinkEntity> links) {
        super(id, created_at);
        this.email = email;
        this.name = name;
        this.method = method;
        this.user_type = user_type;
        this._links = links;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMethod() {
        return method;
    }

}
