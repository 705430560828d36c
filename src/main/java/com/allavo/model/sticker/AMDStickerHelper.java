/*
 * Turns rows of a sticker query cursor into AMDStickerItem objects. StickersQuery pairs the column
 * list with the positions read back, so the order of PROJECTION must stay in step with the index
 * constants that getAMDStickerItems uses.
 */
package com.allavo.model.sticker;

import android.content.Context;
import android.database.Cursor;

import com.allavo.util.AMDLogger;

import java.util.HashMap;
import java.util.List;

public class AMDStickerHelper{
    private static final String TAG = AMDLogger.makeLogTag(AMDStickerHelper.class);
    private Context mContext;

    public interface StickersQuery {
        int _STICKERS_TOKEN = 0x100;

        String[] PROJECTION = {
                "_id",
                "id",
                "original",
                "thumbnail",

        };

        /**
         * Each constant is the position of its column in PROJECTION, for example STICKER_ORIGINAL
         * 2 for "original".
         */
        int ID = 0;
        int STICKER_ID = 1;
        int STICKER_ORIGINAL = 2;
        int STICKER_THUMBNAIL = 3;
    }

    public AMDStickerHelper(Context context) {
        mContext = context;
    }

    /**
     * Reads from the cursor's current position to the end and appends one item per row, so a
     * cursor already past its last row adds nothing. The "_id" column is not read.
     */
    public static void getAMDStickerItems(Cursor cursor, List<AMDStickerItem> fullStickerList) {
        while (cursor.moveToNext()) {

            AMDStickerItem item = new AMDStickerItem();
            item.id = cursor.getString(StickersQuery.STICKER_ID);
            item.urls = new HashMap<>();
            item.urls.put("original", cursor.getString(StickersQuery.STICKER_ORIGINAL));
            item.urls.put("thumbnail", cursor.getString(StickersQuery.STICKER_THUMBNAIL));
            fullStickerList.add(item);
        }
    }

}
