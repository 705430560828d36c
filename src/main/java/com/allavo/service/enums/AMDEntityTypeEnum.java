package com.allavo.service.enums;

/**
 * Kinds of feed entities; getType() is the name the server, the database rows and the network
 * handler factory use for the kind.
 */
public enum AMDEntityTypeEnum {
    PHOTO("photo"), STATUS("status"), COMMENT("comment"), LIKE("like"), USER("user"),
    ANNOUNCEMENT("announcement"), DELETE("delete"), PHOTO_HASHTAG("photo_hashtag"),
    STATUS_HASHTAG("status_hashtag");

    private final String type;

    private AMDEntityTypeEnum(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
