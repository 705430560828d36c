package com.allavo.oauthmodule.client;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit.client.Request;
import retrofit.client.Response;

/**
 *    This is the general (non secure) client to access the API
 **/
public class AMDNonSecuredClient extends AMDBaseClient {
    private static final String TAG = "OAuthClient";

    public AMDNonSecuredClient() {
    }

    @Override
	public Response execute(Request request) throws IOException {
		Response retVal = null;

        try {
            retVal = super.execute(request);
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
            // A peer verification failure sends the same request again once; a further such
            // failure is passed to the caller.
            retVal = super.execute(request);
        }

		return retVal;
	}
}
