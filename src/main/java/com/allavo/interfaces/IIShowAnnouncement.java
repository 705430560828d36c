package com.allavo.interfaces;

import android.app.Activity;

import com.allavo.model.announcement.AMDAnnouncementItem;

/**
 * An interface for listeners of announcements - to react to when a new announcement has been received
 */
public interface IIShowAnnouncement {
    /**
     * react on a new announcement received
     *
     * @param activity - an activity
     * @param item     - the announcement item
     */
    void onAnnouncementAdded(Activity activity, AMDAnnouncementItem item);

    /**
     * True when an announcement should be shown immediately.
     */
    boolean isImmediateShowAnnouncement();
}
