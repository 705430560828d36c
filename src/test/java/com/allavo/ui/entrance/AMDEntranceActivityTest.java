/*
 * Launches the entrance the way the home-screen launcher does and checks three things. First,
 * which start screen appears: the first-run layout with no stored events, the normal layout with
 * one. Second, that crash reporting and analytics work from the start. Third, that a last event
 * still running reopens by itself even offline. launch() calls Host.backend() first, starts the
 * activity, and then advances the clock nine seconds so the first-run wait is over before any
 * assertion. screen() reads the fragment in the container, which is what tells the two layouts
 * apart. Tests finish one entrance before launching another, so each launch is observed on its
 * own.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.provider.AMDContract;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 (launch to the entrance screen), 7 (reopening the last event) and 48 (analytics and crash logs from the start). */
@RunWith(RobolectricTestRunner.class)
public class AMDEntranceActivityTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    private static AMDEntranceActivity launch() throws Exception {
        Host.backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AMDEntranceActivity entrance = Host.launch(AMDEntranceActivity.class, launcher);
        Host.passTime(9000); // the wait for a store install referrer on the first run
        return entrance;
    }

    private static Fragment screen(AMDEntranceActivity entrance) {
        return entrance.getSupportFragmentManager().findFragmentById(R.id.amd_fragment_container);
    }

    private static void assertShown(AMDEntranceActivity entrance, int id, String text) {
        View v = entrance.findViewById(id);
        // Visibility is always checked; the text only when one is given, so null skips the text
        // check for the settings icon and the image.
        assertTrue(v.isShown());
        if (text != null) assertEquals(text, ((TextView) v).getText().toString());
    }

    @Test
    public void firstLaunchShowsTheFirstScreenAndALaunchWithEventsTheNormalOne() throws Exception {
        AMDEntranceActivity entrance = launch();
        assertTrue(screen(entrance) instanceof AMDEntranceScreenFirstFragment);
        assertShown(entrance, R.id.amd_ive_been_invited, "I've been invited");
        assertShown(entrance, R.id.amd_take_it_for_a_spin, "Take it for a spin");
        assertShown(entrance, R.id.amd_past_events, "Past events");
        assertShown(entrance, R.id.amd_entrance_page_settings, null);
        assertShown(entrance, R.id.amd_entrance_image, null);

        // Inserting a single event row through the content provider is enough to turn the next
        // launch into the normal screen; the row carries only id, token and title.
        ContentValues event = new ContentValues();
        event.put("id", "e1");
        event.put("opt_in_token", "t1");
        event.put("title", "Past party");
        Host.app().getContentResolver().insert(AMDContract.Events.CONTENT_URI, event);
        entrance.finish();
        entrance = launch();
        assertTrue(screen(entrance) instanceof AMDEntranceScreenNormalFragment);
        assertShown(entrance, R.id.amd_join_event, null);
        assertShown(entrance, R.id.amd_past_events, null);
    }

    @Test
    public void startReachesMixpanelAndTheCrashReports() throws Exception {
        AMDEntranceActivity entrance = launch();
        // Crash reporting must already have logged under its tag during the launch alone, before
        // any tap.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        entrance.findViewById(R.id.amd_past_events).performClick();
        entrance.finish();
        Host.settle(); // the closing screen flushes the analytics to their server
        String sent = "";
        // The upload happens off the test thread, so this polls the backend's received analytics
        // up to 50 times at 100 ms, about five seconds, before the final assert.
        for (int i = 0; i < 50 && !sent.contains("Past Events Button Pressed On Entry Screen"); i++) {
            Thread.sleep(100);
            sent = Host.backend().analytics().toString();
        }
        assertTrue(sent.contains("Past Events Button Pressed On Entry Screen"));
    }

    @Test
    public void aLaunchWhileTheLastEventLastsReopensItWithoutTheNetwork() throws Exception {
        // Opening the demo feed makes it the last event, but that event is over, so the next
        // launch shows the normal screen and starts nothing further.
        AMDFeedTest.openFeed(Host.backend().demoToken()).finish(); // the demo ended in 2015
        AMDEntranceActivity entrance = launch();
        assertTrue(screen(entrance) instanceof AMDEntranceScreenNormalFragment);
        // A null from Host.next() means no further activity was started.
        assertNull(Host.next());
        entrance.finish();

        // A future event opened once becomes the last event. The backend is then stopped and the
        // app relaunched without launch()'s nine-second wait, which shows the reopen needs no
        // network and goes straight to that event's feed.
        JsonObject event = Host.hostEvent("Lasting", "2030-10-01 18:00");
        AMDFeedTest.openFeed(event.get("opt_in_token").getAsString()).finish();
        Host.backend().stop();
        Host.launch(AMDEntranceActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity feed = Host.next();
        assertTrue(feed instanceof AMDFeedActivity);
        assertEquals(event.get("id").getAsString(), ((AMDFeedActivity) feed).getEventId());
    }
}
