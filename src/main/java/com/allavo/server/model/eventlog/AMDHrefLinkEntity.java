package com.allavo.server.model.eventlog;

/**
 * A entity that represent the HREF link.
 *
 */

public class AMDHrefLinkEntity {
    String href;
    boolean is_placeholder;        // TRUE for item type id which is a place holder.

    /**
     * Reports the is_placeholder flag, which is false when it was never set.
     */
    public boolean isPlaceholder() {
        return is_placeholder;
    }

    public String getHref() {
        return href;
    }
}
