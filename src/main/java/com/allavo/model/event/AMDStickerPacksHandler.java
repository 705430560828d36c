/*
 * Builds insert operations for sticker packs. For each pack it first queues the inserts for its
 * stickers through a stickers handler taken from AMDHandlerFactory, then one join row per sticker
 * linking pack_id to sticker_id, then the pack's own details row. Every row queued here is an
 * insert through a sync-adapter URI; isUpdate is only passed on to the factory.
 */
package com.allavo.model.event;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.provider.AMDContract;
import com.allavo.server.model.event.AMDStickerPackRestEntity;
import com.allavo.server.model.event.AMDStickerRestEntity;
import com.allavo.util.AMDLogger;

import java.util.List;

public class AMDStickerPacksHandler extends AMDBaseEventHandler<AMDStickerPackRestEntity> {
    private static final String TAG = AMDLogger.makeLogTag(AMDStickerPacksHandler.class);
    /**
     * Declared with the raw type, so it accepts each pack's sticker list without a cast.
     */
    private final AMDBaseEventHandler stickersHandler;

    public AMDStickerPacksHandler(boolean isUpdate) {
        super(isUpdate);
        stickersHandler = AMDHandlerFactory.getEventHandlerForType(FOR_STICKERS, null, isUpdate);
    }
    /**
     * Type key handed to the factory in the constructor to obtain the stickers handler.
     */
    public static final String FOR_STICKERS = "for_stickers";
    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> list, List<AMDStickerPackRestEntity> restEntities) {


        for(AMDStickerPackRestEntity entity: restEntities){
            stickersHandler.makeContentProviderOperations(list, entity.stickers);

            for(AMDStickerRestEntity stickerEntity: entity.stickers){
                Uri stickersOfPacksUri = AMDContract.StickersOfPacks.CONTENT_URI;
                stickersOfPacksUri = AMDContract.addCallerIsSyncAdapterParameter(stickersOfPacksUri);

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(stickersOfPacksUri);
                builder.withValue("pack_id", entity.id);
                builder.withValue("sticker_id", stickerEntity.id);
                list.add(builder.build());
            }


            Uri uri = AMDContract.StickerPacksDetails.CONTENT_URI;
            uri = AMDContract.addCallerIsSyncAdapterParameter(uri);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValue("id", entity.id);
            builder.withValue("name", entity.name);
            // The public flag is stored as 1 or 0.
            builder.withValue("public", entity.isPublic?1:0);
            list.add(builder.build());
        }


    }


}
