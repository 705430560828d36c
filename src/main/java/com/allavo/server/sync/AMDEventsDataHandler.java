/*
 * Writes server event data into the app's content provider. Each event is turned into event rows
 * and sticker pack rows by handlers from AMDHandlerFactory, gathered into one batch and applied
 * under the com.allavo authority. The single-event path then notifies every top-level content
 * path. The multi-event path also saves each event's design and notifies only the events path. The
 * isUpdate flag fixed at construction goes to every handler the instance obtains, and a static
 * helper removes the stored sync timestamp from default shared preferences.
 */
package com.allavo.server.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.event.AMDBaseEventHandler;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.event.AMDEventEmbeddedRestEntity;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns event rest entities into content provider operations and applies them.
 */
public class AMDEventsDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDEventsDataHandler.class);

    private static final String DEFAULT_TIMESTAMP = "Sat, 1 Jan 2000 00:00:00 GMT";

    /**
     * Forwarded to AMDHandlerFactory for both the events handler and the stickers handler.
     */
    private final boolean isUpdate;

    // Shared preference key of the last synchronization timestamp.
    private static final String SP_KEY_DATA_TIMESTAMP = "data_timestamp";

    private static final String DATA_KEY_EVENTS = "events";

    private static final String DATA_KEY_STICKERS = "stickers";

    private static final String DATA_KEY_CONTENT_CHANNELS = "content_channels";

    // how many content provider operations have we done so far?
    private int mContentProviderOperationsDone = 0;

    public AMDEventsDataHandler(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * commit writes synchronously, so code that runs next already sees the timestamp key as
     * absent.
     */
    public static void resetDataTimestamp(Context context) {
        AMDLogger.LogDebug(Log.DEBUG, TAG,
                "Resetting data timestamp to default (to invalidate our synced data)");
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(SP_KEY_DATA_TIMESTAMP)
                .commit();
    }

    /**
     * Builds and applies a batch for this one event, then notifies observers of every path in
     * AMDContract.TOP_LEVEL_PATHS, not only the events path.
     */
    public void applyEventsData(AMDEventRestEntity event) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        addContentProviderOperations(batch, event);

        applyBatch(batch);

        // notify all changed URIs
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Notifying changes on all top-level paths on Content Resolver.");

        ContentResolver resolver = AMDApplication.mApplicationContext.getContentResolver();
        for (String p : AMDContract.TOP_LEVEL_PATHS) {
            Uri uri = AMDContract.BASE_CONTENT_URI.buildUpon().appendPath(p).build();
            resolver.notifyChange(uri, null);
        }

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Done applying events data.");
    }

    public void applyMultipleEventsData(List<AMDEventRestEntity> events) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Operations for all events go into one batch before anything is applied, so the whole
        // list is written with a single applyBatch call.
        for (AMDEventRestEntity event : events) {
            addContentProviderOperations(batch, event);
            String eventDesignId = event.design_id;
            // Each design is saved as its event is reached, before the batch is applied, so
            // designs are already stored even if applying the batch later throws.
            ThemeMngr.saveNewDesign(eventDesignId,event.getEmbedded().getDesign());
        }

        applyBatch(batch);

        // notify all changed URIs (for Events path only)
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Notifying changes on all event paths on Content Resolver.");

        ContentResolver resolver = AMDApplication.mApplicationContext.getContentResolver();

        // Only the events path is notified here, unlike the single-event method.
        Uri uri = AMDContract.BASE_CONTENT_URI.buildUpon().appendPath("events").build();

        resolver.notifyChange(uri, null);

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Done applying events data.");
    }

    private void applyBatch(ArrayList<ContentProviderOperation> batch) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Applying " + batch.size() + " content provider operations.");
        try {
            int operations = batch.size();
            // An empty batch skips the resolver call but is still logged as applied and adds zero
            // to the counter.
            if (operations > 0) {
                AMDApplication.mApplicationContext.getContentResolver().applyBatch(
                        "com.allavo", batch);
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Successfully applied " + operations + " content provider operations.");
            mContentProviderOperationsDone += operations;
        } catch (RemoteException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG, "RemoteException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);
        } catch (OperationApplicationException ex) {
            AMDLogger.LogDebug(Log.ERROR, TAG, "OperationApplicationException while applying content provider operations.");
            throw new RuntimeException("Error executing content provider batch operation", ex);

        }
    }

    /**
     * Appends the operations for one event without applying them: first the event row from the
     * events handler, then its sticker packs from a stickers handler keyed by the event's id. Both
     * handlers get this instance's isUpdate flag. entityCheck runs after the event operations are
     * added and before the id and embedded data are read. The embedded object is cast to the
     * event-specific embedded type to reach the sticker packs.
     */
    public void addContentProviderOperations(ArrayList<ContentProviderOperation> batch, AMDEventRestEntity event) {

        AMDBaseEventHandler eventsHandler = AMDHandlerFactory.getEventHandlerForType("events", null, isUpdate);
        List<AMDEventRestEntity> events = new ArrayList<>();
        // The events handler takes a list, so the single event is wrapped in one.
        events.add(event);

        eventsHandler.makeContentProviderOperations(batch, events);

        event.entityCheck();

        String eventId = event.id;

        AMDBaseEventHandler handler = AMDHandlerFactory.getEventHandlerForType("stickers", eventId, isUpdate);
        handler.makeContentProviderOperations(batch, ((AMDEventEmbeddedRestEntity)event.getEmbedded()).getStickerPacks());

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Building content provider operations for: " + DATA_KEY_CONTENT_CHANNELS);
    }

}
