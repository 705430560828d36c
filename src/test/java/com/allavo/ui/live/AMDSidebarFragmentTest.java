/*
 * Robolectric tests of the feed's sidebar. Each test opens an event's feed through
 * AMDFeedTest.openFeed, taps the header's left button to show the sidebar, and then follows one
 * item: the event information, the invitation with its QR image and share intents, a content
 * channel's web page with Back stepping through its history, or leaving the event. Events are
 * built by the event helper and created on the server by Host.hostEvent, so each test sets the
 * title, description, design, start and channels. Host.endProcess runs after every test.
 */
package com.allavo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.service.AMDLocalRunningService;
import com.allavo.service.AMDProviderObserverService;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.entrance.AMDEntranceScreenNormalFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 24 (event information), 25 (invitations), 26 (content channels) and 30 (leaving), from the sidebar. */
@RunWith(RobolectricTestRunner.class)
public class AMDSidebarFragmentTest {

    @After
    public void endProcess() {
        Host.endProcess();
    }

    private static AMDFeedActivity feedOf(JsonObject event) throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        feed.findViewById(R.id.amd_headerLeftButton).performClick(); // the sidebar opens
        Host.passTime(500);
        return feed;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonObject event(String title, String startAt) {
        // The request body for a new event always has the description "Bring a friend", the purple
        // design and an empty sticker_packs array. Callers may add more fields, such as
        // content_channels, before posting it.
        JsonObject event = new JsonObject();
        event.addProperty("title", title);
        event.addProperty("description", "Bring a friend");
        event.addProperty("design", "purple");
        event.addProperty("start_at", startAt);
        event.add("sticker_packs", new JsonArray());
        return event;
    }

    @Test
    public void theInformationShowsTheEventAndTheInvitationCarriesItsLink() throws Exception {
        JsonObject event = Host.hostEvent(event("Picnic", "2030-06-15 12:00"));
        AMDFeedActivity feed = feedOf(event);
        feed.findViewById(R.id.amd_sidebar_information).performClick();
        Host.passTime(500);
        assertEquals("Picnic", text(feed, R.id.amd_informationEventName));
        assertEquals("Bring a friend", text(feed, R.id.amd_informationEventDescription));
        // Only the day number from the 2030-06-15 start is checked, so the rest of the date text's
        // format is left open.
        assertTrue(text(feed, R.id.amd_informationEventDate).contains("15"));

        // The header button is tapped again, as feedOf does, before the invitation item is tapped.
        feed.findViewById(R.id.amd_headerLeftButton).performClick();
        feed.findViewById(R.id.amd_invite_others).performClick();
        Host.passTime(2000); // the QR image loads from the server
        ImageView qr = (ImageView) feed.findViewById(R.id.amd_qr);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        String link = event.get("short_url").getAsString();
        int[] buttons = {R.id.amd_invite_others_text, R.id.amd_invite_others_share, R.id.amd_invite_others_email};
        // The text, share and email buttons each start an activity. A chooser is unwrapped to the
        // SEND intent it carries, and every SEND intent must contain both the event title and its
        // short link.
        for (int id : buttons) {
            feed.findViewById(id).performClick();
            Intent sent = shadowOf(Host.app()).getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("Picnic") && text.contains(link));
        }
        // With checkActivities(true), Robolectric throws on intents that no activity resolves. The
        // email button thus meets a device with no mail app, and the invitation with its QR must
        // stay on screen.
        shadowOf(Host.app()).checkActivities(true); // a device with no mail app
        feed.findViewById(R.id.amd_invite_others_email).performClick();
        assertTrue(feed.findViewById(R.id.amd_qr).isShown());
    }

    @Test
    public void aContentChannelOpensItsPageAndBackWalksItsHistoryFirst() throws Exception {
        JsonObject channel = new JsonObject();
        // The channel has an empty icon and a url on the test backend; its label "Program" is what
        // the button shows.
        channel.addProperty("id", "program");
        channel.addProperty("label", "Program");
        channel.addProperty("url", Host.backend().url() + "/event/program");
        channel.addProperty("icon", "");
        JsonObject body = event("Festival", "2030-07-15 12:00");
        body.add("content_channels", new JsonArray());
        body.getAsJsonArray("content_channels").add(channel);
        AMDFeedActivity feed = feedOf(Host.hostEvent(body));
        Button button = null;
        // The button is found by its text among all touchable views of the window. If several
        // match, the last one is kept; if none match, button stays null.
        for (View v : feed.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals("Program")) button = (Button) v;
        }
        assertNotNull(button);
        button.performClick();
        Host.passTime(1000);
        WebView web = (WebView) feed.findViewById(R.id.webView);
        assertEquals(channel.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        // The web engine loads the page, then the page's link that the user follows.
        shadowOf(web).pushEntryToHistory(channel.get("url").getAsString());
        shadowOf(web).pushEntryToHistory(Host.backend().url() + "/event/program?page=2");

        // The web view holds two history entries, so the first Back goes back one page inside it
        // and the web view stays shown.
        feed.onBackPressed();
        Host.settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(web.isShown());
        // With the history back at its first page, Back no longer calls goBack. It closes the
        // channel instead, showing the list again under the event's title.
        feed.onBackPressed();
        Host.settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(feed.findViewById(R.id.updatesList).isShown());
        assertEquals("Festival", text(feed, R.id.amdHeaderTextView));
    }

    @Test
    public void leavingTheEventReturnsToTheEntranceAndStopsThePolling() throws Exception {
        AMDFeedActivity feed = feedOf(Host.hostEvent(event("Leaving", "2030-08-15 12:00")));
        // Joining the event's feed has started both services; after leaving, only the local one is
        // checked as stopped.
        assertTrue(Host.running(AMDLocalRunningService.class));
        assertTrue(Host.running(AMDProviderObserverService.class));
        feed.findViewById(R.id.amd_sidebar_exit_event).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the confirmation dialog confirms leaving.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity entrance = Host.next();
        assertTrue(entrance instanceof AMDEntranceActivity);
        // The feed must be destroyed and the entrance must show its normal fragment in its
        // container.
        assertTrue(feed.isDestroyed());
        assertTrue(((AMDEntranceActivity) entrance).getSupportFragmentManager()
                .findFragmentById(R.id.amd_fragment_container) instanceof AMDEntranceScreenNormalFragment);
        assertFalse(Host.running(AMDLocalRunningService.class));
    }
}
