/*
 * Robolectric tests drive the live feed the way a user reaches and handles it: they open an event
 * through the entrance with its opt-in token, read the list rows, pull down, scroll to the end or
 * wait for the poll, and then check the rows, the updates bar and the header colour. The public
 * static helpers openFeed, rowViews, rows and pull are also used by the other test classes here,
 * which build their own scenarios on top of them. Each test seeds server data through Host's
 * backend before it opens the feed. Host.endProcess runs after every test.
 */
package com.allavo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 (the live feed, its newer and earlier pages, the poll, the new-updates bar) and 31 (the event's design). */
@RunWith(RobolectricTestRunner.class)
public class AMDFeedTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** Opens the feed of the event with this opt-in token as its link does (the entrance, then the feed). */
    public static AMDFeedActivity openFeed(String optInToken) throws Exception {
        Host.backend();
        Host.grantPermissions();
        // The entrance gets the token as the extra opt_in_token on a MAIN intent, as a link
        // delivers it, and must hand over to the feed at once. Host.next() is therefore cast to
        // AMDFeedActivity, and any other next activity fails here with a ClassCastException.
        Host.launch(AMDEntranceActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("opt_in_token", optInToken));
        AMDFeedActivity feed = (AMDFeedActivity) Host.next();
        // Callers read rows right after this returns, so the three seconds of passed time must be
        // enough for the first page to be in the list.
        Host.passTime(3000);
        return feed;
    }

    /** The rows of the feed, top down, as its adapter makes them. */
    public static List<View> rowViews(Activity feed) {
        ListView list = (ListView) feed.findViewById(R.id.updatesList);
        List<View> rows = new ArrayList<>();
        // Header and footer views occupy the two ends of the adapter's positions, so they are
        // skipped: with 1 header, 3 items and 1 footer the loop reads positions 1 to 3. Passing
        // null as the convertView makes the adapter build a new view for every row, including rows
        // that are off screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The rows of the feed, top down: the item's user and text (caption or status). */
    public static List<String> rows(Activity feed) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(feed)) {
            // Each row becomes "user: caption", for example "Host: Later words"; a status's text
            // sits in the same caption view as a photo's caption.
            rows.add(((TextView) row.findViewById(R.id.amd_postUserName)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.amd_postCaption)).getText());
        }
        return rows;
    }

    /** The user pulls the feed down and lets go. */
    public static void pull(Activity feed) {
        View ptr = feed.findViewById(R.id.ptr_layout);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The drag starts at y=50 and moves in 40 px steps from 60 to 700, which is 17 moves. Each
        // move is stamped y milliseconds after the press, and the release at 700 comes 800 ms
        // after the press.
        for (int y = 60; y <= 700; y += 40) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        Host.passTime(2000);
    }

    static void post(JsonObject event, String text) throws Exception {
        // The status is posted as the event's host: the path uses the event's id and the call
        // carries the host's token.
        Host.backend().call("/events/" + event.get("id").getAsString() + "/statuses", Host.hostToken(event), status(text));
    }

    private static JsonObject status(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        return o;
    }

    @Test
    public void theDemoFeedShowsItsPhotosAndStatusesWithTheirImages() throws Exception {
        AMDFeedActivity feed = openFeed(Host.backend().demoToken());
        List<String> rows = rows(feed);
        assertEquals(3, rows.size());
        assertTrue(rows.contains("Demo Host: The first photo of the demo #demo"));
        assertTrue(rows.contains("Demo Host: Welcome to the demo event! #demo"));
        List<View> views = rowViews(feed);
        Host.passTime(1000); // the images load
        int photos = 0;
        for (View row : views) {
            ImageView photo = (ImageView) row.findViewById(R.id.event_photo);
            // A row counts as a photo only when its photo layout is visible. Of the demo's 3 rows
            // exactly one qualifies, and its image must have loaded as a bitmap.
            if (row.findViewById(R.id.amd_changeable_photo_layout).getVisibility() == View.VISIBLE) {
                photos++;
                assertTrue(photo.getDrawable() instanceof BitmapDrawable);
            }
            // Every row, photo or status, must read as less than a minute old when shown.
            assertEquals(feed.getString(R.string.time_less_than_minute), ((TextView) row.findViewById(R.id.amd_postTime)).getText().toString());
        }
        assertEquals(1, photos);
    }

    @Test
    public void aPullFetchesNewerItemsOnTop() throws Exception {
        JsonObject event = Host.hostEvent("Pull", "2030-09-01 18:00");
        String eventId = event.get("id").getAsString();
        JsonObject photo = Host.backend().postPhoto(Host.hostToken(event), eventId, "First photo",
                Files.readAllBytes(Paths.get("stubs/camera-frame.png")));
        // One comment on the photo, so that its row shows the one-comment label checked below.
        Host.backend().call("/events/" + eventId + "/photos/" + photo.get("id").getAsString() + "/comments", Host.hostToken(event), status("Nice"));
        AMDFeedActivity feed = openFeed(event.get("opt_in_token").getAsString());
        assertEquals(Arrays.asList("Host: First photo"), rows(feed));
        TextView comments = (TextView) rowViews(feed).get(0).findViewById(R.id.amd_postPhotoStatsComments);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(feed.getString(R.string.amd_one_comment), comments.getText().toString());
        Thread.sleep(1100); // a later second on the server's clock
        post(event, "Later words");
        pull(feed);
        List<String> rows = rows(feed);
        assertEquals(2, rows.size());
        assertEquals("Host: Later words", rows.get(0));
    }

    @Test
    public void scrollingToTheEndFetchesTheEarlierPage() throws Exception {
        JsonObject event = Host.hostEvent("Pages", "2030-09-02 18:00");
        // 25 statuses are more than one page: the first page holds at least 15 and fewer than 25,
        // so the rest can only arrive by paging.
        for (int i = 1; i <= 25; i++) post(event, "Words " + i);
        AMDFeedActivity feed = openFeed(event.get("opt_in_token").getAsString());
        int firstPage = rows(feed).size();
        assertTrue(firstPage >= 15 && firstPage < 25);
        ListView list = (ListView) feed.findViewById(R.id.updatesList);
        // Each step scrolls half the list's height. getCount is read again on every check, so when
        // the earlier page is appended the loop keeps scrolling until the last position of the
        // grown list is visible.
        while (list.getLastVisiblePosition() < list.getCount() - 1) { // the user scrolls down to the end
            list.scrollListBy(list.getHeight() / 2);
            Host.passTime(100);
        }
        Host.passTime(2000);
        List<String> rows = rows(feed);
        assertEquals(25, rows.size());
        assertTrue(rows.contains("Host: Words 1"));
        assertTrue(rows.contains("Host: Words 25"));
    }

    @Test
    public void thePollFetchesWhatArrivedMeanwhileAndTheBarCountsIt() throws Exception {
        JsonObject event = Host.hostEvent("Poll", "2030-09-03 18:00");
        post(event, "Hello");
        AMDFeedActivity feed = openFeed(event.get("opt_in_token").getAsString());
        post(event, "News one");
        post(event, "News two");
        // The poll asks again once 50 s have passed since the last request, on the device's clock.
        Thread.sleep(50000);
        Host.passTime(60000);
        // 3 rows means Hello plus the two news posts. Hello is the oldest and sits last at index
        // 2, and the bar counts only the 2 items that arrived after the feed opened.
        assertEquals(3, rows(feed).size());
        View bar = feed.findViewById(R.id.amd_feed_updates);
        assertTrue(bar.isShown());
        assertEquals("2", ((TextView) bar.findViewById(R.id.amd_number_of_updates)).getText().toString());
        assertEquals("Host: Hello", rows(feed).get(2));
    }

    /** The colour that a themed view's background fills it with. */
    private static int colour(View view) {
        // The view's background must be a drawable whose current state has a field named fillpaint
        // holding a Paint; otherwise ReflectionHelpers.getField throws.
        return ((Paint) ReflectionHelpers.getField(view.getBackground().getCurrent(), "fillpaint")).getColor();
    }

    @Test
    public void theEventsDesignColoursTheScreenAndAChangeOnTheServerRecoloursIt() throws Exception {
        JsonObject event = Host.hostEvent("Colours", "2030-09-04 18:00"); // red
        AMDFeedActivity feed = openFeed(event.get("opt_in_token").getAsString());
        // The header is the toolbar's first child, and its background carries the design's colour.
        View header = ((ViewGroup) feed.findViewById(R.id.amd_toolbar)).getChildAt(0);
        assertEquals(Color.parseColor("#F44336"), colour(header));
        JsonObject change = new JsonObject();
        change.addProperty("design", "purple");
        // Only the server's copy of the event changes. After the pull, the same header view that
        // was read before must show the new colour, so the refresh must update the design as well
        // as the items.
        Host.backend().editEvent(Host.hostToken(event), event.get("id").getAsString(), change);
        pull(feed);
        assertEquals(Color.parseColor("#9C27B0"), colour(header));
    }
}
