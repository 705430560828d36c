/*
 * Stores a list of sticker packs in the local provider and tells observers about it.
 * applyMultiplePacksData has the sticker pack handler turn the packs into content provider
 * operations and applies them as one batch. Only after that does it notify the
 * all-stickers-by-packs URI, so observers that query on the notification see the new rows.
 */
package com.allavo.server.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.model.event.AMDBaseEventHandler;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.event.AMDStickerPackRestEntity;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

public class AMDStickersDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDStickersDataHandler.class);
    /**
     * Path segment appended to the base content URI to form the notification URI.
     */
    private static final String ALL_STICKERS_BY_PACKs = "all_stickers_by_packs";

    public void applyMultiplePacksData(List<AMDStickerPackRestEntity> newStickerPacks){
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        AMDBaseEventHandler stickerPackHandler = AMDHandlerFactory.getEventHandlerForType("sticker_packs", null, false);
        stickerPackHandler.makeContentProviderOperations(ops, newStickerPacks);

        // Notification follows even when no operations were built, since applyBatch skips only the
        // provider call for an empty list.
        applyBatch(ops);

        // Notify changes to Content Resolver.
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Notifying changes on all stickers paths on Content Resolver.");

        final ContentResolver resolver = AMDApplication.mApplicationContext.getContentResolver();
        Uri notifyUri = AMDContract.BASE_CONTENT_URI.buildUpon().appendPath(ALL_STICKERS_BY_PACKs).build();
        resolver.notifyChange(notifyUri, null);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Done applying stickers data.");

    }

    private void applyBatch(ArrayList<ContentProviderOperation> ops) {
        String tag = TAG;
        AMDLogger.LogDebug(Log.DEBUG, tag, "Applying " + ops.size() + " content provider operations.");

        try {
            int numOps = ops.size();
            if (numOps > 0) {
                // An empty list is not sent to the provider, yet the success line below is still
                // logged with a count of zero.
                AMDApplication.mApplicationContext.getContentResolver().applyBatch("com.allavo", ops);
            }

            AMDLogger.LogDebug(Log.DEBUG, tag, "Successfully applied " + numOps + " content provider operations.");
        } catch (RemoteException exception) {
            AMDLogger.LogDebug(Log.ERROR, tag, "RemoteException while applying content provider operations.");
            // Both checked failures are logged and rethrown unchecked, so a failed batch stops
            // applyMultiplePacksData before it notifies.
            throw new RuntimeException("Error executing content provider batch operation", exception);
        } catch (OperationApplicationException exception) {
            AMDLogger.LogDebug(Log.ERROR, tag, "OperationApplicationException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", exception);
        }
    }
}
