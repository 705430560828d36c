/*
 * Runs the OAuth flows against the server: guest and native registration, native and Facebook
 * login, token refresh and logout. Two endpoints are built once, one with the inherited OAuth
 * implementation and one with null, and getEndPoint picks between them. Successful logins and
 * refreshes store an AMDCredential through the OAuth manager. initializeToken chains these steps,
 * registering a guest and logging in when no credential is stored, or reusing the stored one.
 * Failures become a message string chosen from the Retrofit error kind.
 */
package com.allavo.oauthmodule;

import android.util.Log;
import android.util.SparseArray;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.authenticate.User;
import com.allavo.enums.UserTypeEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.oauthmodule.endpoints.AMDOAuthOperationsEndPoint;
import com.allavo.oauthmodule.interfaces.IITokenRefresh;
import com.allavo.oauthmodule.items.AMDCredential;
import com.allavo.oauthmodule.model.AMDAuthorizationFacebookData;
import com.allavo.oauthmodule.model.AMDAuthorizationLoginData;
import com.allavo.oauthmodule.model.AMDAuthorizationRefreshData;
import com.allavo.oauthmodule.model.AMDLoginResponse;
import com.allavo.oauthmodule.model.AMDRegisterResponse;
import com.allavo.server.sync.network.AMDNetworkDataHandler;
import com.allavo.server.sync.network.api.errors.AMDApiLoginError;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AMDNetworkOAuthHandler extends AMDNetworkDataHandler implements IITokenRefresh {
    private static final String TAG = AMDLogger.makeLogTag(AMDNetworkOAuthHandler.class);
    /**
     * GUEST and NATIVE are the path values passed to the login endpoint, and REFRESH_TOKEN is the
     * grant type sent on refresh.
     */
    public static final String GUEST = "guest";
    public static final String NATIVE = "native";
    public static final String REFRESH_TOKEN = "refresh_token";
    private AMDOAuthOperationsEndPoint securedEndPoint;
    private AMDOAuthOperationsEndPoint nonSecuredEndPoint;

    /**
     * Throws a bare NullPointerException on null and otherwise returns the reference, so it can be
     * used inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public AMDNetworkOAuthHandler() {
        securedEndPoint = new AMDOAuthOperationsEndPoint(RestAdapter.LogLevel.BASIC, getOAuthImplementation());
        nonSecuredEndPoint = new AMDOAuthOperationsEndPoint(RestAdapter.LogLevel.BASIC, null);
    }

    /**
     * Returns the secured endpoint only when isUseToken is true, and the endpoint built with null
     * otherwise.
     */
    private AMDOAuthOperationsEndPoint getEndPoint(boolean isUseToken) {
        AMDOAuthOperationsEndPoint endPoint = nonSecuredEndPoint;
        if (isUseToken) {
            endPoint = securedEndPoint;
        }

        return endPoint;
    }

    /**
     * Needs a stored credential, because with none the getRefreshToken call throws
     * NullPointerException. On success the credential gets the new access token, a creation time
     * of now and the returned expires_in. It keeps its old refresh token unless the server sends a
     * new one, and is then saved. On failure the unchanged credential is returned.
     */
    public AMDCredential refreshToken() {

        AMDCredential credential = getOAuthImplementation().getOauthManager().loadCredential();

        AMDAuthorizationRefreshData auth = new AMDAuthorizationRefreshData(credential.getRefreshToken(), REFRESH_TOKEN);

        AMDNetworkResult<AMDLoginResponse, RetrofitError> networkResult = securedEndPoint.refresh(auth);

        if (networkResult.isSuccess()) {

            AMDLoginResponse loginResponse = networkResult.getResult();
            credential.setAccessToken(loginResponse.getAccess_token());
            credential.setCreationTimeInMilliseconds(System.currentTimeMillis());
            credential.setExpirationTimeMilliseconds(loginResponse.getExpires_in());
            String refreshToken = loginResponse.getRefresh_token();
            if (refreshToken != null) {
                credential.setRefreshToken(refreshToken);
            }
            getOAuthImplementation().getOauthManager().putCredential(credential);
        }

        return credential;
    }


    /**
     * With no stored credential it registers the saved user as a guest, or a new User after
     * calling generateUNP. It then logs in on the guest path and saves the user on success. With a
     * stored credential that holds an access token, it builds a login response from that
     * credential without a network call, except in the case noted below.
     */
    public AMDNetworkResult<AMDLoginResponse, String> initializeToken() {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "initializeToken");
        AMDNetworkResult<AMDLoginResponse, String> retVal = null;
        boolean isCredentialCreated = false;
        boolean isCredentialExist = false;
        User user = AccountUtils.getUser();

        AMDCredential credential =  getOAuthImplementation().getOauthManager().loadCredential();
        if (credential == null) {
            if (user == null) {
                user = new User();
                user.generateUNP();
            }

            AMDNetworkResult<AMDRegisterResponse, String> registerResult = registerGuest(user);
            if (registerResult.isSuccess()) {
                isCredentialCreated = true;
            } else {
                retVal = AMDNetworkResult.createError(registerResult.getError());
            }
        } else {
            isCredentialExist = true;
        }

        if (isCredentialCreated) {
            // Goes through the non-secured endpoint, and login throws if the user's password is
            // null.
            retVal = login(user, GUEST, false);
            if (retVal.isSuccess()) {
                AccountUtils.putUser(user);
            }

        } else if (isCredentialExist && credential.getAccessToken() != null) {
            // a token about to expire without a refresh token is treated as missing
            if (credential.getRefreshToken() == null && credential.getExpiresInSeconds() != null && credential.getExpiresInSeconds() <= 60) {
            } else {
                // Example: with no refresh token and 30 seconds left, the empty branch leaves
                // retVal null, so an error is returned. With a refresh token, or with 61 seconds
                // left, the stored credential is used, and a null user gives a null uid.
                AccountUtils.putUser(user);
                retVal = AMDNetworkResult.createSuccess(new AMDLoginResponse(credential.getAccessToken(), credential.getExpiresInSeconds(), "", "", credential.getRefreshToken(), user == null ? null : user.getUid()));
            }
        }

        // Null only when a stored credential has no access token or meets the expiry rule above,
        // so the error message is empty.
        if (retVal == null) {
            retVal = AMDNetworkResult.createError("");
        }

        return retVal;
    }


    public AMDNetworkResult<AMDRegisterResponse, String> registerGuest(User user) {
        return register(user, UserTypeEnum.GUEST);
    }

    public AMDNetworkResult<AMDRegisterResponse, String> registerNative(User user) {
        return register(user, UserTypeEnum.NATIVE);
    }

    /**
     * Uses the secured endpoint when a token is stored and sends the lowercased type name. On
     * success the returned id is copied into the user's uid, which initializeToken relies on
     * before logging in. On failure NETWORK gives the try-again string and HTTP gives the API
     * error text, replaced by the field error on status 422. Any other kind gives an empty
     * message.
     */
    public AMDNetworkResult<AMDRegisterResponse, String> register(User user, UserTypeEnum userType) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "register()");
        AMDNetworkResult result;
        String token = getOAuthImplementation().getOauthManager().getToken();

        boolean isUseToken = token != null;

        AMDOAuthOperationsEndPoint endPoint = getEndPoint(isUseToken);
        result = endPoint.register(userType.getType().toLowerCase(), user);

        if (result.isSuccess()) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "register success");
            AMDRegisterResponse resultVal = (AMDRegisterResponse) result.getResult();
            user.setUid(resultVal.getId());
            result = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "register failed");
            String text = "";
            RetrofitError retrofitError = (RetrofitError) result.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    retrofitError.printStackTrace();
                    text = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    Response response = retrofitError.getResponse();
                    //error with api
                    text = handleAPIErrorCode(retrofitError);
                    if (response.getStatus() == 422) {
                        AMDApiLoginError apiError = (AMDApiLoginError) retrofitError.getBodyAs(AMDApiLoginError.class);

                        // Field names keyed 0 to 2 go to getErrorMessage, while login passes only
                        // email and password.
                        SparseArray<String> sparse = new SparseArray<>();
                        sparse.put(0, "email");
                        sparse.put(1, "password");
                        sparse.put(2, "full_name");
                        text = apiError.getErrorMessage(sparse);
                    }

                    // Keeps the message non-null when handleAPIErrorCode or getErrorMessage
                    // returns null.
                    if (text == null) text = "";

                    retrofitError.printStackTrace();
                    break;
                default:
                    break;
            }
            result = AMDNetworkResult.createError(text);
        }

        return result;
    }


    /**
     * Logs the email and whether a token exists, but never the password or token itself.
     */
    public AMDNetworkResult<AMDLoginResponse, String> loginNative(String email, String password) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "loginNative " + email);
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        String token = getOAuthImplementation().getOauthManager().getToken();
        AMDLogger.LogDebug(Log.DEBUG, TAG, "token is " + (token != null ? "present" : "null"));
        return login(user, NATIVE, token != null);
    }

    /**
     * Sends username, email and password with grant type "password", and throws before any request
     * if the password is null. On success a new credential replaces the stored one. Failures map
     * to messages as in register.
     */
    private AMDNetworkResult<AMDLoginResponse, String> login(User user, String path, boolean isUseToken) {
        AMDNetworkResult retVal;
        checkNotNull(user.getPassword());
        AMDAuthorizationLoginData loginData = new AMDAuthorizationLoginData(user.getUsername(), user.getEmail(), user.getPassword(), "password");
        AMDOAuthOperationsEndPoint endPoint = getEndPoint(isUseToken);
        AMDNetworkResult result = endPoint.login(path, loginData);

        if (result.isSuccess()) {
            AMDLoginResponse resultVal = (AMDLoginResponse) result.getResult();

            AMDCredential credential = new AMDCredential();
            credential.setRefreshToken(resultVal.getRefresh_token());
            credential.setAccessToken(resultVal.getAccess_token());
            credential.setCreationTimeInMilliseconds(System.currentTimeMillis());
            credential.setExpirationTimeMilliseconds(resultVal.getExpires_in());

            getOAuthImplementation().getOauthManager().putCredential(credential);

            retVal = AMDNetworkResult.createSuccess(result.getResult());
        } else {

            String text = "";
            RetrofitError retrofitError = (RetrofitError) result.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    text = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    //error with api
                    text = handleAPIErrorCode(retrofitError);
                    if (retrofitError.getResponse().getStatus() == 422) {
                        AMDApiLoginError apiError = (AMDApiLoginError) retrofitError.getBodyAs(AMDApiLoginError.class);

                        SparseArray<String> sparse = new SparseArray<>();
                        sparse.put(0, "email");
                        sparse.put(1, "password");
                        text = apiError.getErrorMessage(sparse);
                    }
                    if (text == null) text = "";

                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(text);
        }
        return retVal;
    }

    /**
     * Both arguments must be non-null. On success the credential is saved as in login, but an HTTP
     * failure takes only the text from handleAPIErrorCode, with no special case for 422.
     */
    public AMDNetworkResult<AMDLoginResponse, String> loginFacebook(String fbToken, String id) {
        AMDNetworkResult retVal;
        checkNotNull(id);
        checkNotNull(fbToken);
        String token = getOAuthImplementation().getOauthManager().getToken();
        boolean isUseToken = token != null ? true : false;
        AMDAuthorizationFacebookData fb = new AMDAuthorizationFacebookData(id, fbToken, "password");
        AMDOAuthOperationsEndPoint endpoint = getEndPoint(isUseToken);
        AMDNetworkResult result = endpoint.loginFacebook(fb);
        if (result.isSuccess()) {
            AMDLoginResponse resultVal = (AMDLoginResponse) result.getResult();

            AMDCredential credential = new AMDCredential();
            credential.setRefreshToken(resultVal.getRefresh_token());
            credential.setAccessToken(resultVal.getAccess_token());
            credential.setCreationTimeInMilliseconds(System.currentTimeMillis());
            credential.setExpirationTimeMilliseconds(resultVal.getExpires_in());

            getOAuthImplementation().getOauthManager().putCredential(credential);

            retVal = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            // Starts empty, like login and register, so an error that is neither NETWORK nor HTTP
            // carries an empty message, not null.
            String text = "";
            RetrofitError retrofitError = (RetrofitError) result.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    text = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    //error with api
                    text = handleAPIErrorCode(retrofitError);
                    if (text == null) text = "";
                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(text);
        }

        return retVal;
    }

    /**
     * The endpoint's return value is not checked before the local user and credential are cleared.
     */
    public AMDNetworkResult<String, String> logout() {
        AMDOAuthOperationsEndPoint endPoint = getEndPoint(true);
        endPoint.logout();
        return onLogoutFinished();
    }

    /**
     * Can also be called on its own to clear local state. It removes the saved user, stores a null
     * credential, and always reports success.
     */
    public AMDNetworkResult<String, String> onLogoutFinished() {
        AMDNetworkResult retVal;
        AccountUtils.removeUser();
        getOAuthImplementation().getOauthManager().putCredential(null);
        retVal = AMDNetworkResult.createSuccess("logged out");
        return retVal;
    }
}
