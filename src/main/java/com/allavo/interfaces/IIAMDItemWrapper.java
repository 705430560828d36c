package com.allavo.interfaces;

/**
 * interface for wrapper items
 */
public interface IIAMDItemWrapper {
    /**
     * get the item type
     *
     * @return item type
     */
    String getType();

    /**
     * get the item id
     *
     * @return item id
     */
    String getId();

    /**
     * get the item event
     *
     * @return item's event id
     */
    String getEventId();
}
