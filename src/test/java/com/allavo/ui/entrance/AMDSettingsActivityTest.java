/*
 * Tests actions on the settings screen: feedback by mail with a log upload, the terms link from
 * settings and from the login page, and the triple-tap switch to a logging server. logServer()
 * starts a second backend once per class and gives each server its own web base value. It passes
 * the log server's url through the LOGGING_URL property, so it runs before the app is launched.
 * settings() reaches the screen from the entrance. click() taps, advances the clock and returns
 * the next started activity's intent, which is how the mail and browser launches are read.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.backend.BackendStandIn;
import com.allavo.server.sync.network.AMDCheckVersionNetworkHandler;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Jobs 40-42 from the settings screen: feedback with the logs, the terms page, the logging-server switch. */
@RunWith(RobolectricTestRunner.class)
public class AMDSettingsActivityTest {
    /** A second stand-in as the log address (LOGGING_URL), so what goes there is told apart from the API's. */
    private static BackendStandIn logServer;

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    private static BackendStandIn logServer() throws IOException {
        // The static field makes this setup run once per class; later calls reuse the same server
        // and property.
        if (logServer == null) {
            // Distinct web base values let the terms and endpoint asserts tell which server's
            // address the app used.
            Host.backend().setWebBaseUrl("www.hey.example");
            logServer = BackendStandIn.start();
            logServer.setWebBaseUrl("www.logging.example");
            System.setProperty("LOGGING_URL", logServer.url());
        }
        return logServer;
    }

    /** The entrance's Settings button opens the settings screen. */
    private static AMDSettingsActivity settings() throws Exception {
        logServer();
        AMDEntranceActivity entrance = AMDJoinEventTest.launcher();
        entrance.findViewById(R.id.amd_entrance_page_settings).performClick();
        return (AMDSettingsActivity) Host.next();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.passTime(100); // the screen handles clicks 50 ms later
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackFromAnEventMailsItsDetailsAndUploadsTheLogs() throws Exception {
        logServer();
        AMDEntranceActivity entrance = AMDJoinEventTest.launcher();
        entrance.findViewById(R.id.amd_take_it_for_a_spin).performClick();
        AMDFeedActivity feed = (AMDFeedActivity) Host.next();
        feed.findViewById(R.id.amd_sidebar_settings).performClick();
        AMDSettingsActivity settings = (AMDSettingsActivity) Host.next();
        // Feedback sent from inside an event means the mail body carries that event's id along
        // with the user's.
        Intent mail = click(settings, R.id.amd_userSettingsProvideFeedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@allavo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String user = AccountUtils.getAMDProfileId();
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each expected line must be followed by a newline, so a value run into the next line
        // fails the check. Note the two spaces after user.
        for (String line : new String[]{"AllaVo version name= 3.1.4", "AllaVo version code= 22100114", "Phone type = " + Build.MODEL,
                "Android OS version = " + Build.VERSION.RELEASE, "network type = WIFI", "user  = " + user, "event = " + feed.getEventId()}) {
            assertTrue(line, text.contains(line + "\n"));
        }
        // The upload is asynchronous, so the log server is polled up to 50 times at 100 ms before
        // its first upload is parsed as JSON.
        for (int i = 0; i < 50 && logServer.logUploads().isEmpty(); i++) Thread.sleep(100);
        JsonObject upload = new JsonParser().parse(logServer.logUploads().get(0)).getAsJsonObject();
        assertEquals(feed.getEventId(), upload.get("event_id").getAsString());
        assertEquals(user, upload.get("user_id").getAsString());
        // Every status item on the backend must appear by its id in the uploaded log text.
        for (JsonObject status : Host.backend().items("status")) { // the feed's items, dumped to the log
            assertTrue(upload.get("logs").getAsString().contains("id:" + status.get("id").getAsString()));
        }
        // Once uploaded, the locally saved logs are empty.
        assertEquals("", AMDLogger.getLogger().getSavedLogs());

        // A result delivered back to the settings screen is what shows the thank-you dialog.
        shadowOf(settings).receiveResult(mail, Activity.RESULT_OK, null); // the mail app returns
        assertEquals("Thank you!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void theTermsOpenInTheBrowserAtTheWebAddressFromTheServer() throws Exception {
        AMDSettingsActivity settings = settings();
        Intent terms = click(settings, R.id.amd_user_settings_legal);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.hey.example/terms.html", terms.getDataString());

        // The login dialog is found by its Login tag. The first clickable span in its legal text
        // opens a different terms address from the settings entry above.
        click(settings, R.id.amd_login_btn); // the login page
        TextView legal = (TextView) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Login"))
                .getDialog().findViewById(R.id.amd_legal);
        Spanned text = (Spanned) legal.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(legal);
        terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.partyplanner.example/terms.html", terms.getDataString());
    }

    @Test
    public void threeTapsOnTheLogoSwitchToTheLoggingServerAndBack() throws Exception {
        AMDSettingsActivity settings = settings();
        // Three taps switch to the logging server and three more switch back; the toast text shows
        // which way each switch went.
        for (int i = 0; i < 3; i++) click(settings, R.id.amd_settingsLogo);
        assertEquals("We are now going to the logging server", ShadowToast.getTextOfLatestToast());
        // An endpoint built now (the version check's) asks the logging server.
        assertEquals("www.logging.example", new AMDCheckVersionNetworkHandler().checkVersion().getResult().getWebBaseUrl());
        for (int i = 0; i < 3; i++) click(settings, R.id.amd_settingsLogo);
        assertEquals("Debug mode off", ShadowToast.getTextOfLatestToast());
        // Switching back restores the API server's web base value, read from a newly built
        // version-check endpoint.
        assertEquals("www.hey.example", new AMDCheckVersionNetworkHandler().checkVersion().getResult().getWebBaseUrl());
    }
}
