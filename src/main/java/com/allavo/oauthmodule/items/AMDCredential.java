/*
 * Holds an access token, a refresh token and an expiry, and saves or loads them as JSON through
 * Gson in SecurePreferences. The key for each credential is a fixed prefix followed by the user
 * id. Seven of the nine instance accessors take a per-instance ReentrantLock, so an update made on
 * one thread is seen whole by another. The expiry is a lifetime in milliseconds counted from
 * creationTimeInMilliseconds, and setExpirationTimeMilliseconds stamps that field with the current
 * time, so each call restarts the lifetime from now.
 */
package com.allavo.oauthmodule.items;

import com.allavo.oauthmodule.securepreferences.SecurePreferences;
import com.google.gson.Gson;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AMDCredential {

    /**
     * Also the storage key prefix: user "42" is stored under "Credential42".
     */
    private static final String TAG = "Credential";
    private String accessToken;
    private Long creationTimeInMilliseconds;
    private Long expirationTimeMilliseconds;
    private String refreshToken;

    /**
     * transient keeps Gson from writing the lock into the JSON. Gson builds instances through the
     * default constructor, so this initializer still runs for credentials read by getCredential.
     */
    private final transient Lock lock = new ReentrantLock();

    public final String getAccessToken() {
        lock.lock();
        try {
            return this.accessToken;
        } finally {
            lock.unlock();
        }
    }

    public AMDCredential setAccessToken(String accessToken) {
        Lock localLock = this.lock;
        localLock.lock();
        try {
            this.accessToken = accessToken;
        } finally {
            localLock.unlock();
        }
        return this;
    }

    public Long getCreationTimeInMilliseconds(){
        return creationTimeInMilliseconds;
    }

    public void setCreationTimeInMilliseconds(Long creationTimeInMilliseconds){
        this.creationTimeInMilliseconds = creationTimeInMilliseconds;
    }

    public final Long getExpirationTimeMilliseconds() {
        this.lock.lock();
        try {
            Long expiration = this.expirationTimeMilliseconds;
            return expiration;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Reads the expiration as a lifetime from creation and returns the seconds left, truncated
     * toward zero and negative once passed; 90500 ms ahead gives 90.
     */
    public final Long getExpiresInSeconds() {
        lock.lock();
        try {
            // A missing expiry comes back as null rather than zero, so callers must tell "unknown"
            // apart from "just expired".
            if (this.expirationTimeMilliseconds == null) {
                return null;
            }
            return ((this.creationTimeInMilliseconds + this.expirationTimeMilliseconds
                    - System.currentTimeMillis()) / 1000L);
        } finally {
            lock.unlock();
        }
    }

    public AMDCredential setExpirationTimeMilliseconds(Long expirationTimeMilliseconds) {
        this.lock.lock();
        try {
            this.expirationTimeMilliseconds = expirationTimeMilliseconds;
            // Restamping here makes the lifetime count from this call: a lifetime of 3600000 set
            // at time T ends at T + 3600000.
            this.creationTimeInMilliseconds = System.currentTimeMillis();
        } finally {
            this.lock.unlock();
        }
        return this;
    }

    public final String getRefreshToken() {
        this.lock.lock();
        try {
            return this.refreshToken;
        } finally {
            this.lock.unlock();
        }
    }

    public AMDCredential setRefreshToken(String refreshToken) {
        this.lock.lock();
        this.refreshToken = refreshToken;
        this.lock.unlock();
        return this;
    }

    public boolean isExpired() {
        // Both fields are unboxed, so both must be set before this is called. Created at 1000 with
        // a lifetime of 500, the credential is still valid at 1500 (500 > 500 is false) and
        // expired at 1501.
        return System.currentTimeMillis() - this.creationTimeInMilliseconds > this.expirationTimeMilliseconds;
    }

    /**
     * Gets credential stored in the secure preferences
     * @param userId
     * @return user's credentials
     */
    public static AMDCredential getCredential(String userId, SecurePreferences securePrefs) {
        AMDCredential retVal = null;
        // The null default means an absent key makes this method return null instead of a
        // credential.
        String val = securePrefs.getString(TAG+userId, null);

        if (val!=null) {
            Gson gson = new Gson();
            retVal = gson.fromJson(val, AMDCredential.class);
        }

        return retVal;
    }

    /**
     * Stores credential data in secure preferences.
     * @param userId
     * @param credentialResult
     */
    public static void putCredential(String userId, AMDCredential credentialResult, SecurePreferences securePrefs) {
        Gson gson = new Gson();
        // The key depends only on the user id, so this replaces any credential already stored for
        // that user.
        securePrefs.edit().putString(TAG + userId, gson.toJson(credentialResult)).commit();
    }
}
