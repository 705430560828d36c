package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Job 6: re-entering one of my past events. */
@RunWith(RobolectricTestRunner.class)
public class AMDPreviousEventsTest {

    @Test
    public void pastEventsListsMyEventsNewestFirstAndATapEntersOne() throws Exception {
        JsonObject older = Host.hostEvent("Older", "2030-01-01 18:00");
        JsonObject newer = Host.hostEvent("Newer", "2030-02-01 18:00");
        AMDEntranceActivity entrance = AMDJoinEventTest.launcher();
        for (JsonObject e : new JsonObject[]{older, newer}) {
            AMDEventOptInService.startOptIn(Host.app(), e.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        }
        Host.settle();
        shadowOf(Host.app()).clearNextStartedActivities();
        entrance.findViewById(R.id.amd_past_events).performClick();
        Activity past = Host.next();
        assertTrue(past instanceof AMDPreviousEventsActivity);
        ListView list = (ListView) past.findViewById(R.id.events_list);
        shadowOf(list).populateItems();
        TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.event_desc);
        assertEquals("Newer", first.getText().toString());
        list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
        assertTrue(past.isFinishing());
        Host.deliverResult(entrance, past);
        AMDJoinEventTest.assertFeedOf(older, Host.next());
    }
}
