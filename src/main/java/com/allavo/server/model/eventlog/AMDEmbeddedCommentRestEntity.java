/*
 * Wraps a list of comments and hands it out as a map keyed by comment id.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseEmbeddedRestEntity;

import java.util.HashMap;
import java.util.List;

public class AMDEmbeddedCommentRestEntity extends AMDBaseEmbeddedRestEntity {

    List<AMDCommentRestEntity> comments;

    /**
     * Builds a new map on each call; when two comments share an id, the later one in the list
     * wins, and the list must not be null.
     */
    public HashMap<String, AMDCommentRestEntity> getComments() {
        HashMap<String, AMDCommentRestEntity> retVal = new HashMap<>();
        for (AMDCommentRestEntity comment : comments) {
            retVal.put(comment.getId(), comment);
        }
        return retVal;
    }
}
