/*
 * Checks that a status and a photo posted while the device is offline are queued rather than lost.
 * While offline they must sit in the PendingStatuses and PendingPhotos tables, raise "Will retry"
 * notifications, and stay out of the backend and the feed. After Host.online(true) and a further
 * wait, each queued item must reach the backend exactly once, both pending tables must be empty,
 * and the feed must show all three posts. Helpers from AMDFeedTest, AMDStatusActivityTest and
 * AMDInteractionTest open the feed, post and take the nickname.
 */
package com.allavo.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.allavo.Host;
import com.allavo.HostNotificationManager;
import com.allavo.R;
import com.allavo.provider.AMDContract;
import com.allavo.ui.camera.AMDUploadPhotoActivity;
import com.allavo.ui.interaction.AMDInteractionTest;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 45: what is posted offline stays pending and goes out once when the device is back online. */
@RunWith(RobolectricTestRunner.class)
public class AMDOfflinePostingTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /**
     * Counts every row of the given content table. The cursor is closed by try-with-resources.
     */
    private static int pending(Uri table) {
        try (Cursor c = Host.app().getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Only this event's photos that carry a "urls" field are counted, so a photo counts as sent
     * only once it has them.
     */
    private static List<String> photoCaptions(JsonObject event) throws Exception {
        List<String> captions = new ArrayList<>();
        for (JsonObject photo : Host.backend().items("photo")) {
            if (photo.get("event").getAsString().equals(event.get("id").getAsString()) && photo.has("urls")) {
                captions.add(photo.get("caption").getAsString());
            }
        }
        return captions;
    }

    @Test
    public void postsMadeOfflineStayPendingAndGoOutOnceWhenBackOnline() throws Exception {
        JsonObject event = Host.hostEvent("Offline", "2030-11-01 18:00");
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        feed.findViewById(R.id.amd_feedStatusButton).performClick();
        AMDStatusActivity status = (AMDStatusActivity) Host.next();
        // A guest's post opens the login dialog. Taking a nickname lets the parked status go out,
        // and the later posts in this test are not asked to log in again.
        AMDStatusActivityTest.post(status, "Before");
        AMDInteractionTest.takeNickname(status, "Dana");

        // From here the network is reported as down, so the next status and photo must be queued.
        Host.online(false);
        feed.findViewById(R.id.amd_feedStatusButton).performClick();
        AMDStatusActivityTest.post(Host.next(), "While offline");
        feed.findViewById(R.id.amd_feedCameraButton).performClick();
        Host.passTime(300);
        Host.next().findViewById(R.id.takePhoto).performClick();
        AMDUploadPhotoActivity upload = (AMDUploadPhotoActivity) Host.next();
        ((EditText) upload.findViewById(R.id.cameraCaption)).setText("Offline photo");
        upload.findViewById(R.id.amd_cameraUpload).performClick();
        // 7000 ms of simulated time lets any send attempts the app schedules run, so the checks
        // below show the items were held and not merely late.
        Host.passTime(7000);
        assertEquals(Arrays.asList("Before"), AMDStatusActivityTest.held("status", event));
        assertEquals(0, photoCaptions(event).size());
        assertEquals(1, pending(AMDContract.PendingStatuses.CONTENT_URI));
        assertEquals(1, pending(AMDContract.PendingPhotos.CONTENT_URI));
        List<String> texts = new ArrayList<>();
        for (Notification n : HostNotificationManager.posted) texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        // containsAll allows other notifications to exist as well. The full list of texts is the
        // failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Will retry: While offline", "Will retry: caption is Offline photo")));
        // The feed shows only the post that reached the backend, not the queued one.
        assertEquals(Arrays.asList("Dana: Before"), AMDFeedTest.rows(feed));

        // Back online, the same 7000 ms wait must let both queued items go out. The exact lists
        // below prove each went out once.
        Host.online(true);
        Host.passTime(7000);
        assertEquals(Arrays.asList("Before", "While offline"), AMDStatusActivityTest.held("status", event));
        assertEquals(Arrays.asList("Offline photo"), photoCaptions(event));
        assertEquals(0, pending(AMDContract.PendingStatuses.CONTENT_URI));
        assertEquals(0, pending(AMDContract.PendingPhotos.CONTENT_URI));
        // A set is compared because the order in which the queued status and photo appear in the
        // feed is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Dana: Before", "Dana: While offline", "Dana: Offline photo")),
                new HashSet<>(AMDFeedTest.rows(feed)));
    }
}
