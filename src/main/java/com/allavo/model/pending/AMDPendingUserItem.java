/*
 * Holds a pending user record on top of AMDBaseEventPendingItem: username, source, user id, email
 * and password. It is Parcelable so it can travel in intents. The field-setting constructor passes
 * an empty string to the base. The Parcel constructor and writeToParcel must mirror each other:
 * base fields first, then the five strings in the same order.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingUserItem extends AMDBaseEventPendingItem {

    String userId, username, source, email, password;

    public AMDPendingUserItem() {

    }

    /**
     * The id parameter becomes userId. Email, source and password have no setters, so they change
     * only through construction or parceling.
     */
    public AMDPendingUserItem(String username, String source, String id, String email,
            String password) {
        super("");
        this.username = username;
        this.source = source;
        this.userId = id;
        this.email = email;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getSource() {
        return source;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // -------------------------------------------------------------------------
    // Parcelable implementation methods
    // -------------------------------------------------------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is base fields, then username, source, userId, email and password, matching
        // the Parcel constructor; any mismatch shifts every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(username);
        dest.writeString(source);
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(password);
    }

    public AMDPendingUserItem(Parcel in) {
        super(in);
        username = in.readString();
        source = in.readString();
        userId = in.readString();
        email = in.readString();
        password = in.readString();
    }

    // This is required if you want to pass a custom object via intents
    public static final Parcelable.Creator<AMDPendingUserItem> CREATOR = new Parcelable.Creator<AMDPendingUserItem>() {
        @Override
        public AMDPendingUserItem createFromParcel(Parcel in) {
            return new AMDPendingUserItem(in);
        }

        @Override
        public AMDPendingUserItem[] newArray(int size) {
            return new AMDPendingUserItem[size];
        }
    };
}
