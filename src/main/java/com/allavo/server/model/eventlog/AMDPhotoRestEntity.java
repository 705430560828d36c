/*
 * Models a photo post as content tied to an event, carrying like and comment id lists, a
 * soft-delete marker, a caption and a set of image URLs.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDBaseContentEntity;

import java.util.List;

/**
 * An item that represent the photo rest entity JSON response.
 */
public class AMDPhotoRestEntity
    extends AMDBaseContentEntity {

    String caption;
    /**
     * No constructor sets urls, so getUrls returns null unless the field is assigned directly.
     */
    AMDUrlsRestEntity urls;

    public AMDUrlsRestEntity getUrls() {
        return urls;
    }

    public AMDPhotoRestEntity(String id, long created_at, String current_user,
            String event_id, List<String> likes, List<String> comments,
            String caption, int soft_delete) {
        super(id, created_at, current_user, event_id, likes, comments, soft_delete);
        this.caption = caption;
    }

    /**
     * Convenience form for a photo that is not deleted: it passes soft_delete as 0.
     */
    public AMDPhotoRestEntity(String id, long created_at, String current_user,
            String event_id, List<String> likes, List<String> comments,
            String caption) {
        this(id, created_at, current_user, event_id, likes, comments, caption, 0);
    }

    public String getCaption() {
        return caption;
    }
}
