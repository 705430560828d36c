/*
 * Contract for turning a parsed API error body into one message.
 */
package com.allavo.server.sync.network.api.errors;

import android.util.SparseArray;

public interface IIErrorMessage {

	public String getErrorMessage(SparseArray<String> errorArray);
}
