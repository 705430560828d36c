/*
 * Exercises each way into an event from the entrance. These are the demo button, an event link,
 * the store's install referrer, a scanned QR code, a retry after a failed scan, and an unknown
 * token. entrance() and launcher() are also used by other tests in the package. They call
 * Host.backend(), grant permissions and start the entrance; launcher() adds the nine-second
 * first-run wait. assertFeedOf is the common closing check: the next activity is the feed of the
 * expected event id. The QR tests depend on cameraSees pointing the camera at an image file before
 * the scanner opens.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.provider.AMDContract;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.scheme.AMDSchemeHandlerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Jobs 2-5: getting into an event, against the backend stand-in, and a wrong token. */
@RunWith(RobolectricTestRunner.class)
public class AMDJoinEventTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    static AMDEntranceActivity entrance(Intent intent) throws Exception {
        Host.backend();
        Host.grantPermissions();
        return Host.launch(AMDEntranceActivity.class, intent);
    }

    static AMDEntranceActivity launcher() throws Exception {
        AMDEntranceActivity entrance = entrance(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Nine seconds covers the first-run wait for an install referrer; only after that is the
        // entrance screen ready.
        Host.passTime(9000);
        return entrance;
    }

    static void assertFeedOf(JsonObject event, Activity next) {
        assertTrue(next instanceof AMDFeedActivity);
        assertEquals(event.get("id").getAsString(), ((AMDFeedActivity) next).getEventId());
    }

    @Test
    public void theDemoButtonOpensTheDemoEvent() throws Exception {
        AMDEntranceActivity entrance = launcher();
        entrance.findViewById(R.id.amd_take_it_for_a_spin).performClick();
        Activity feed = Host.next();
        assertTrue(feed instanceof AMDFeedActivity);
        // The demo token is confirmed in the local events table, looked up by the feed's event id,
        // not on the backend.
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.Events.buildEventUri(((AMDFeedActivity) feed).getEventId()), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Host.backend().demoToken(), c.getString(c.getColumnIndexOrThrow("opt_in_token")));
        }
    }

    @Test
    public void anEventLinkOpensThatEvent() throws Exception {
        JsonObject event = Host.hostEvent("Wedding", "2030-06-01 18:00");
        Host.backend();
        // The event's short link must resolve to the scheme handler through the manifest alone.
        // setClass afterwards only makes the launch explicit.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(event.get("short_url").getAsString()));
        assertEquals(AMDSchemeHandlerActivity.class.getName(),
                Host.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClass(Host.app(), AMDSchemeHandlerActivity.class);
        Host.launch(AMDSchemeHandlerActivity.class, view);
        // The handler first passes through the entrance and then on to the feed.
        Activity entrance = Host.next();
        assertTrue(entrance instanceof AMDEntranceActivity);
        assertFeedOf(event, Host.next());
    }

    @Test
    public void theInstallReferrerOfAFirstRunOpensThatEvent() throws Exception {
        JsonObject event = Host.hostEvent("Campaign", "2030-07-01 18:00");
        // No nine-second wait here, so the referrer broadcast arrives during the first run's wait.
        // The event token travels in the utm_content field.
        entrance(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=invite&utm_content=" + event.get("opt_in_token").getAsString());
        Host.app().sendBroadcast(referrer); // as the store does once the app is installed
        assertFeedOf(event, Host.next());
    }

    /** The camera's frame shows the QR code of the event. */
    private static void cameraSees(JsonObject event) throws Exception {
        // The event's QR image is downloaded from qr_url into a temp file, and the almalence.frame
        // property points the camera at it. It has to be set before the scanner starts.
        File frame = File.createTempFile("frame", ".png");
        try (InputStream in = new URL(event.get("qr_url").getAsString()).openStream()) {
            Files.copy(in, frame.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("almalence.frame", frame.getPath());
    }

    @Test
    public void scanningTheQrCodeOfAnEventOpensIt() throws Exception {
        JsonObject event = Host.hostEvent("Concert", "2030-08-01 18:00");
        cameraSees(event);
        AMDEntranceActivity entrance = launcher();
        entrance.findViewById(R.id.amd_ive_been_invited).performClick();
        Activity scanner = Host.next();
        assertTrue(scanner instanceof AMDScanQRActivity);
        // The scanner has already finished when it is returned, so reading the code and looking it
        // up needed no further input.
        assertTrue(scanner.isFinishing());
        assertFeedOf(event, Host.next());
    }

    @Test
    public void tryAgainAfterAFailedScanLooksTheScannedCodeUpAgain() throws Exception {
        JsonObject event = Host.hostEvent("Recital", "2030-08-02 18:00");
        cameraSees(event);
        AMDEntranceActivity entrance = launcher();
        // Going offline after launch but before the scan lets the code be read while the token
        // lookup fails.
        Host.online(false);
        entrance.findViewById(R.id.amd_ive_been_invited).performClick();
        assertTrue(Host.next().isFinishing()); // the scanner read the code
        Host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Error, please try again", shadowOf(dialog).getMessage().toString());
        // The network comes back before the negative button, the try-again action here, is
        // pressed. The retry then looks up the same scanned code and reaches the feed.
        Host.online(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertFeedOf(event, Host.next());
    }

    @Test
    public void aWrongTokenShowsTheErrorAndStaysOnTheEntrance() throws Exception {
        // The token arrives as an extra on a launcher intent. No clock advance is needed, since
        // the failure dialog is checked right after the launch.
        entrance(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("opt_in_token", "no-such-token"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(Host.app().getString(R.string.action_title_failure), shadowOf(dialog).getTitle().toString());
        assertNull(Host.next());
    }
}
