/*
 * Creates an event, a host and that host's posts on the backend through Host, and opens a guest's
 * feed. Then it hands the app's push receiver broadcasts shaped like Parse pushes and checks what
 * was stored, which notifications were posted, and which screens a tap opens. The fields set by
 * feedWithPhoto tie these steps together, so each test must call it first. Two tests call leave
 * first so that no screen is open when the push arrives.
 */
package com.allavo.receivers.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.provider.AMDContract;
import com.allavo.ui.announcement.AMDAnnouncementActivity;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.allavo.ui.singlephoto.AMDSinglePhotoActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 43 and 29: pushes of likes, comments and announcements, their notifications and what their taps open. */
@RunWith(RobolectricTestRunner.class)
public class AMDPushIntentReceiverTest {
    /**
     * Set by feedWithPhoto and read by hostPosts, pushReaction, pushAnnouncement and
     * assertSinglePhoto.
     */
    private JsonObject event;
    private String eventId;
    private String photoId;

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** A guest's feed of a new event, whose host posted one photo. */
    private AMDFeedActivity feedWithPhoto(String title) throws Exception {
        // Every test uses the same start time. The title differs from test to test, and
        // Host.hostToken finds the host's token by that title.
        event = Host.hostEvent(title, "2030-11-01 18:00");
        eventId = event.get("id").getAsString();
        // The host's photo is posted with the caption "Party", which assertSinglePhoto checks
        // later. The image file path is relative to the working directory.
        photoId = Host.backend().postPhoto(Host.hostToken(event), eventId, "Party",
                Files.readAllBytes(Paths.get("stubs/camera-frame.png"))).get("id").getAsString();
        // The guest enters through the event's opt_in_token, as a guest with the invite would.
        return AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
    }

    /** The host posts this to the event on the backend, at a path below the event. */
    private JsonObject hostPosts(String path, String key, String value) throws Exception {
        JsonObject body = new JsonObject();
        // A null key sends an empty JSON object, as the like does.
        if (key != null) body.addProperty(key, value);
        // The path is appended below the event: "/photos/p/likes" becomes "/events/" + eventId +
        // "/photos/p/likes".
        return Host.backend().call("/events/" + eventId + path, Host.hostToken(event), body);
    }

    /** Parse hands the app's push receiver a push with this payload, as its service does, and the app settles. */
    static void push(String type, String alert, JsonObject typeData) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        // Whole seconds: 5500 ms gives 5, since long division drops the rest.
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        data.addProperty("alert", alert);
        data.add("type_data", typeData);
        // setPackage keeps the broadcast inside the app. The whole payload travels as one JSON
        // string under the com.parse.Data extra.
        Host.app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(Host.app().getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Settling lets the receiver, the services it starts and their posts back to the main
        // looper finish before the test checks anything.
        Host.settle();
    }

    /** The push of the host's like or comment on the photo. */
    private void pushReaction(String type, JsonObject reaction, String alert) {
        JsonObject typeData = new JsonObject();
        typeData.addProperty("event_id", eventId);
        // The id and the creator's user come from the backend's reply to the host's post, so the
        // stored row matches the backend's.
        typeData.addProperty("id", reaction.get("id").getAsString());
        typeData.addProperty("creator_id", reaction.get("user").getAsString());
        typeData.addProperty("subject", "photo");
        typeData.addProperty("subject_id", photoId);
        push(type, alert, typeData);
    }

    /** The push of the host's announcement. */
    private void pushAnnouncement(JsonObject announcement) {
        JsonObject typeData = new JsonObject();
        typeData.addProperty("event_id", eventId);
        typeData.addProperty("id", announcement.get("id").getAsString());
        typeData.addProperty("creator_id", announcement.get("creator").getAsString());
        typeData.addProperty("content", announcement.get("content").getAsString());
        // The announcement's content is both the push's alert and its type_data content.
        push("announcement", announcement.get("content").getAsString(), typeData);
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps the notification; returns the screens that come up, in order. */
    public static List<Activity> tap(Notification notification) throws Exception {
        // Sending the PendingIntent only queues the activities it starts; Host.next below starts
        // them one at a time.
        notification.contentIntent.send();
        List<Activity> opened = new ArrayList<>();
        // Stops when Host.next returns null. Each screen gets 1 s of main-looper time, so a screen
        // that starts another one after a delay shows up as the next item.
        for (Activity next = Host.next(); next != null; next = Host.next()) {
            opened.add(next);
            Host.passTime(1000);
        }
        return opened;
    }

    public static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity a : activities) classes.add(a.getClass());
        return classes;
    }

    /** The value of the column of the stored row with this id, null when there is none. */
    static String stored(Uri table, String id, String column) {
        // Selects by the row's id column, not _id, and reads only the one requested column.
        Cursor c = Host.app().getContentResolver().query(table, new String[] {column}, "id = ?", new String[] {id}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The user leaves the feed: no screen of the app is open any more. */
    private static void leave(AMDFeedActivity feed) {
        // Back finishes the feed, and settle destroys it. It was the only screen, so none of the
        // app's screens is open afterwards.
        feed.onBackPressed();
        Host.settle();
        assertTrue(feed.isDestroyed());
    }

    private void assertSinglePhoto(Activity screen) {
        assertEquals(photoId, ((AMDSinglePhotoActivity) screen).getCurrentItem().getId());
        assertEquals("Party", ((TextView) screen.findViewById(R.id.amd_spvCaptionText)).getText().toString());
    }

    @Test
    public void aCommentPushIsStoredAndNotifiedWithThePhotoAndItsTapOpensThePhotoFromTheFeed() throws Exception {
        feedWithPhoto("Comments");
        JsonObject comment = hostPosts("/photos/" + photoId + "/comments", "text", "Nice one");
        pushReaction("comment", comment, "Host commented on your photo");

        // The comment's text was stored locally from the push alone; the test does not query the
        // app's feed for it.
        assertEquals("Nice one", stored(AMDContract.Comments.CONTENT_URI, comment.get("id").getAsString(), "text"));
        // Index 0 is the first notification the shadow reports; this test posts only one push.
        Notification notification = notifications().get(0);
        assertEquals("Comments", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Host commented on your photo", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON)); // the photo

        List<Activity> opened = tap(notification);
        assertEquals(Arrays.<Class<?>>asList(AMDSinglePhotoActivity.class), classes(opened));
        assertSinglePhoto(opened.get(0));
    }

    @Test
    public void aLikePushWhileTheAppIsClosedIsStoredAndItsTapOpensThePhotoThroughTheEntrance() throws Exception {
        // With no screen open, the tap must go through the entrance screen, which the order
        // checked below shows.
        leave(feedWithPhoto("Likes"));
        JsonObject like = hostPosts("/photos/" + photoId + "/likes", null, null);
        pushReaction("like", like, "Host likes your photo");

        assertEquals(photoId, stored(AMDContract.Likes.CONTENT_URI, like.get("id").getAsString(), "subject"));
        Notification notification = notifications().get(0);
        assertEquals("Likes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Host likes your photo", notification.extras.getString(Notification.EXTRA_TEXT));

        List<Activity> opened = tap(notification);
        // The tap leads to the entrance, then the event's feed, then the single photo on top.
        assertEquals(Arrays.<Class<?>>asList(AMDEntranceActivity.class, AMDFeedActivity.class, AMDSinglePhotoActivity.class),
                classes(opened));
        assertSinglePhoto(opened.get(2));
    }

    @Test
    public void anAnnouncementPushWhileTheAppIsClosedIsNotifiedAndItsTapOpensItAndMarksItRead() throws Exception {
        leave(feedWithPhoto("News"));
        JsonObject announcement = hostPosts("/announcements", "content", "Dinner at eight");
        String id = announcement.get("id").getAsString();
        pushAnnouncement(announcement);

        // The announcement is stored unread ("0") before the tap, and it reads "1" after the
        // announcement screen has shown it.
        assertEquals("0", stored(AMDContract.Announcements.CONTENT_URI, id, "read"));
        Notification notification = notifications().get(0);
        // The title is a fixed string resource, not the event's title as it is for likes and
        // comments.
        assertEquals(Host.app().getString(R.string.amd_one_new_announcement), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dinner at eight", notification.extras.getString(Notification.EXTRA_TEXT));

        List<Activity> opened = tap(notification);
        assertEquals(Arrays.<Class<?>>asList(AMDEntranceActivity.class, AMDFeedActivity.class, AMDAnnouncementActivity.class),
                classes(opened));
        assertEquals("Dinner at eight", ((TextView) opened.get(2).findViewById(R.id.amd_tv_announcement_content)).getText().toString());
        assertEquals("1", stored(AMDContract.Announcements.CONTENT_URI, id, "read"));
    }

    @Test
    public void anAnnouncementInTheEventLogOpensAtOnceOverTheFeedAndOnceReadItsPushShowsNothing() throws Exception {
        AMDFeedActivity feed = feedWithPhoto("Notice");
        JsonObject announcement = hostPosts("/announcements", "content", "Buses leave at midnight");
        // The pull brings in the new announcement from the event log, and the app opens its screen
        // directly over the feed.
        AMDFeedTest.pull(feed);

        Activity screen = Host.next();
        assertTrue(screen instanceof AMDAnnouncementActivity);
        assertEquals("Buses leave at midnight", ((TextView) screen.findViewById(R.id.amd_tv_announcement_content)).getText().toString());
        assertTrue(notifications().isEmpty());
        // The approve button finishes the announcement screen, and settle then destroys it.
        screen.findViewById(R.id.amd_btn_announcement_approved).performClick();
        Host.settle();
        assertTrue(screen.isDestroyed());

        // The push for an announcement already read opens nothing and posts no notification.
        pushAnnouncement(announcement);
        assertNull(Host.next());
        assertTrue(notifications().isEmpty());
    }
}
