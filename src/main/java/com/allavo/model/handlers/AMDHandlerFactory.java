/*
 * Maps a type to a new handler instance for three families: event-level handlers chosen by a
 * string, event-log handlers chosen by AMDEntityTypeEnum, and pending-item handlers chosen by the
 * runtime class of the item. Each call builds a fresh handler, so the caller owns it and no state
 * carries over between calls. Unknown types throw UnsupportedOperationException; the one exception
 * is a pending announcement, which yields null.
 */
package com.allavo.model.handlers;

import com.allavo.model.event.AMDBaseEventHandler;
import com.allavo.model.event.AMDEventsHandler;
import com.allavo.model.event.AMDStickerPacksHandler;
import com.allavo.model.event.AMDStickerPacksOfEventsHandler;
import com.allavo.model.event.AMDStickersHandler;
import com.allavo.model.pending.AMDBasePendingItem;
import com.allavo.model.pending.AMDBasePendingItemHandler;
import com.allavo.model.pending.AMDPendingAnnouncementItem;
import com.allavo.model.pending.AMDPendingCommentHandler;
import com.allavo.model.pending.AMDPendingCommentItem;
import com.allavo.model.pending.AMDPendingDeleteHandler;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingLikeHandler;
import com.allavo.model.pending.AMDPendingLikeItem;
import com.allavo.model.pending.AMDPendingPhotoHandler;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.model.pending.AMDPendingStatusHandler;
import com.allavo.model.pending.AMDPendingStatusItem;
import com.allavo.service.enums.AMDEntityTypeEnum;

public class AMDHandlerFactory {

    public static final String EVENTS = "events";
    public static final String STICKERS = "stickers";

    public static final String FOR_STICKERS = "for_stickers";
    public static final String STICKER_PACKS = "sticker_packs";
    public static final String STATUS = "status";
    public static final String USER = "user";
    public static final String COMMENT = "comment";
    public static final String LIKE = "like";
    public static final String PHOTO = "photo";

    /**
     * Static-only; the private constructor blocks instances.
     */
    private AMDHandlerFactory() {

    }

    /**
     * Switching on a String throws NullPointerException when type is null, before any case is
     * tried; a string matching no case throws UnsupportedOperationException.
     */
    public static AMDBaseEventHandler getEventHandlerForType(
            final String type, String eventId, boolean loadingFromWeb) {
        AMDBaseEventHandler handler;
        switch (type) {
            case EVENTS:
                handler = new AMDEventsHandler(loadingFromWeb);
                break;
            // FOR_STICKERS ignores both loadingFromWeb and eventId.
            case FOR_STICKERS:
                handler = new AMDStickersHandler();
                break;
            case STICKER_PACKS:
                handler = new AMDStickerPacksHandler(loadingFromWeb);
                break;
            // STICKERS is the only case that uses eventId, so callers of the two-argument overload
            // get a null eventId here.
            case STICKERS:
                handler = new AMDStickerPacksOfEventsHandler(loadingFromWeb, eventId);
                break;
            default:
                throw new UnsupportedOperationException("type not recognized, did SOAM get video??");
        }
        return handler;
    }

    /**
     * Passes a null eventId, which only the STICKERS case reads.
     */
    public static AMDBaseEventHandler getEventHandlerForType(
            final String type, boolean loadingFromWeb) {
        return getEventHandlerForType(type, null, loadingFromWeb);
    }

    /**
     * The cases are AMDEntityTypeEnum constants, not the string constants declared above; a null
     * type throws NullPointerException at the switch, and any enum value without a case throws
     * UnsupportedOperationException.
     */
    public static AMDBaseEventLogHandler getHandlerForType(final AMDEntityTypeEnum type) {
        AMDBaseEventLogHandler handler;
        switch ( type ) {
            case STATUS:
                handler = AMDFeedStatusesHandler.getNewInstance();
                break;
            case USER:
                handler = AMDUsersHandler.getNewInstance();
                break;
            case COMMENT:
                handler = AMDCommentsHandler.getNewInstance();
                break;
            case LIKE:
                handler = AMDLikesHandler.getNewInstance();
                break;
            case PHOTO:
                handler = AMDFeedPhotosHandler.getNewInstance();
                break;
            case PHOTO_HASHTAG:
                handler = AMDHashtagPhotosHandler.getNewInstance();
                break;
            case STATUS_HASHTAG:
                handler = AMDHashtagStatusesHandler.getNewInstance();
                break;
            case ANNOUNCEMENT:
                handler = AMDAnnouncementsHandler.getNewInstance();
                break;
            default:
                throw new UnsupportedOperationException("type not recognized, did SHOAM get video??");
        }
        return handler;
    }

    /**
     * The checks run top to bottom and the first matching class wins. instanceof is false for
     * null, so a null item falls through to the final else and throws instead of returning null.
     */
    public static AMDBasePendingItemHandler getPendingHandlerForType(final AMDBasePendingItem item) {
        AMDBasePendingItemHandler handler = null;
        if (item instanceof AMDPendingLikeItem) {
            handler = new AMDPendingLikeHandler();
        } else if (item instanceof AMDPendingStatusItem) {
            handler = new AMDPendingStatusHandler();
        } else if (item instanceof AMDPendingCommentItem) {
            handler = new AMDPendingCommentHandler();
        } else if (item instanceof AMDPendingPhotoItem) {
            handler = new AMDPendingPhotoHandler();
        } else if (item instanceof AMDPendingDeleteItem) {
            handler = new AMDPendingDeleteHandler();
        } else if (item instanceof AMDPendingAnnouncementItem) {
            // Pending announcements have no handler
        } else {
            throw new UnsupportedOperationException("type not recognized, did SHOAM get video??");
        }
        // handler is still null at this point only for a pending announcement item.
        return handler;
    }
}
