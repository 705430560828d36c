package com.allavo.interfaces;

import com.allavo.oauthmodule.AMDOAuthManager;

import retrofit.client.Response;

/**
 * An interface for objects that need an OAuth Implementation to be used in a OAuth Client
 */
public interface IIOAuthImpl {
    /**
     * get the auth manager object used in OAuth
     *
     * @return - the OAuth manager
     */
    AMDOAuthManager getOauthManager();

    /**
     * handles an intercepted HTTP response
     *
     * @param response - http response to be handled
     * @return - true if handled, false otherwise
     */
    boolean isHandled(Response response);
}
