/*
 * Covers creating an event from the entrance as a guest. The first tap on the start button only
 * opens the login dialog. Signing up lets the parked creation reach the backend with the typed
 * name, the chosen colour and the new account as creator. A countdown then vibrates and opens the
 * new event's feed, whose header and local Events row carry the name and design. A second test
 * recreates the screen right after sign-up to check that the loading dialog survives and the feed
 * still opens.
 */
package com.allavo.ui.eventedit;

import static com.allavo.ui.dialog.login.AMDLoginSteps.approve;
import static com.allavo.ui.dialog.login.AMDLoginSteps.click;
import static com.allavo.ui.dialog.login.AMDLoginSteps.page;
import static com.allavo.ui.dialog.login.AMDLoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.provider.AMDContract;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.ui.dialog.login.AMDLoginRegisterFragment;
import com.allavo.ui.dialog.login.AMDLoginSteps;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 8: creating an event from the entrance. */
@RunWith(RobolectricTestRunner.class)
public class AMDCreateEventTest {

    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void aGuestIsSentToSignInThenTheNewEventOpensAfterTheCountdown() throws Exception {
        AMDEntranceActivity entrance = AMDLoginSteps.launcher();
        entrance.findViewById(R.id.amd_create_event).performClick();
        AMDCreateEventActivity create = (AMDCreateEventActivity) Host.next();
        ((EditText) create.findViewById(R.id.amd_createEventEventName)).setText("Beach day");
        create.findViewById(R.id.amd_createEventYellow).performClick();
        // Tapping a colour sets ThemeMngr's theme at once, before anything is sent.
        assertEquals("yellow", ThemeMngr.getInstance().getTheme());
        // Event count before the tap; it must not grow until the guest has signed up.
        int events = Host.backend().events().size();
        create.findViewById(R.id.amd_createEventLetsGetStartedBtn).performClick();
        Host.settle();
        AMDLoginDialogFragment dialog = AMDLoginSteps.dialog(create);
        assertNotNull(dialog); // a guest must sign in first
        assertEquals(events, Host.backend().events().size());

        signUp(dialog);
        List<JsonObject> all = Host.backend().events();
        // The last event in the backend's list is taken as the new one, which relies on events()
        // keeping creation order.
        JsonObject created = all.get(all.size() - 1);
        assertEquals(events + 1, all.size());
        assertEquals("Beach day", created.get("title").getAsString());
        assertEquals("yellow", created.get("design_id").getAsString());
        // creator_id must match the profile id the account got on sign-up.
        assertEquals(AccountUtils.getAMDProfileId(), created.get("creator_id").getAsString());
        assertFalse(create.isFinishing()); // the countdown runs

        // 5000 ms covers the countdown. After it, the app must have vibrated for 100 ms and
        // started the feed.
        Host.passTime(5000);
        Vibrator vibrator = (Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds()); // "here we go"
        AMDFeedActivity feed = (AMDFeedActivity) Host.next();
        assertEquals(created.get("id").getAsString(), feed.getEventId());
        assertEquals("Beach day", ((TextView) feed.findViewById(R.id.amdHeaderTextView)).getText().toString());
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.Events.buildEventUri(feed.getEventId()), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("yellow", c.getString(c.getColumnIndexOrThrow("design_id")));
        }
        // The analytics event is awaited with real Thread.sleep calls: up to 50 tries 100 ms apart
        // (about 5 s), stopping as soon as the text appears.
        String sent = "";
        for (int i = 0; i < 50 && !sent.contains("Create Button Pressed On Entry Screen"); i++) {
            Thread.sleep(100);
            sent = Host.backend().analytics().toString();
        }
        assertTrue(sent.contains("Create Button Pressed On Entry Screen"));
    }

    @Test
    public void turningTheScreenWhileTheEventIsCreatedKeepsTheLoadingDialog() throws Exception {
        AMDLoginSteps.launcher().findViewById(R.id.amd_create_event).performClick();
        AMDCreateEventActivity create = (AMDCreateEventActivity) Host.next();
        ((EditText) create.findViewById(R.id.amd_createEventEventName)).setText("Lake day");
        create.findViewById(R.id.amd_createEventLetsGetStartedBtn).performClick();
        Host.settle();
        signUp(AMDLoginSteps.dialog(create));
        // Host.recreate() rebuilds the activity as a rotation would and returns the new instance,
        // so the old reference is replaced.
        create = (AMDCreateEventActivity) Host.recreate();
        // The loading dialog fragment is tagged with the text of the amd_creating_event string, so
        // it is looked up by that text.
        DialogFragment loading = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag(create.getString(R.string.amd_creating_event));
        assertTrue(loading.getDialog().isShowing());

        // After recreation the countdown must still run through to a feed titled with the name
        // typed before.
        Host.passTime(5000);
        AMDFeedActivity feed = (AMDFeedActivity) Host.next();
        assertEquals("Lake day", ((TextView) feed.findViewById(R.id.amdHeaderTextView)).getText().toString());
    }

    /** Signs the guest up in the login dialog; the welcome shows, then the creation goes on. */
    private static void signUp(AMDLoginDialogFragment dialog) {
        // Opens the native sign-up page, then fills the register fragment's name, e-mail and
        // password fields before approving.
        click(dialog, R.id.amd_connectWithNative);
        View page = page(dialog, AMDLoginRegisterFragment.class);
        type(page, R.id.amd_fullname, "Beth Host");
        type(page, R.id.amd_email, "beth@mail.example");
        type(page, R.id.amd_password, "secret2");
        approve(page);
        // 2000 ms lets the welcome show and the parked creation go out, so callers can read the
        // new event right after.
        Host.passTime(2000);
    }
}
