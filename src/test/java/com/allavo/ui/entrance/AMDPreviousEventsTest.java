/*
 * Joins two events, leaves the feed for the entrance, and opens the past-events list. It checks
 * that the list is ordered newest first and that tapping a row enters that event. Leaving goes
 * through the feed's exit control and the positive button of its alert, which leads back to the
 * entrance.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.service.AMDEventOptInService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: re-entering one of my past events. */
@RunWith(RobolectricTestRunner.class)
public class AMDPreviousEventsTest {

    @Test
    public void pastEventsListsMyEventsNewestFirstAndATapEntersOne() throws Exception {
        JsonObject older = Host.hostEvent("Older", "2030-01-01 18:00");
        // Newer both starts later and is joined second, so either ordering puts it at the top.
        JsonObject newer = Host.hostEvent("Newer", "2030-02-01 18:00");
        AMDJoinEventTest.launcher();
        AMDEventOptInService.startOptIn(Host.app(), older.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        Activity feed = Host.next();
        AMDEventOptInService.startOptIn(Host.app(), newer.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        Host.settle();
        feed.findViewById(R.id.amd_sidebar_exit_event).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity entrance = Host.next();
        assertTrue(entrance instanceof AMDEntranceActivity);
        entrance.findViewById(R.id.amd_past_events).performClick();
        Activity past = Host.next();
        assertTrue(past instanceof AMDPreviousEventsActivity);
        ListView list = (ListView) past.findViewById(R.id.events_list);
        // populateItems lays out the rows so getChildAt can reach them. Header views come first,
        // which is why indices are offset by getHeaderViewsCount.
        shadowOf(list).populateItems();
        TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.event_desc);
        assertEquals("Newer", first.getText().toString());
        // The row after the newest is the older event, so tapping it must finish the list and open
        // the older event's feed.
        list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
        assertTrue(past.isFinishing());
        AMDJoinEventTest.assertFeedOf(older, Host.next());
    }
}
