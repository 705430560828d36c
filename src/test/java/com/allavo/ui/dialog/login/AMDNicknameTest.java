/*
 * Covers the nickname path of the login dialog and later edits to that nickname in settings.
 * postAsNicknamedGuest is the shared setup: a guest in the demo feed posts a status, the post
 * opens the login dialog, and the test fills and approves the nickname page. After two seconds the
 * writer screen finishes and the feed is returned. me() finds the current user among the backend's
 * users by the locally stored profile id, so server state can be compared with AccountUtils. The
 * first test shows that a nicknamed guest can post, but creating an event reopens the login
 * dialog. The second checks which edits made in settings are saved.
 */
package com.allavo.ui.dialog.login;

import static com.allavo.ui.dialog.login.AMDLoginSteps.approve;
import static com.allavo.ui.dialog.login.AMDLoginSteps.click;
import static com.allavo.ui.dialog.login.AMDLoginSteps.page;
import static com.allavo.ui.dialog.login.AMDLoginSteps.text;
import static com.allavo.ui.dialog.login.AMDLoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.enums.UserTypeEnum;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 35 (continue with a nickname) and 38 (change the nickname in settings). */
@RunWith(RobolectricTestRunner.class)
public class AMDNicknameTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** A guest in the demo event posts a status, and picks the nickname on the login dialog that this opens. */
    private static Activity postAsNicknamedGuest(String status, String nickname) throws Exception {
        Activity feed = AMDLoginSteps.demoFeed();
        feed.findViewById(R.id.amd_feedStatusButton).performClick();
        ActionBarActivity writer = (ActionBarActivity) Host.next();
        // The form is reached by position, as the first child of the content root. Its child 0 is
        // the text field and child 1 the send control, so reordering that layout breaks this
        // helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) writer.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(status);
        form.getChildAt(1).performClick();
        Host.settle();
        // The dialog exists only because the post needs a login, and the settle before this lets
        // it be shown.
        AMDLoginDialogFragment dialog = AMDLoginSteps.dialog(writer);
        click(dialog, R.id.amd_connectWithNickname);
        View page = page(dialog, AMDLoginNicknameFragment.class);
        type(page, 0, nickname);
        approve(page);
        assertEquals("Welcome, " + nickname + "!", text(page, R.id.amd_notification));
        // Two seconds pass after the welcome message so the writer can close itself; isFinishing
        // then confirms that it did.
        Host.passTime(2000);
        assertTrue(writer.isFinishing());
        return feed;
    }

    private static JsonObject me() throws Exception {
        // Each backend user is checked against the id that AccountUtils holds. A missing match
        // ends in an AssertionError, so the test fails plainly instead of on a null.
        for (JsonObject u : Host.backend().users()) {
            if (u.get("id").getAsString().equals(AccountUtils.getAMDProfileId())) return u;
        }
        throw new AssertionError("the stand-in does not know the app's user");
    }

    @Test
    public void aNicknamedGuestPostsButMustLogInToCreateAnEvent() throws Exception {
        Activity feed = postAsNicknamedGuest("Hello all", "Bobby");
        assertEquals(UserTypeEnum.NICKNAMED_GUEST, AccountUtils.getUserType());
        assertEquals("Bobby", AccountUtils.getAMDUserName());
        assertEquals("Bobby", me().get("name").getAsString());
        assertEquals("Nicknamed_Guest", me().get("user_type").getAsString());
        // The last item in the backend's status list is the post this test just made, so its text
        // and creator are checked against the nickname user.
        JsonObject posted = Host.backend().items("status").get(Host.backend().items("status").size() - 1);
        assertEquals("Hello all", posted.get("text").getAsString());
        assertEquals(AccountUtils.getAMDProfileId(), posted.get("creator").getAsString());

        // The count is taken first, so an unchanged size after tryCreateEvent proves nothing
        // reached the backend. The login dialog on the feed is what stops the creation.
        int events = Host.backend().events().size();
        AMDActions.tryCreateEvent((ActionBarActivity) feed, "My party", "red", null, "UTC", "2030-01-01 20:00", null);
        Host.settle();
        assertNotNull(AMDLoginSteps.dialog((ActionBarActivity) feed));
        assertEquals(events, Host.backend().events().size());
    }

    @Test
    public void aNicknameEditedInSettingsIsSavedOnBackWhenTheRulesAllow() throws Exception {
        Activity feed = postAsNicknamedGuest("Hi", "Bobby");
        feed.findViewById(R.id.amd_sidebar_settings).performClick();
        AMDSettingsActivity settings = (AMDSettingsActivity) Host.next();
        EditText name = (EditText) settings.findViewById(R.id.amd_userSettingsEditName);
        assertEquals("Bobby", name.getText().toString());
        name.setText("Bobbybobbybobbybobbybobbybobbybobbybobby"); // 40 characters and no space
        settings.onBackPressed();
        Host.settle();
        // The rejected name still lets back finish the screen, but with RESULT_CANCELED, and the
        // backend keeps the old name.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals("Bobby", me().get("name").getAsString());

        // Settings is opened again because the first instance has already finished.
        feed.findViewById(R.id.amd_sidebar_settings).performClick();
        settings = (AMDSettingsActivity) Host.next();
        ((EditText) settings.findViewById(R.id.amd_userSettingsEditName)).setText("Bobby Tables");
        settings.onBackPressed();
        Host.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals("Bobby Tables", me().get("name").getAsString());
        assertEquals("Bobby Tables", AccountUtils.getAMDUserName());
    }
}
