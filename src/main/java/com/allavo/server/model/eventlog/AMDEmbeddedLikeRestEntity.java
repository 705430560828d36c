/*
 * Wraps a list of likes and hands it out as a new map keyed by like id.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseEmbeddedRestEntity;

import java.util.HashMap;
import java.util.List;

public class AMDEmbeddedLikeRestEntity extends AMDBaseEmbeddedRestEntity {

    List<AMDLikeRestEntity> likes;

    /**
     * Rebuilds the map on every call; duplicate ids keep the last like in list order, and the list
     * must be non-null.
     */
    public HashMap<String, AMDLikeRestEntity> getLikes() {
        HashMap<String, AMDLikeRestEntity> retVal = new HashMap<>();
        for (AMDLikeRestEntity like : likes) {
            retVal.put(like.getId(), like);
        }
        return retVal;
    }
}
