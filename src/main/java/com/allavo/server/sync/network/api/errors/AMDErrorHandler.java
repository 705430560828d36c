/*
 * Retrofit error hook that wraps each failure in a project exception picked by its kind, so
 * callers can catch failures by type.
 */
package com.allavo.server.sync.network.api.errors;

import com.allavo.server.sync.network.exceptions.AMDConversionException;
import com.allavo.server.sync.network.exceptions.AMDHTTPNetworkException;
import com.allavo.server.sync.network.exceptions.AMDNetworkException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class AMDErrorHandler implements ErrorHandler {

    /**
     * Returns a new handler on each call and keeps no state.
     */
    public static AMDErrorHandler getErrorHandler() {
        return new AMDErrorHandler();
    }

    @Override
    public Throwable handleError(RetrofitError cause) {

        Throwable retVal = cause;

        final RetrofitError.Kind id = cause.getKind();

        switch (id) {
            case CONVERSION:
                retVal = new AMDConversionException(cause);
                break;
            case HTTP:
                retVal = new AMDHTTPNetworkException(cause);
                break;
            case NETWORK:
                retVal = new AMDNetworkException(cause);
                break;
            // UNEXPECTED errors, like any kind not listed, keep retVal as the original
            // RetrofitError, which is returned unwrapped.
            case UNEXPECTED:
                break;
            default:

                break;
        }
        return retVal;
    }

}
