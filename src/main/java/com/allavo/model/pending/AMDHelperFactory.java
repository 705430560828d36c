/*
 * Picks the helper that reads a given kind of pending item, based either on an entity type or on
 * an existing item's class. Each call returns a new helper instance. An unmatched type or class
 * throws UnsupportedOperationException.
 */
package com.allavo.model.pending;

import com.allavo.service.enums.AMDEntityTypeEnum;

public class AMDHelperFactory {

	public static AMDAbstractPendingItemHelper getHelperForType(AMDEntityTypeEnum type) {
		AMDAbstractPendingItemHelper retVal = null;
		// STATUS, COMMENT, LIKE, PHOTO and DELETE each map to their own helper; any other enum
		// constant reaches default and throws.
		switch(type) {
			case STATUS:
				retVal = AMDPendingStatusHelper.getNewInstance();
				break;

			case COMMENT:
				retVal = AMDPendingCommentHelper.getNewInstance();
				break;

			case LIKE:
				retVal = AMDPendingLikeHelper.getNewInstance();
				break;

			case PHOTO:
				retVal = AMDPendingPhotoHelper.getNewInstance();
				break;

            case DELETE:
                retVal = AMDPendingDeleteHelper.getNewInstance();
                break;

			default:
				throw new UnsupportedOperationException("type not recognized, did SOAM get video??");
		}
		return retVal;
	}

	public static AMDAbstractPendingItemHelper getHelperForType(AMDBasePendingItem item) {
		AMDAbstractPendingItemHelper retVal = null;
		// The instanceof checks run in this order, so if one listed item class extended another,
		// the earlier check would win.
		if( item instanceof AMDPendingLikeItem) {
			retVal = AMDPendingLikeHelper.getNewInstance();
		} else if( item instanceof AMDPendingStatusItem) {
			retVal = AMDPendingStatusHelper.getNewInstance();
		} else if( item instanceof AMDPendingCommentItem) {
			retVal = AMDPendingCommentHelper.getNewInstance();
		} else if( item instanceof AMDPendingPhotoItem ) {
			retVal = AMDPendingPhotoHelper.getNewInstance();
		} else if( item instanceof AMDPendingDeleteItem ) {
            retVal = AMDPendingDeleteHelper.getNewInstance();
        } else {
			throw new UnsupportedOperationException("type not recognized, did SOAM get video??");
		}

		return retVal;
	}
}
