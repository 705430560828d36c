/*
 * Subclasses decide which operations one pending item becomes: buildPendingItem for a create and
 * buildDeleteOperation for a delete. addPendingItemData and deletePendingItemData both route
 * through runActions. runActions collects the operations, applies them in a single applyBatch call
 * when there is at least one, and rethrows provider failures as RuntimeException.
 */
package com.allavo.model.pending;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one pending item into content provider operations and applies them as a single batch on
 * the "com.allavo" authority.
 */
public abstract class AMDBasePendingItemHandler<T extends AMDBasePendingItem> {
	private static final String TAG = AMDLogger.makeLogTag(AMDBasePendingItemHandler.class);

	/**
	 * These are the action names that makeContentProviderOperations understands; any other string
	 * produces an empty batch.
	 */
	public static final String CREATE = "create";
	public static final String DELETE = "delete";

	public void addPendingItemData(T pendingItem) {
		runActions(pendingItem, CREATE);
	}

	public void deletePendingItemData(T pendingItem) {
		runActions(pendingItem, DELETE);
	}

	public void runActions(T pendingItem, String type) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		makeContentProviderOperations(batch, type, pendingItem);
		AMDLogger.LogDebug(Log.DEBUG, TAG, "Total content provider operations: " + batch.size());
		try {
			int opCount = batch.size();
			AMDLogger.LogDebug(Log.DEBUG, TAG, "Applying " + opCount + " content provider operations.");
			// An empty batch skips the provider call entirely, but success is still logged.
			if (opCount > 0) {
				AMDApplication.mApplicationContext.getContentResolver().applyBatch(
						"com.allavo", batch);
			}
			AMDLogger.LogDebug(Log.DEBUG, TAG, "Successfully applied " + opCount
					+ " content provider operations.");
		} catch (RemoteException ex) {
			AMDLogger.LogDebug(Log.ERROR, TAG, "RemoteException while applying content provider operations.");
			// Both checked batch errors are wrapped unchecked, so callers receive a
			// RuntimeException whose cause is the original exception.
			throw new RuntimeException("Error executing content provider batch operation", ex);
		} catch (OperationApplicationException ex) {
			AMDLogger.LogDebug(Log.ERROR, TAG,
					"OperationApplicationException while applying content provider operations.");
			throw new RuntimeException("Error executing content provider batch operation", ex);
		}
		AMDLogger.LogDebug(Log.DEBUG, TAG, "Done applying pending data.");
	}

	public void makeContentProviderOperations(List<ContentProviderOperation> batch, String type, T pendingItem) {
		if (type.equals(CREATE)) {
			// On this branch the insert flag is always true, so subclasses build an insert rather
			// than an update.
			buildPendingItem(type.equals(CREATE), pendingItem, batch);
		} else if (type.equals(DELETE)) {
			buildDeleteOperation(pendingItem, batch);
		}
	}

	protected abstract void buildPendingItem(boolean insert, T pendingItem, List<ContentProviderOperation> batch);
	protected abstract void buildDeleteOperation(T pendingItem, List<ContentProviderOperation> batch);
}
