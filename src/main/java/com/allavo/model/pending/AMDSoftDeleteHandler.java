/*
 * Soft-deletes one entity of a given type and feeds the result into the event-log pipeline.
 * softDelete picks the photo, status or like handler from AMDHandlerFactory and asks it to
 * soft-delete the stored id. It wraps the returned map in AMDEntityUpdates through the matching
 * setter and passes that to the event-log data handler obtained for type 0. Type and id are fixed
 * at construction.
 */
package com.allavo.model.pending;

import com.allavo.model.handlers.AMDBaseEventLogHandler;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEntityUpdates;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.util.AMDLogger;

public class AMDSoftDeleteHandler {
    private final String type;
    private final String id;
    private static final String TAG = AMDLogger.makeLogTag(AMDSoftDeleteHandler.class);

    public AMDSoftDeleteHandler(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public void softDelete() {
        // This handler is fetched before the type check, so the lookup happens even when no branch
        // applies.
        AMDBaseEventLogDataHandler evHandler = AMDEventLogFactory.getInstance().getHandlerForType(
                0);
        // type must be non-null, since equals is called on it. A type that matches none of the
        // three entity types ends the call after the lookup, with no delete applied.
        if (type.equals(AMDEntityTypeEnum.PHOTO.getType())) {
            AMDBaseEventLogHandler handler = AMDHandlerFactory
                    .getHandlerForType(AMDEntityTypeEnum.PHOTO);
            evHandler.applyItemsWrapper(
                    "Delete",
                    true,
                    new AMDEntityUpdates.Builder().setPhotosMap(handler.softDelete(id)).build(),
                    0);
        } else if (type.equals(AMDEntityTypeEnum.STATUS.getType())) {
            AMDBaseEventLogHandler handler = AMDHandlerFactory
                    .getHandlerForType(AMDEntityTypeEnum.STATUS);
            evHandler
                    .applyItemsWrapper("Delete",
                            true,
                            new AMDEntityUpdates.Builder().setStatusesMap(handler.softDelete(id))
                                    .build(),
                            0);

        } else if (type.equals(AMDEntityTypeEnum.LIKE.getType())) {
            AMDBaseEventLogHandler handler = AMDHandlerFactory
                    .getHandlerForType(AMDEntityTypeEnum.LIKE);
            evHandler
                    .applyItemsWrapper("Delete",
                            true,
                            new AMDEntityUpdates.Builder().setLikesMap(handler.softDelete(id))
                                    .build(),
                            0);
        }
    }
}
