/*
 * Checked exception that holds a RetrofitError and returns it, with its own type, from getCause.
 */
package com.allavo.server.sync.network.exceptions;

import retrofit.RetrofitError;

public class AMDBaseNetworkExcpetion extends Exception {

    private final RetrofitError cause;

    @Override
    public RetrofitError getCause () {
        return cause;
    }

    public AMDBaseNetworkExcpetion(RetrofitError cause) {
        this.cause = cause;
    }
}
