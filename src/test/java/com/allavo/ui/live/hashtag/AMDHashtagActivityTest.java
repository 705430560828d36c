/*
 * A Robolectric test follows hashtag links from the live feed. It posts four statuses, three of
 * them tagged, opens the feed and taps a tag's link in a caption to open AMDHashtagActivity. It
 * then taps another tag inside that screen and presses Back twice, walking back to the first tag
 * and then to the feed. The tap helper finds the link as a URLSpan on the caption's text and calls
 * its onClick directly.
 */
package com.allavo.ui.live.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Job 23: a hashtag in a caption opens the feed of that tag; Back walks back through the tags. */
@RunWith(RobolectricTestRunner.class)
public class AMDHashtagActivityTest {

    @After
    public void endProcess() {
        Host.endProcess();
    }

    /** Taps the tag in the caption of the row with this text, as a user does. */
    private static Activity tap(Activity screen, String text, String tag) {
        for (View row : AMDFeedTest.rowViews(screen)) {
            TextView caption = (TextView) row.findViewById(R.id.amd_postCaption);
            // Only a row whose whole caption equals the text is searched. Within it, the span
            // whose characters equal the tag is clicked, for example "#party" in "More cake #food
            // #party". If nothing matches, an AssertionError is thrown.
            if (!caption.getText().toString().equals(text)) continue;
            Spanned spanned = (Spanned) caption.getText();
            for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(tag)) {
                    link.onClick(caption);
                    // Host.next() returns the activity that the click brought up; for a tag tapped
                    // inside the hashtag screen this is that same screen.
                    Activity next = Host.next();
                    Host.passTime(2000);
                    return next;
                }
            }
        }
        throw new AssertionError("no " + tag + " in " + text);
    }

    private static HashSet<String> rows(Activity screen) {
        // A set, because the order of a tag's rows is not checked; duplicate rows would collapse
        // into one.
        return new HashSet<>(AMDFeedTest.rows(screen));
    }

    @Test
    public void aTagOpensItsFeedAndBackReturnsToThePreviousTagThenToTheFeed() throws Exception {
        JsonObject event = Host.hostEvent("Tags", "2030-11-01 18:00");
        for (String text : new String[] {"Cake #food", "Dance #party", "More cake #food #party", "Plain words"}) {
            Host.backend().call("/events/" + event.get("id").getAsString() + "/statuses", Host.hostToken(event), status(text));
        }
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        assertEquals(4, AMDFeedTest.rows(feed).size());

        AMDHashtagActivity food = (AMDHashtagActivity) tap(feed, "Cake #food", "#food");
        assertEquals("#food", ((TextView) food.findViewById(R.id.amdHeaderTextView)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Host: Cake #food", "Host: More cake #food #party")), rows(food));

        // A second tag reuses the open tag screen rather than starting another one, and its rows
        // switch to the #party items.
        assertSame(food, tap(food, "More cake #food #party", "#party"));
        assertEquals(new HashSet<>(Arrays.asList("Host: Dance #party", "Host: More cake #food #party")), rows(food));

        food.onBackPressed();
        Host.passTime(2000);
        assertEquals("#food", ((TextView) food.findViewById(R.id.amdHeaderTextView)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Host: Cake #food", "Host: More cake #food #party")), rows(food));

        // Back at the first tag finishes the tag screen, and the feed still holds all 4 rows.
        food.onBackPressed();
        Host.settle();
        assertTrue(food.isDestroyed());
        assertEquals(4, AMDFeedTest.rows(feed).size());
    }

    private static JsonObject status(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        return o;
    }
}
