/*
 * Drives the status screen. A guest's status must reach the backend and show in the feed under the
 * nickname. Whitespace alone must send nothing and open no login dialog. A signed-in host opens
 * the same screen from the feed's announcement button to post an announcement. The static post and
 * held helpers are also used by AMDOfflinePostingTest, so their view positions and field names are
 * shared assumptions.
 */
package com.allavo.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.entrance.AMDEntranceActivity;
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
import java.util.List;

/** Jobs 14 and 28: a status and an announcement written on the status screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AMDStatusActivityTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** Writes the text on the status screen and taps its button. */
    static void post(Activity statusScreen, String text) {
        // The form is found by position: it is the first child of the content view, with the text
        // field at index 0 and the send button at index 1. Reordering the layout breaks this
        // helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) statusScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // Lets the click's work finish before the caller asserts.
        Host.settle();
    }

    /** The texts of what the stand-in holds of this kind (status or announcement) for the event. */
    static List<String> held(String kind, JsonObject event) throws Exception {
        List<String> texts = new ArrayList<>();
        for (JsonObject item : Host.backend().items(kind)) {
            if (item.get("event").getAsString().equals(event.get("id").getAsString())) {
                // Statuses keep their words under "text", and every other kind is read from
                // "content". So any kind other than "status" takes the "content" field.
                texts.add(item.get(kind.equals("status") ? "text" : "content").getAsString());
            }
        }
        return texts;
    }

    @Test
    public void aStatusGoesOutAndShowsInTheFeed() throws Exception {
        JsonObject event = Host.hostEvent("Status", "2030-09-01 18:00");
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        feed.findViewById(R.id.amd_feedStatusButton).performClick();
        AMDStatusActivity status = (AMDStatusActivity) Host.next();
        post(status, "Hello all #party");
        // As a guest the post waits behind the login dialog. After the nickname the status goes
        // out and the screen closes.
        AMDInteractionTest.takeNickname(status, "Dana");
        assertTrue(status.isDestroyed());
        assertEquals(Arrays.asList("Hello all #party"), held("status", event));
        assertEquals(Arrays.asList("Dana: Hello all #party"), AMDFeedTest.rows(feed));
    }

    @Test
    public void anEmptyStatusIsNotSent() throws Exception {
        JsonObject event = Host.hostEvent("Quiet", "2030-09-02 18:00");
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        feed.findViewById(R.id.amd_feedStatusButton).performClick();
        AMDStatusActivity status = (AMDStatusActivity) Host.next();
        // Three spaces count as empty, so no dialog tagged "Login" appears, the screen stays open
        // and nothing reaches the backend.
        post(status, "   ");
        assertNull(status.getSupportFragmentManager().findFragmentByTag("Login"));
        assertFalse(status.isFinishing());
        assertEquals(0, held("status", event).size());
    }

    @Test
    public void aHostAnnouncesFromTheFeed() throws Exception {
        JsonObject event = Host.hostEvent("Announce", "2030-09-03 18:00");
        // The host signs in from the entrance's settings, then opens the event's link.
        AMDEntranceActivity entrance = Host.launch(AMDEntranceActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Host.passTime(9000);
        entrance.findViewById(R.id.amd_entrance_page_settings).performClick();
        ActionBarActivity settings = (ActionBarActivity) Host.next();
        settings.findViewById(R.id.amd_login_btn).performClick();
        Host.passTime(100);
        Dialog login = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Login")).getDialog();
        login.findViewById(R.id.amd_connectWithNative).performClick(); // the sign-up page
        Host.passTime(1000);
        login.findViewById(R.id.amd_btn_have_an_account).performClick(); // the sign-in page
        // The e-mail below is the event's start time with its non-digits removed ("2030-09-03
        // 18:00" gives 203009031800), which this test uses as the event host's account.
        // AMDEditEventTest.hostFeed builds it the same way.
        Host.passTime(1000);
        ((EditText) login.findViewById(R.id.amd_login_email).findViewById(R.id.amd_styledEditText)).setText("203009031800@host.example");
        ((EditText) login.findViewById(R.id.amd_login_password).findViewById(R.id.amd_styledEditText)).setText("secret1");
        // The tap goes to the throbber button nested inside amd_login_approve, not to the outer
        // view.
        login.findViewById(R.id.amd_login_approve).findViewById(R.id.amd_throbber_btn).performClick();
        Host.passTime(3000);
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());

        View announce = feed.findViewById(R.id.amd_feedAnnouncerAnnouncementButton);
        // The announce button must be shown on the feed to the signed-in host.
        assertTrue(announce.isShown());
        announce.performClick();
        AMDStatusActivity screen = (AMDStatusActivity) Host.next();
        post(screen, "Dinner is served");
        // The host is already signed in, so no login dialog is needed and the screen closes after
        // posting.
        assertTrue(screen.isDestroyed());
        // held("announcement", ...) reads the "content" field of each announcement.
        assertEquals(Arrays.asList("Dinner is served"), held("announcement", event));
    }
}
