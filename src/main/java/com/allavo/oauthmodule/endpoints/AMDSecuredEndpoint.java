package com.allavo.oauthmodule.endpoints;

import com.allavo.interfaces.IIOAuthImpl;

import retrofit.RestAdapter;

/**
 * The base class for the endpoints which are secured
 **/
public class AMDSecuredEndpoint extends AMDBaseEndpoint {
    /**
     * Use this constructor only for going to production servers. For development servers use {@link #AMDSecuredEndpoint(IIOAuthImpl, String)}!
     *
     * @param manager
     *      The implementer of the token and the connection to the server
     */
    protected AMDSecuredEndpoint(IIOAuthImpl manager) {
        // A null testing url makes the base class use API_URL, or LOGGING_URL while the logging
        // flag is set.
        this(manager, null);
    }
    /**
     * @param manager
     *            The implementer of the token and the connection to the server
     * @param testingUrl
     *            The URL of a testing instance to which should be changed in certain debug builds
     */
    protected AMDSecuredEndpoint(IIOAuthImpl manager, String testingUrl) {
        // The log level is always BASIC. A non-null manager makes requests carry the Bearer
        // header.
        super(RestAdapter.LogLevel.BASIC, manager, testingUrl);
    }
}
