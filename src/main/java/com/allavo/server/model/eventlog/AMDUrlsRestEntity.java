package com.allavo.server.model.eventlog;

/**
 * An item that represent the URLs JSON response.
 */
public class AMDUrlsRestEntity {

    /**
     * No constructor or setter assigns these, so each stays null unless filled in from outside.
     */
    String feed;
    String original;
    String thumbnail;

    public String getFeed() {
        return feed;
    }

    public String getOriginal() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
