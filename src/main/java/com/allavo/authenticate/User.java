package com.allavo.authenticate;

import com.allavo.enums.UserTypeEnum;
import com.allavo.oauthmodule.model.AMDData;

import java.util.UUID;

/**
 * The signed-in user. Gson writes it both as the registration body and, in the secured
 * preferences, as the stored user, so the field names are JSON keys.
 */
public class User extends AMDData {
    private String uid;
    private String username;
    private String full_name;
    private String email;
    private String password;
    private UserTypeEnum type;

    /**
     * Generates a random user name and password, the credentials of a guest.
     */
    public void generateUNP() {
        username = UUID.randomUUID().toString();
        password = UUID.randomUUID().toString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return full_name;
    }

    public void setFullName(String fullName) {
        this.full_name = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserTypeEnum getType() {
        return type;
    }

    public void setType(UserTypeEnum type) {
        this.type = type;
    }
}
