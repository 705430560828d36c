/*
 * Drives a full logout through the settings screen and checks that the app becomes a new guest in
 * the same event, both on the device and on the backend. The test first logs in with the
 * social-login button on settings and records that user's profile id and OAuth token. It then taps
 * the logout control, confirms the alert and lets queued work settle. Finally it compares
 * identity, token, push registration, event membership and the settings view against the values
 * recorded before. The @After hook calls Host.endProcess after every test.
 */
package com.allavo.ui.dialog.login;

import static com.allavo.ui.dialog.login.AMDLoginSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.enums.UserTypeEnum;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.oauthmodule.AMDOAuthManager;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/** Job 37: log out from settings, back to a fresh guest in the same event. */
@RunWith(RobolectricTestRunner.class)
public class AMDLogoutTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    @Test
    public void loggingOutLeavesAFreshGuestInTheSameEvent() throws Exception {
        // The settings screen is opened from inside the demo event, and its getEventId is the
        // event where the new guest's membership is checked at the end.
        AMDSettingsActivity settings = AMDLoginSteps.settingsInTheDemoEvent();
        click(AMDLoginSteps.logInFromSettings(settings), R.id.amd_connectWithFacebook);
        Host.next(); // Facebook's sign-in screen
        // The id and the token are recorded before logout so later asserts can show that both
        // changed, and so the old token can be replayed against the backend.
        String facebookUser = AccountUtils.getAMDProfileId();
        String token = new AMDOAuthManager().getToken();
        assertEquals(UserTypeEnum.FACEBOOK, AccountUtils.getUserType());

        settings.findViewById(R.id.amd_userSettingsLogout).performClick();
        // Advancing the clock lets the logout click be handled, so the confirmation alert exists
        // when getLatestAlertDialog reads it.
        Host.passTime(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        String guest = AccountUtils.getAMDProfileId();
        assertNotEquals(facebookUser, guest);
        assertEquals(UserTypeEnum.GUEST, AccountUtils.getUserType());
        assertNotEquals(token, new AMDOAuthManager().getToken());
        // The device's push token must move from the old user to the guest, checked on the backend
        // for both ids.
        assertFalse(Host.backend().deviceTokens(facebookUser).contains(AMDLoginSteps.DEVICE_TOKEN));
        assertTrue(Host.backend().deviceTokens(guest).contains(AMDLoginSteps.DEVICE_TOKEN));
        // Replaying the old token on the demo event's opt-in endpoint must fail. The expected
        // IOException message names the path and a 401 status, which tells a revoked token apart
        // from any other failure.
        try {
            Host.backend().call("/opt-in/" + Host.backend().demoToken(), token, new JsonObject());
            fail("the Facebook user's token still works");
        } catch (IOException revoked) {
            assertEquals("/opt-in/" + Host.backend().demoToken() + " answered 401", revoked.getMessage());
        }
        assertTrue(Host.backend().members(settings.getEventId()).contains(guest));
        assertTrue(AMDEventManager.isOptedIn());
        // Settings stays open with no login dialog left, and its view swaps the logout control for
        // the login button.
        assertFalse(settings.isFinishing());
        assertNull(AMDLoginSteps.dialog(settings));
        assertTrue(settings.findViewById(R.id.amd_login_btn).isShown());
        assertFalse(settings.findViewById(R.id.amd_userSettingsLogout).isShown());
    }
}
