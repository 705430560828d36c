/*
 * Adds the same User-Agent header to every Retrofit request, built once from the system http.agent
 * property and the given parts.
 */
package com.allavo.oauthmodule;

import retrofit.RequestInterceptor;

public class AMDOAuthRequestInterceptor implements RequestInterceptor {


    final String userAgent;

    /**
     * Needs at least two parts, version code then version, and fewer throw
     * ArrayIndexOutOfBoundsException. A third part adds UserID and a fourth adds UserName.
     * Example: {"12","1.2"} ends in "AMDVersionCode/12; AMDVersion/1.2".
     */
    public AMDOAuthRequestInterceptor(String[] agentParts) {
        String tempUserAgent = String.format("%s ; AMDVersionCode/%s; AMDVersion/%s", System.getProperty("http.agent"), agentParts[0], agentParts[1]);

        if (agentParts.length > 2) {
            tempUserAgent += String.format("; UserID/%s", agentParts[2]);
            if (agentParts.length > 3) {
                tempUserAgent += String.format("; UserName/%s", agentParts[3]);
            }
        }
        userAgent = tempUserAgent;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", userAgent);
    }
}
