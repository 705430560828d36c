/*
 * Event as held by the app, extending the server's event entity with start and end times in epoch
 * milliseconds. Instances sort by start time, are equal when their ids match, and clone shallowly
 * through Object.clone.
 */
package com.allavo.model.event;

import com.allavo.server.model.event.AMDEventRestEntity;

public class AMDEventItem extends AMDEventRestEntity implements Cloneable, Comparable<AMDEventItem> {

    /**
     * -1 marks a time not yet read; AMDEventHelper fills both from the start_at_int and end_at_int
     * columns.
     */
    public long start_date_int = -1;
    public long end_date_int = -1;

    /**
     * Returns the cover photo's original URL, or null when there is no cover photo or its URL is
     * empty.
     */
    public String getEventPhoto() {
        String retVal = null;
        if (cover_photo != null) {
            if (cover_photo.original != null && cover_photo.original.length() > 0) {
                retVal = cover_photo.original;
            }
        }
        return retVal;
    }

    @Override
    public Object clone() {
        Object o;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            o = new AMDEventItem();
        }
        return o;
    }

    @Override
    public int compareTo(AMDEventItem i) {
        // Orders ascending by start_date_int using explicit comparisons rather than subtracting
        // two longs and narrowing the difference to int.
        return start_date_int < i.start_date_int ?
                -1 : start_date_int > i.start_date_int ?
                1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o != null && o instanceof AMDEventItem) {
            AMDEventItem i = (AMDEventItem) o;
            // Only id takes part, so two items with the same id are equal even when every other
            // field differs.
            retVal = id.equals(i.id);
        }
        return retVal;
    }

    @Override
    public String toString() {
        return String.format("[id=%s, title=%s, description=%s, cover_photo_url=%s,plan_id=%s, design_id=%s, start_at=%s, end_at=%s, short_url=%s, polling_delay=%d, creator_id=%s]",
                id, title, description, cover_photo != null ? cover_photo.original : "", plan_id, design_id, start_at, end_at, short_url, polling_delay, creator_id);
    }
}
