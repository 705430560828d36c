/*
 * Abstract base that gives every subclass a fixed client_id field.
 */
package com.allavo.oauthmodule.model;

public abstract class AMDData {
    private final String client_id = "YOUR_CLIENT_ID";
}
