/*
 * Exposes register, login, token refresh, Facebook login and logout as blocking calls on a
 * Retrofit service made from the base class's adapter. Each public method wraps one service call
 * in an AMDBaseNetworkRun, runs it on the calling thread and returns its result. That result holds
 * either the decoded response or the RetrofitError that was caught. Logout reads the current
 * access and refresh tokens from the implementer's manager at the moment the request is built.
 */
package com.allavo.oauthmodule.endpoints;

import android.util.Log;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.oauthmodule.model.AMDData;
import com.allavo.oauthmodule.model.AMDLoginResponse;
import com.allavo.oauthmodule.model.AMDRegisterResponse;
import com.allavo.util.AMDLogger;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The endpoint for the OAuth operations: register, login, refresh and logout
 */
public class AMDOAuthOperationsEndPoint extends AMDBaseEndpoint {
    private static final String TAG = AMDLogger.makeLogTag(AMDOAuthOperationsEndPoint.class);

    public AMDOAuthOperationsEndPoint(final RestAdapter.LogLevel logLevel, final IIOAuthImpl mngr) {
        // A non-null mngr makes the base class install the OAuth client, so even register and
        // login requests carry the Authorization header, while a null mngr installs the
        // unauthenticated client. No URL is given, so the server follows the logging flag.
        super(logLevel, mngr, null);
    }

    /**
     * This initializer runs after the super constructor returns, so restAdapter is already built
     * when the service proxy is created.
     */
    private final AllaVoOAuth allaVoService = restAdapter.create(AllaVoOAuth.class);

    /**
     * Its two fields make up the logout request body and are filled from the implementer's token
     * manager.
     */
    private class LogoutItem {
        public String accessToken;
        public String refreshToken;
    }

    /**
     * Paths are resolved against the endpoint URL chosen in the base constructor; a userType of x
     * turns register into a POST to /users/x.
     */
    private interface AllaVoOAuth {
        @Headers("Accept: application/json")
        @POST("/users/{userType}")
        <T extends AMDData> AMDRegisterResponse register(@Path("userType") final String userType, @Body final T dataObj);

        @POST("/oauth/{userType}")
        <T extends AMDData> AMDLoginResponse login(@Path("userType") final String userType, @Body final T dataObj);

        @POST("/oauth")
        <T extends AMDData> AMDLoginResponse refresh(@Body final T dataObj);

        @Headers({
                "Content-Type: application/json",
                "Accept: application/json"
        })
        @POST("/oauth/facebook")
        <T extends AMDData> AMDLoginResponse loginFacebook(@Body final T dataObj);

        @Headers({
                "Content-Type: application/json",
                "Accept: application/json"
        })
        @POST("/oauth/logout")
        Response logout(@Body final LogoutItem empty);
    }

    public <T extends AMDData> AMDNetworkResult<AMDRegisterResponse, RetrofitError> register(final String userType, final T dataObj) {
        final AMDBaseNetworkRun<AMDRegisterResponse> register = new AMDBaseNetworkRun<AMDRegisterResponse>() {
            @Override
            public AMDRegisterResponse runCore() {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "register(final String userType, final T dataObj) " + userType + " " + dataObj);
                return allaVoService.register(userType, dataObj);
            }
        };
        // run() is called directly, so the network call blocks the calling thread, and a failure
        // comes back inside the result rather than as a thrown RetrofitError.
        register.run();

        return register.getResult();
    }

    public <T extends AMDData> AMDNetworkResult<AMDLoginResponse, RetrofitError> login(final String userType, final T dataObj) {
        final AMDBaseNetworkRun<AMDLoginResponse> login = new AMDBaseNetworkRun<AMDLoginResponse>() {
            @Override
            public AMDLoginResponse runCore() {
                return allaVoService.login(userType, dataObj);
            }
        };
        login.run();

        return login.getResult();
    }

    public <T extends AMDData> AMDNetworkResult<AMDLoginResponse, RetrofitError> refresh(final T dataObj) {
        final AMDBaseNetworkRun<AMDLoginResponse> refresh = new AMDBaseNetworkRun<AMDLoginResponse>() {
            @Override
            public AMDLoginResponse runCore() {
                return allaVoService.refresh(dataObj);
            }
        };
        refresh.run();

        return refresh.getResult();
    }

    public <T extends AMDData> AMDNetworkResult<AMDLoginResponse, RetrofitError> loginFacebook(final T dataObj) {
        final AMDBaseNetworkRun<AMDLoginResponse> refresh = new AMDBaseNetworkRun<AMDLoginResponse>() {
            @Override
            public AMDLoginResponse runCore() {
                return allaVoService.loginFacebook(dataObj);
            }
        };
        refresh.run();

        return refresh.getResult();
    }

    /**
     * Logout takes no argument: both tokens are read from the implementer's manager inside
     * runCore, so the values current at send time are the ones sent.
     */
    public AMDNetworkResult<Response, RetrofitError> logout() {
        final AMDBaseNetworkRun<Response> logout = new AMDBaseNetworkRun<Response>() {
            @Override
            public Response runCore() {
                //The body must be a JSON
                final LogoutItem item = new LogoutItem();
                item.accessToken = getImplementer().getOauthManager().getToken();
                item.refreshToken = getImplementer().getOauthManager().getRefreshToken();
                // The raw Response is returned without being decoded into a model type.
                return allaVoService.logout(item);
            }
        };
        logout.run();

        return logout.getResult();
    }
}
