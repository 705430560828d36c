/*
 * Groups the side entities that an event log response refers to, each kind in its own map keyed by
 * entity id, so log items can be matched to full users, comments, photos, likes, statuses, events
 * and announcements. The event log handler reads every map through these getters when it builds
 * its entity updates.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.server.model.event.AMDEventRestEntity;

import java.util.HashMap;

/**
 * An item that represent the dictionary JSON response.
 */

public class AMDDictionaryRestEntity {

    /**
     * Every map except announcement stays null when the response has no such section, so callers
     * must check these getters for null.
     */
    HashMap<String, AMDUserRestEntity> user;
    HashMap<String, AMDCommentRestEntity> comment;
    HashMap<String, AMDPhotoRestEntity> photo;
    HashMap<String, AMDLikeRestEntity> like;
    HashMap<String, AMDStatusRestEntity> status;
    HashMap<String, AMDEventRestEntity> event;
    HashMap<String, AMDAnnouncementRestEntity> announcement;

    public HashMap<String, AMDUserRestEntity> getUser() {
        return user;
    }

    public HashMap<String, AMDCommentRestEntity> getComment() {
        return comment;
    }

    public HashMap<String, AMDPhotoRestEntity> getPhoto() {
        return photo;
    }

    public HashMap<String, AMDLikeRestEntity> getLike() {
        return like;
    }

    public HashMap<String, AMDStatusRestEntity> getStatus() {
        return status;
    }

    public HashMap<String, AMDEventRestEntity> getEvent() {
        return event;
    }

    public HashMap<String, AMDAnnouncementRestEntity> getAnnouncement() {
        // A missing announcement map is replaced by an empty one on first access, so this getter,
        // unlike the others, never returns null.
        if (announcement == null) {
            announcement = new HashMap<>();
        }

        return announcement;
    }

    @Override
    public String toString() {
        // Prints 0 for any null map; the announcement map is not part of this summary.
        return String.format("[photo size=%d, like size=%d, status size=%d, "
                        + "comment size=%d, user size=%d, event=%d]",
                photo != null ? photo.size() : 0,
                like != null ? like.size() : 0,
                status != null ? status.size() : 0,
                comment != null ? comment.size() : 0,
                user !=  null ? user.size() : 0,
                event != null ? event.size() : 0);
    }
}
