package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDEmbeddedContainedRestEntity;

/**
 * An item that represent the Comment rest result that came from event comments endpoint.
 */
public class AMDEventCommentContainerRestEntity
            extends AMDEmbeddedContainedRestEntity<AMDEmbeddedCommentRestEntity> {
}
