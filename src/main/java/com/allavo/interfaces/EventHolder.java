package com.allavo.interfaces;

/**
 * An interface for classes that need to deal with event id, even if not extending an Activity
 */
public interface EventHolder {
    /**
     * get the event id
     *
     * @return event id
     */
    String getEventId();


    /**
     * Sets the event id returned by getEventId.
     */
    void setEventId(String eventId);
}
