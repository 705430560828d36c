/*
 * Adds no state or behaviour; it passes its RetrofitError to the base exception so callers can
 * catch this type separately.
 */
package com.allavo.server.sync.network.exceptions;

import retrofit.RetrofitError;

public class AMDHTTPNetworkException extends AMDBaseNetworkExcpetion {
    public AMDHTTPNetworkException(RetrofitError cause) {
        super(cause);
    }
}
