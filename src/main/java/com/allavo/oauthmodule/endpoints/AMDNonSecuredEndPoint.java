/*
 * Builds an endpoint with no implementer and no URL, so it uses the unauthenticated client and the
 * default server URL.
 */
package com.allavo.oauthmodule.endpoints;

import retrofit.RestAdapter;

/**
 * The endpoints without any security
 */
public class AMDNonSecuredEndPoint extends AMDBaseEndpoint {
    public AMDNonSecuredEndPoint(final RestAdapter.LogLevel logLevel) {
        super(logLevel, null, null);
    }
}
