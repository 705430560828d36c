/*
 * Value object for one photo row. It holds strings for id, creator, caption, event id and the
 * feed, original, thumbnail and gallery images, a long created_at and an int soft_deleted flag.
 * The fields are package-private so AMDPhotoHelper can fill them directly after the no-argument
 * constructor.
 */
package com.allavo.model.photo;

public class AMDPhotoItem {

    String id, creator, caption, event_id, feed, original, thumbnail, gallery;
    long created_at;

    int soft_deleted;

    /**
     * The arguments follow the order of the helper's projection columns, and the thumb parameter
     * fills thumbnail.
     */
    public AMDPhotoItem(String id, String creator, String caption, long created_at,
            String event_id, int soft_deleted, String feed, String original, String thumb,
            String gallery) {

        super();
        this.id = id;
        this.creator = creator;
        this.caption = caption;
        this.created_at = created_at;
        this.event_id = event_id;
        this.soft_deleted = soft_deleted;
        this.feed = feed;
        this.original = original;

        this.gallery = gallery;
        this.thumbnail = thumb;

    }

    public AMDPhotoItem() {
    }

    public String getGalleryUrl() {
        return gallery;
    }

    public String getCaption() {
        return caption;
    }

    public String getEvent_id() {
        return event_id;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public String getFeedUrl() {
        return feed;
    }

    public String getOriginalUrl() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    @Override
    public String toString() {
        // Only id, creator and creation time are included.
        return "photo details are: id " + getId() + " creator" + getCreator() + " created at "
                + getCreatedAt();
    }
}
