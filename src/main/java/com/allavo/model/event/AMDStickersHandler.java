/*
 * Queues one insert per sticker into the stickers table, storing its id and the "original" and
 * "thumbnail" entries of its urls map. It is always built with isUpdate false, so it never
 * produces updates, and an empty list adds nothing.
 */
package com.allavo.model.event;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.event.AMDStickerRestEntity;
import com.allavo.util.AMDLogger;

import java.util.List;

public class AMDStickersHandler extends AMDBaseEventHandler<AMDStickerRestEntity> {
    private static final String TAG = AMDLogger.makeLogTag(AMDStickersHandler.class);

    public AMDStickersHandler() {
        super(false);
    }

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> list, List<AMDStickerRestEntity> stickers) {
        Uri uri = AMDContract.Stickers.CONTENT_URI;
        uri = AMDContract.addCallerIsSyncAdapterParameter(uri);

        for(AMDStickerRestEntity entity: stickers){

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValue("id", entity.id);
            builder.withValue("original", entity.urls.get("original"));
            builder.withValue("thumbnail", entity.urls.get("thumbnail"));
            list.add(builder.build());
        }

    }
}
