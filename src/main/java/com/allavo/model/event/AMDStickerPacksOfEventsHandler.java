/*
 * Links sticker packs to one event. It first queues the pack operations from a handler obtained
 * from AMDHandlerFactory, then, when updating, a delete of all existing pack links for the event,
 * then one insert per pack tying eventId to that pack's id.
 */
package com.allavo.model.event;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.event.AMDStickerPackRestEntity;
import com.allavo.util.AMDLogger;

import java.util.List;

public class AMDStickerPacksOfEventsHandler extends AMDBaseEventHandler<AMDStickerPackRestEntity> {
    public static final String STICKER_PACKS = "sticker_packs";
    private static final String TAG = AMDLogger.makeLogTag(AMDStickerPacksOfEventsHandler.class);
    /**
     * Event that every link row queued by this handler points to; fixed at construction.
     */
    private String eventId;

    private final AMDBaseEventHandler packHandler;

    public AMDStickerPacksOfEventsHandler(boolean isUpdate, String eventId) {
        super(isUpdate);
        this.eventId = eventId;
        packHandler = AMDHandlerFactory.getEventHandlerForType(STICKER_PACKS, isUpdate);
    }
    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> list, List<AMDStickerPackRestEntity> restEntities) {
        packHandler.makeContentProviderOperations(list, restEntities);
        // The delete is queued ahead of the inserts so that, applied in list order, old links are
        // cleared and only the packs in restEntities stay linked.
        if(isUpdate()){
            Uri deleteUri = AMDContract.StickerPacksOfEvents.buildEventsUri(eventId);
            deleteUri = AMDContract.addCallerIsSyncAdapterParameter(deleteUri);

            list.add(ContentProviderOperation.newDelete(deleteUri).build());
        }
        Uri uri = AMDContract.StickerPacksOfEvents.CONTENT_URI;
        uri = AMDContract.addCallerIsSyncAdapterParameter(uri);

        for(AMDStickerPackRestEntity entity: restEntities){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValue("event_id", eventId);
            builder.withValue("pack_id", entity.id);
            list.add(builder.build());

        }
    }

}
