package com.allavo.oauthmodule.endpoints;

import android.util.Log;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.util.AMDLogger;

import retrofit.RetrofitError;

/**
 * A Runnable with the potential to execute an action related to the networking environment
 */
public abstract class AMDBaseNetworkRun<T> implements Runnable {
    private static final String TAG = AMDLogger.makeLogTag(AMDBaseNetworkRun.class);

    AMDNetworkResult<T, RetrofitError> result;
    public AMDNetworkResult getResult(){return result;}

    protected AMDBaseNetworkRun() {
    }

    @Override
    public final void run() {
        // result is cleared first, so a rerun never keeps an earlier result. Only RetrofitError is
        // caught; any other exception leaves result null and reaches the caller.
        result = null;

        try {
            result = AMDNetworkResult.createSuccess(runCore());
            AMDLogger.LogDebug(Log.DEBUG, TAG, result.getText());
        } catch (RetrofitError e) {
            AMDLogger.LogDebug(TAG, "run() failed", e);
            result = AMDNetworkResult.createError(e);
        }
    }

    /** @return The result of the network action
     * @throws RetrofitError An error which occurs during the network connection */
    protected abstract T runCore() throws RetrofitError;
}
