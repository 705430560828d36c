package com.allavo.server.sync.network;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.server.endpoints.AMDUserEndpoint;
import com.allavo.server.model.eventlog.AMDUserRestEntity;
import com.allavo.util.AMDLogger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Class to handle all Network operations for the {@paramref: AMDUserEndpoint}.
 */
public class AMDUserNetworkHandler extends AMDNetworkDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDUserNetworkHandler.class);

    /**
     * The constructor is private, so only getNewInstance can create handlers from outside this
     * class.
     */
    private AMDUserNetworkHandler() {
    }

    protected static AMDUserNetworkHandler getNewInstance() {
        return new AMDUserNetworkHandler();
    }

    protected AMDUserEndpoint getEndPoint() {
        // Each call builds a new endpoint from the current getOAuthImplementation(), and nothing
        // is cached between requests.
        return new AMDUserEndpoint(getOAuthImplementation());
    }

    /**
     * Method to create a {@code AMDNetworkResult<AMDUserRestEntit, String}
     * object from create operation.
     * 
     * @param userItem
     *            item to edit.
     * 
     * @return returns a {@code AMDNetworkResult<AMDUserRestEntit, String} OR
     *         {@code AMDNetworkResult<AMDUserRestEntit,
     *            String} on error.
     */

    public AMDNetworkResult<AMDUserRestEntity, String> updateUser(final AMDPendingUserItem userItem) {

        // Sends the pending item through the endpoint's createEntity call. Any RetrofitError is
        // turned into a display string below.
        AMDNetworkResult<AMDUserRestEntity, RetrofitError> responseResult = getEndPoint().createEntity(userItem);
        AMDNetworkResult<AMDUserRestEntity, String> retVal;

        if (responseResult.isSuccess()) {
            retVal = AMDNetworkResult.createSuccess(responseResult.getResult());
        } else {

            // errorMessage starts empty here, like the other methods. So CONVERSION and
            // UNEXPECTED errors reach createError as empty, not null.
            String errorMessage = "";
            RetrofitError error = responseResult.getError();

            // NETWORK failures get the generic try-again text. HTTP failures use
            // handleAPIErrorCode, which falls back to an empty string when it returns null.
            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    errorMessage = handleAPIErrorCode(error);

                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(errorMessage);
        }
        return retVal;
    }

    /**
     * Method to send reset password request to a
     * {@code AMDNetworkResult<Response/String, String} object from create
     * operation.
     * 
     * @param email
     * 
     * @return returns a {@code AMDNetworkResult<Response/String, String}
     * 
     */

    public AMDNetworkResult<String, String> resetPassword(final String email) {

        // On success the Response is dropped, and callers get the localized resetting-password
        // text instead.
        final AMDNetworkResult<Response, RetrofitError> resetPasswordResult = getEndPoint().resetPassword(email);
        AMDNetworkResult<String, String> retVal;

        if (resetPasswordResult.isSuccess()) {
            retVal = AMDNetworkResult.createSuccess(AMDApplication.mApplicationContext
                    .getString(R.string.amd_resetting_password));
        } else {

            // Starting empty means that kinds other than NETWORK and HTTP yield an empty message,
            // never null.
            String errorMessage = "";
            RetrofitError error = resetPasswordResult.getError();

            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    errorMessage = handleAPIErrorCode(error);

                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(errorMessage);
        }
        return retVal;
    }

    /**
     * Method to send create cloud tokens request to a
     * {@code AMDNetworkResult<Response, String} object from create operation.
     * 
     * @param token
     *            new token to be added
     * 
     * @return returns a {@code AMDNetworkResult<Response, String>}
     * 
     */
    public AMDNetworkResult<Response, String> addCloudToken(final String token) {

        final AMDNetworkResult<Response, RetrofitError> resetPasswordResult = getEndPoint().addToken(token);
        // Add and remove share getTokenTinkeringResult, so both map errors the same way.
        AMDNetworkResult<Response, String> retVal = getTokenTinkeringResult(resetPasswordResult);
        return retVal;
    }

    /**
     * Method to send remove cloud tokens request to a
     * {@code AMDNetworkResult<Response, String} object from create operation.
     * 
     * @param token
     *            token to be removed
     * 
     * @return returns a {@code AMDNetworkResult<Response, String>}
     * 
     */
    public AMDNetworkResult<Response, String> removeCloudToken(final String token) {

        final AMDNetworkResult<Response, RetrofitError> resetPasswordResult = getEndPoint().removeToken(token);
        AMDNetworkResult<Response, String> retVal = getTokenTinkeringResult(resetPasswordResult);

        return retVal;
    }

    /**
     * Passes the raw Response through on success. On failure it maps errors the same way as
     * resetPassword, so the message is never null.
     */
    private AMDNetworkResult<Response, String> getTokenTinkeringResult(
            final AMDNetworkResult<Response, RetrofitError> responseResult) {

        AMDNetworkResult<Response, String> retVal;
        if (responseResult.isSuccess()) {
            retVal = AMDNetworkResult.createSuccess(responseResult.getResult());
        } else {

            String errorMessage = "";

            RetrofitError error = responseResult.getError();

            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    errorMessage = handleAPIErrorCode(error);

                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(errorMessage);
        }
        return retVal;
    }

    /**
     * Method to get a {@code AMDNetworkResult<AMDUserRestEntit, String} object
     * from create operation.
     * 
     * @return returns a {@code AMDNetworkResult<AMDUserRestEntit, String} OR
     *         {@code AMDNetworkResult<AMDUserRestEntit, String} on error.
     * 
     */

    public AMDNetworkResult<AMDUserRestEntity, String> getUserItem() {
        final AMDNetworkResult<AMDUserRestEntity, RetrofitError> responseResult = getEndPoint().getEntity(null);
        AMDNetworkResult<AMDUserRestEntity, String> retVal;

        if (responseResult.isSuccess()) {
            retVal = AMDNetworkResult.createSuccess(responseResult.getResult());
        } else {

            // Starting empty keeps the error message non-null for every RetrofitError kind.
            String errorMessage = "";
            RetrofitError error = responseResult.getError();

            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    errorMessage = handleAPIErrorCode(error);

                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    break;
                default:
                    break;
            }
            retVal = AMDNetworkResult.createError(errorMessage);
        }
        return retVal;
    }

}
