/*
 * Checks the entrance's minimum-version gate. Each test sets the backend's minimum version and web
 * base URL, launches the entrance through AMDJoinEventTest.launcher(), and looks at the next
 * started activity. A minimum above the app's version must replace the entrance with the
 * force-upgrade screen, whose link opens the store listing. A minimum equal to it must start
 * nothing. In both cases the demo token and web URL must already be saved in Manager.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.ui.AMDForceUpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the minimum-version check on the first entrance, above and at this version (3.1.4). */
@RunWith(RobolectricTestRunner.class)
public class AMDVersionCheckTest {

    /**
     * Runs after every test, so each test starts once Host's process has been ended.
     */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /**
     * Both values are saved during the entrance. Comparing against the backend's own demo token
     * keeps the test independent of that token's value.
     */
    private static void assertHeyStored() throws Exception {
        assertEquals(Host.backend().demoToken(), Manager.getInstance().getString("demo_token", null));
        assertEquals("www.hey.example", Manager.getInstance().getString("web_url", null));
    }

    @Test
    public void aNewerMinimumShowsTheUpgradeScreenWhoseButtonOpensTheStore() throws Exception {
        // "3.1.5" is one patch above 3.1.4, the smallest minimum that must trigger the upgrade
        // screen.
        Host.backend().setMinVersion("3.1.5");
        Host.backend().setWebBaseUrl("www.hey.example");
        AMDEntranceActivity entrance = AMDJoinEventTest.launcher();
        Activity upgrade = Host.next();
        assertTrue(upgrade instanceof AMDForceUpgradeActivity);
        assertTrue(entrance.isFinishing());
        assertHeyStored();
        // The link must start an ACTION_VIEW intent for the app's store listing. shadowOf(upgrade)
        // records that intent instead of launching anything.
        upgrade.findViewById(R.id.link).performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.allavo", store.getDataString());
    }

    @Test
    public void aMinimumAtThisVersionShowsNothing() throws Exception {
        // A minimum equal to the running version is not newer, so equality must pass the check and
        // the entrance must stay open.
        Host.backend().setMinVersion("3.1.4");
        Host.backend().setWebBaseUrl("www.hey.example");
        AMDEntranceActivity entrance = AMDJoinEventTest.launcher();
        assertNull(Host.next());
        assertFalse(entrance.isFinishing());
        assertHeyStored();
    }
}
