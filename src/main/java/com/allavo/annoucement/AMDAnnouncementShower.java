/*
 * Handles a newly added announcement by opening AMDAnnouncementActivity with the item attached. It
 * reports that announcements are not shown immediately, since isImmediateShowAnnouncement always
 * returns false.
 */
package com.allavo.annoucement;

import android.app.Activity;
import android.content.Intent;

import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.ui.announcement.AMDAnnouncementActivity;

public class AMDAnnouncementShower implements IIShowAnnouncement
{
    @Override
    public boolean isImmediateShowAnnouncement()
    {
        return false;
    }

    @Override
    public void onAnnouncementAdded(Activity activity, AMDAnnouncementItem announcementItem)
    {
        // The Intent is built from the application context but started from the activity, so no
        // new-task flag is needed.
        Intent openAnnouncement = new Intent(activity.getApplicationContext(), AMDAnnouncementActivity.class);
        openAnnouncement.putExtra("com.allavo.data.ANNOUNCEMENT_DATA", announcementItem);
        activity.startActivity(openAnnouncement);
    }
}
