package com.allavo.interfaces;

/**
 * An interface for the proxy to get a hashtag if a class needed for proxy contains one
 */
public interface IIAMDHashtagHolder {
    /**
     * get the hashtag from an object
     *
     * @return - the hashtag
     */
    String getHashtag();
}
