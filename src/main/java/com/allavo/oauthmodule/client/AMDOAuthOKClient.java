package com.allavo.oauthmodule.client;

import com.allavo.oauthmodule.AMDOAuthManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 *    This is the OAuth client to access the API
 *
 **/
public class AMDOAuthOKClient extends OkClient {
	private final AMDOAuthManager oAuthManager;

	public AMDOAuthOKClient(final AMDOAuthManager iAMDOAuth) {
        oAuthManager = iAMDOAuth;
	}

	@Override
	public Response execute(Request request) throws IOException {
        String tokenParam = String.format("Bearer %s", oAuthManager.getToken());

        List<Header> listNew = new ArrayList<Header>(request.getHeaders());
        Header authHeader = new Header("Authorization", tokenParam);
        listNew.add(authHeader);
        Request newRequest = new Request(request.getMethod(), request.getUrl(), listNew, request.getBody());

		Response retVal = null;
		// This client has no SSL retry, so an IOException from the call reaches the caller.
		Response response = super.execute(newRequest);

        int code = response.getStatus();
        if(code >= 200 && code < 300)
        {
			//Success
			retVal = response;
        }
        else
        {
	        // 401 falls through to 403, so both refresh the token and resend once with the new
	        // one. Any other non-2xx status returns the original response.
	        retVal = response;
	        switch (code) {
	            case 401: //Unauthorized access 401 (SC_UNAUTHORIZED)
	                //TODO probably the session has expired so we must detect this error and solve it
	                // 403 (SC_FORBIDDEN)
	            case 403:
	                //Access forbidden the request was valid it is not going to be performed
	                oAuthManager.refreshToken();

	                //Now try again
	                tokenParam = String.format("Bearer %s", oAuthManager.getToken());

	                listNew = new ArrayList<Header>(request.getHeaders());
	                listNew.remove(authHeader);
	                authHeader = new Header("Authorization", tokenParam);
	                listNew.add(authHeader);
	                newRequest = new Request(request.getMethod(), request.getUrl(), listNew, request.getBody());

	                if (response.getBody() != null) {
	                    response.getBody().in().close();
	                }
	                retVal = super.execute(newRequest);

	                break;
	        }
		}

		return retVal;
	}
}
