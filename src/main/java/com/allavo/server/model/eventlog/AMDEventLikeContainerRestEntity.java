package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDEmbeddedContainedRestEntity;

/**
 * An item that represent the likes rest result that came from event likes endpoint.
 */
public class AMDEventLikeContainerRestEntity
            extends AMDEmbeddedContainedRestEntity<AMDEmbeddedLikeRestEntity> {
}
