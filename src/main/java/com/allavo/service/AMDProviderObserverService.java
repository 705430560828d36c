package com.allavo.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.model.announcement.AMDAnnouncementHelper;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.provider.AMDContract;
import com.allavo.server.endpoints.listeners.AMDObjectNotifier;
import com.allavo.util.AMDLogger;
import com.allavo.util.throttled.Callbacks;
import com.allavo.util.throttled.ThrottledContentObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that starts and stops loaders by intents
 */
public class AMDProviderObserverService extends AMDEventContainingService implements Loader.OnLoadCompleteListener<Cursor> {

    private final static String TAG = AMDLogger.makeLogTag(AMDProviderObserverService.class);

    public final static String GROUP_KEY_AMD = "group_key_amd";

    private static final String ANNOUNCEMENT_KEY = "ANNOUNCEMENT_PACKAGE_ID";
    private ContentObserver announcementsObserver;
    private CursorLoader mAnnouncementsCursorLoader;


    /**
     * Cached notification id: -1 means not yet read from Manager under ANNOUNCEMENT_KEY.
     */
    private int ANNOUNCEMENT_PACKAGE_ID = -1;

    public static void startService(Context applicationContext, String eventId) {

        final Intent intent = new Intent(applicationContext, AMDProviderObserverService.class);
        // Same "event_id" extra key the upload service uses.
        intent.putExtra("event_id", eventId);
        applicationContext.startService(intent);
    }

    @Override
    public void onCreate() {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "loader added :)");
        // Any change under the announcements URI reloads unread announcements through the
        // throttled callback, not on every single notify.
        announcementsObserver = new ThrottledContentObserver(
                new Callbacks() {
                    @Override
                    public void onThrottledObserverFired() {
                        reloadAnnouncementsData();
                    }

                    private void reloadAnnouncementsData() {

                        // Stop the old loader before replacing it, so its listener cannot deliver
                        // a stale cursor.
                        if (mAnnouncementsCursorLoader != null) {
                            stopLoader(mAnnouncementsCursorLoader);
                        }
                        // Token 598 must match the case in onLoadComplete. Only unread rows,
                        // newest first by created_at.
                        mAnnouncementsCursorLoader = registerLoader(598, AMDContract.Announcements.CONTENT_URI, AMDAnnouncementHelper.AnnouncementsQuery.PROJECTION, "read = 0", null, "created_at DESC");
                    }
                }, TAG);


        // true: changes to descendant URIs also fire the observer.
        getContentResolver().
                registerContentObserver(AMDContract.Announcements.CONTENT_URI, true, announcementsObserver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "I am unbinded :)");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "I am onTaskRemoved :)");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "I am alive :)");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "I am dead :)");
        getContentResolver().
                unregisterContentObserver(announcementsObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public boolean stopService(Intent name) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "someone stopped me :)");
        return super.stopService(name);
    }

    public CursorLoader registerLoader(int loaderToken, Uri loaderUri, String[] projection, String selectionClause, String[] selectionArgs, String sortOrder) {
        CursorLoader newLoader = new CursorLoader(getApplicationContext(), loaderUri, projection, selectionClause, selectionArgs, sortOrder);
        // The token becomes the loader id that onLoadComplete switches on.
        newLoader.registerListener(loaderToken, this);
        newLoader.startLoading();
        return newLoader;
    }

    public void stopLoader(CursorLoader loader) {
        if (loader != null) {
            // The listener is removed before cancelling, so a load that finishes during the cancel
            // is not delivered here.
            loader.unregisterListener(this);
            loader.cancelLoad();
            loader.stopLoading();
        }
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {

        int loaderId = loader.getId();

        switch (loaderId) {

            case 598:
                handleAnnouncementResult(data);
                break;
        }
    }

    public void handleAnnouncementResult(Cursor data) {
        boolean didShpeakToActivity = false;
        // An empty result sends no broadcast and raises no notification.
        if (data.getCount() == 0) {
            // Closed as below, so that its loader no longer reloads on changes by itself.
            data.close();
            return;
        }
        List<AMDAnnouncementItem> announcements = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        AMDLogger.LogDebug(Log.DEBUG, TAG, "getting announcements from cursor");
        AMDAnnouncementHelper.getAnnouncements(data, announcements);
        int unreadAnnouncements = 0;
        AMDAnnouncementItem lastAnnouncement = null;
        AMDAnnouncementItem firstAnnouncement;
        firstAnnouncement = null;
        for (AMDAnnouncementItem announcement : announcements) {

            // With an event id set, only announcements of that same event count; with none set,
            // all pass.
            if (getEventId() != null && (announcement.getEventId() == null || !announcement.getEventId().equals(getEventId()))) {
                continue;
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "handleAnnouncementResult() id is" + announcement.getId());
            // With immediate show on, the first matching announcement goes to the activity and is
            // left out of the notification; the rest are notified. With it off, all are notified.
            if (AMDApplication.isImmediateShowAnnouncement() && !didShpeakToActivity) {
                // only the first matching announcement goes straight to the activity
                Intent broadAnnouncementIntent = new Intent("com.allavo.action.UPDATE_MAIN");
                broadAnnouncementIntent.putExtra("com.allavo.ACTION_TYPE", "com.allavo.action.ANNOUNCEMENT_ADDED");
                broadAnnouncementIntent.putExtra("BROADCAST_DATA", announcement);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "sendBroadcast() " + announcement.getId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadAnnouncementIntent);

                didShpeakToActivity = true;
            } else {
                // firstAnnouncement is the first notified one in cursor order and lastAnnouncement
                // the last, so the tap target and the notification id come from opposite ends of
                // the list.
                if (firstAnnouncement == null) {

                    firstAnnouncement = announcement;
                    AMDLogger.LogDebug(Log.DEBUG, TAG, "creating notification " + announcement.getId());

                }
                lastAnnouncement = announcement;
                contents.add(announcement.getContent());
                unreadAnnouncements++;

            }


        }

        AMDLogger.LogDebug(Log.DEBUG, TAG, "the number of new announcements is " + announcements.size() + " the number of new notifications is:" + unreadAnnouncements);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "notificationCounter = " + unreadAnnouncements);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "event id = " + getEventId());
        if (lastAnnouncement != null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "last ann = " + lastAnnouncement.getContent());
            AMDLogger.LogDebug(Log.DEBUG, TAG, "last ann event id = " + lastAnnouncement.getEventId());
        }
        // A count of at least 1 guarantees firstAnnouncement and lastAnnouncement are both set.
        if (unreadAnnouncements >= 1) {

            Intent startMainInbox = new Intent("com.allavo.action.NOTIFICATION_OPENED");
            startMainInbox.putExtra("BROADCAST_DATA", firstAnnouncement);
            startMainInbox.putExtra("com.allavo.data.NOTIFICATION_TYPE", "ANNOUNCEMENT");

            // Fixed request code with FLAG_UPDATE_CURRENT: one pending intent is reused and its
            // extras replaced, so a tap always carries the latest firstAnnouncement.
            PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 233, startMainInbox, PendingIntent.FLAG_UPDATE_CURRENT);


            AMDObjectNotifier announcementsNotification = new AMDObjectNotifier(lastAnnouncement.getNotificationId());

            NotificationCompat.Builder multipleAnnouncementsNotification = announcementsNotification.getBuilder();
            String stam;
            Bitmap largeIcon;

            // More than one: an inbox-style group summary titled with the count.
            if (unreadAnnouncements != 1) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "building joint notification");
                stam = getString(R.string.amd_new_announcements, unreadAnnouncements);
                NotificationCompat.InboxStyle inboxStyle;
                inboxStyle = new NotificationCompat.InboxStyle()
                        .setBigContentTitle(stam);
                int limit = 0;
                for (String content : contents) {
                    if (limit > 6) {
                        break;
                    }
                    inboxStyle.addLine(content);
                    limit++;
                }
                multipleAnnouncementsNotification.setContentTitle(stam)
                        .setContentText(firstAnnouncement.getContent())
                        .setStyle(inboxStyle)
                        .setGroup(GROUP_KEY_AMD)
                        .setGroupSummary(true);



            } else {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "building one notification");
                stam = getString(R.string.amd_one_new_announcement);
                multipleAnnouncementsNotification.setContentTitle(stam).setContentText(firstAnnouncement.getContent());
            }

            largeIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_amd_announcements);
            multipleAnnouncementsNotification.
                    setContentIntent(pending).
                    setLargeIcon(largeIcon).setAutoCancel(true);


            AMDLogger.LogDebug(Log.DEBUG, TAG, "showing notification " + announcementsNotification.getRandNumber());

                // reuse one notification id for all announcement notifications, persisted across runs
                int packageId = ANNOUNCEMENT_PACKAGE_ID;
                // Lookup order: field cache, then Manager, then the notifier's random number,
                // saved for later runs.
                if (packageId == -1)
                {
                    packageId = Manager.getInstance().getInt(ANNOUNCEMENT_KEY, -1);
                    if (packageId == -1) {
                        packageId = announcementsNotification.getRandNumber();
                        Manager.getInstance().putInteger(ANNOUNCEMENT_KEY, packageId);
                    }
                    ANNOUNCEMENT_PACKAGE_ID = packageId;
                }
                announcementsNotification.raiseNotification(packageId);




        }

        data.close();
    }
}
