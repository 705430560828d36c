/*
 * Base for the network handlers: each instance owns one OAuth implementation that subclasses pass
 * to the endpoints they build, and a shared helper turns HTTP RetrofitErrors into message text.
 * Subclasses call handleAPIErrorCode only for HTTP-kind errors and replace its null result with an
 * empty string.
 */
package com.allavo.server.sync.network;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.oauthmodule.AMDOAuthManager;
import com.allavo.server.sync.network.api.errors.AMDApiLoginError;
import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AMDNetworkDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDNetworkDataHandler.class);
    /**
     * One per handler instance, with its own AMDOAuthManager, so every handler the factory creates
     * gets a new manager.
     */
    private final IIOAuthImpl oAuthImpl = new IIOAuthImpl() {
        AMDOAuthManager oAuthManager = new AMDOAuthManager();

        @Override
        public AMDOAuthManager getOauthManager() {
            return oAuthManager;
        }

        @Override
        public boolean isHandled(Response response) {
            boolean retVal = false;
            int statusCode = response.getStatus();
            // Only 401 and 403 refresh the token and report the response as handled; every other
            // status returns false.
            switch (statusCode) {
                case 403:
                case 401:
                    oAuthManager.refreshToken();
                    retVal = true;
                    break;
            }
            return retVal;
        }
    };

    public IIOAuthImpl getOAuthImplementation() {
        return oAuthImpl;
    }


    protected String handleAPIErrorCode(RetrofitError retrofitError) {
        Response response = retrofitError.getResponse();
        String errorString;

        // Needs a response, which HTTP-kind errors carry; 400, 401 and 422 parse the body, 403 and
        // 404 give fixed text, 500 and above give a server-error message, and other statuses such
        // as 409 give null.
        switch (response.getStatus()) {
            case 400: errorString = getErrorString(retrofitError, response);
                break;
            case 401: errorString = getErrorString(retrofitError,response);
                break;
            case 403: errorString = "Try again";
                break;
            case 404: errorString = "Did not found content on server";
                break;
            case 422: errorString = getErrorString(retrofitError,response);
                break;
            default:
                errorString = response.getStatus() >= 500 ? "There was a server error" : null;
        }

        return errorString;

    }

    @Nullable
    private String getErrorString(RetrofitError retrofitError,Response response) {
        String errorString;
        try {
            AMDApiLoginError apiError = (AMDApiLoginError)retrofitError.getBodyAs( AMDApiLoginError.class );
            // The parsed message is followed by the status, for example the message then " 422".
            errorString = apiError.getErrorMessage(new SparseArray<String>()) + " " + response.getStatus();
        }
        catch (RuntimeException e) {
            BufferedReader reader = null;
            try {
                if (response.getBody() == null) {
                    // With no body there is nothing to log, so null is returned before any reader
                    // is opened.
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                StringBuilder out = new StringBuilder();
                String newLine = System.getProperty("line.separator");
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append(newLine);
                }
                throw new IllegalArgumentException("gson handling error of " + out);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException ex) {
                Crashlytics.logException(ex);
            } finally {
                // Closes the reader on the IOException path and on the logged path alike.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            errorString = null; // we can't do much more...
        }
        return errorString;
    }
}
