package com.allavo;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification shade over time, which Robolectric leaves out (it keeps only the latest
 * notification of each id): every notification the app posted, in order, with its id.
 */
@Implements(NotificationManager.class)
public class HostNotificationManager extends ShadowNotificationManager {
    public static final List<Integer> ids = new ArrayList<>();
    public static final List<Notification> posted = new ArrayList<>();

    @Implementation
    @Override
    protected void notify(String tag, int id, Notification notification) {
        ids.add(id);
        posted.add(notification);
        super.notify(tag, id, notification);
    }

    @Resetter
    public static void reset() {
        ids.clear();
        posted.clear();
        ShadowNotificationManager.reset();
    }
}
