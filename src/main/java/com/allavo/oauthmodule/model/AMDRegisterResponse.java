/*
 * Holds an email, creation time, id and name set by the constructor; only the id can be read back.
 */
package com.allavo.oauthmodule.model;

public class AMDRegisterResponse {

    private String email;
    private long createdAt;
    private String id;
    private String name;

    public AMDRegisterResponse(String email, long createdAt, String id, String name) {
        this.email = email;
        this.createdAt = createdAt;
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
