/*
 * Adds a bearer Authorization header, built from the implementer's current token, to a copy of
 * each request before sending it. When the response is not 2xx and the implementer's isHandled
 * accepts it, the token is read again and the request is sent once more with the new header; that
 * second response is returned whatever its status. The incoming request itself is never modified.
 */
package com.allavo.oauthmodule.client;

import android.util.Log;

import com.allavo.interfaces.IIOAuthImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 *    This is the OAuth client to access the API
 *
 **/
public class AMDOAuthClient extends AMDBaseClient {
    public static final String AUTHORIZATION = "Authorization";
    public static final String BEARER_STRING = "Bearer %s";

    private static final String TAG = "OAuthClient";

	private final IIOAuthImpl oAuthImplementer;

    public AMDOAuthClient(final IIOAuthImpl iAMDOAuth) {
        oAuthImplementer = iAMDOAuth;
    }

	@Override
	public Response execute(Request request) throws IOException {
        // A token of abc gives the value Bearer abc; the token is read on every call, so a token
        // changed in the manager is used from the next request on.
        String tokenParam = String.format(BEARER_STRING, oAuthImplementer.getOauthManager().getToken());

        List<Header> listNew = new ArrayList<Header>(request.getHeaders());
        Header authHeader = new Header(AUTHORIZATION, tokenParam);
        listNew.add(authHeader);

        Request newRequest = new Request(request.getMethod(), request.getUrl(), listNew, request.getBody());

        Log.d(TAG, "url =" + newRequest.getUrl());

        Response response = null;
        try {
            response = super.execute(newRequest);

            // A 401 for which isHandled returns true leads to one resend; a 500 for which it
            // returns false is returned unchanged, and isHandled is never called for a 2xx status.
            int code = response.getStatus();
            //Any status other than 2xx may be handled by the implementer
            if((code < 200 || code >= 300) && oAuthImplementer.isHandled(response)) {

                //Read the current token again
                String token = oAuthImplementer.getOauthManager().getToken();

                //Now try again
                tokenParam = String.format(BEARER_STRING, token);

                listNew = new ArrayList<Header>(request.getHeaders());
                listNew.remove(authHeader);
                authHeader = new Header(AUTHORIZATION, tokenParam);
                listNew.add(authHeader);
                newRequest = new Request(request.getMethod(), request.getUrl(), listNew, request.getBody());

                // The body stream of the first response, which is dropped, is closed before the
                // resend.
                if (response.getBody() != null) {
                    response.getBody().in().close();
                }
                response = super.execute(newRequest);
            }
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
            // The request already built is sent once more, so the Authorization header is not
            // added twice.
            response = super.execute(newRequest);
        }

		return response;
	}
}
