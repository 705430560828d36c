package com.allavo.handler;

/**
 * contains the result from a network call, may contain a result or an error.
 *
 * @param <T> type of result if the request succeeded
 * @param <X> type of error if the request failed
 */
public class AMDNetworkResult<T, X> {
    /**
     * Each factory sets at most one of these fields. Both stay null when a factory gets a null
     * argument.
     */
    T result;
    X error;

    /**
     * Private, so instances come only from createSuccess or createError.
     */
    private AMDNetworkResult() {

    }

    /**
     * used to create an instance of {@link AMDNetworkResult} holding a successful result
     *
     * @param result - the result of the network request
     * @param <Z>    type of result
     * @param <N>    type of error
     * @return - returns the instance of {@link AMDNetworkResult}
     */
    public static <Z, N> AMDNetworkResult<Z, N> createSuccess(Z result) {
        AMDNetworkResult<Z, N> networkResult = new AMDNetworkResult<>();
        networkResult.result = result;
        return networkResult;
    }

    /**
     * used to create an instance of {@link AMDNetworkResult} holding an error that occurred in the request
     *
     * @param error - the error of the network request
     * @param <Z>   type of result
     * @param <N>   type of error
     * @return - returns the instance of {@link AMDNetworkResult}
     */
    public static <Z, N> AMDNetworkResult<Z, N> createError(N error) {
        AMDNetworkResult<Z, N> networkResult = new AMDNetworkResult<>();
        networkResult.error = error;
        return networkResult;
    }

    /**
     * get the result
     *
     * @return result
     */
    public T getResult() {
        return result;
    }

    /**
     * get the error
     *
     * @return error
     */
    public X getError() {
        return error;
    }

    /**
     * Returns a text representation of whichever object is not null
     *
     * @return the String value of {@link #result} or {@link #error}
     */
    public String getText() {
        // Error takes priority. If both fields are null, as after createSuccess(null),
        // result.toString() throws a NullPointerException.
        return error != null ? error.toString() : result.toString();
    }

    /**
     * Checks whether the request was successful
     *
     * @return true if successful, false otherwise
     */
    public boolean isSuccess() {
        // Success means a non-null result, so createSuccess(null) reports failure.
        return result != null;
    }


}
