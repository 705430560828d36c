/*
 * Robolectric tests take a user from settings through the login dialog's pages and check the
 * resulting account, the settings screen and the backend's records. AMDLoginSteps reaches settings
 * either from the entrance or from the demo event's feed, opens the dialog, finds a page by its
 * fragment class, types into styled fields and presses the throbber button, settling after each
 * click. Where a test needs an existing user, account creates one in the backend before the app
 * starts. Host.endProcess runs after every test.
 */
package com.allavo.ui.dialog.login;

import static com.allavo.ui.dialog.login.AMDLoginSteps.approve;
import static com.allavo.ui.dialog.login.AMDLoginSteps.click;
import static com.allavo.ui.dialog.login.AMDLoginSteps.logInFromSettings;
import static com.allavo.ui.dialog.login.AMDLoginSteps.page;
import static com.allavo.ui.dialog.login.AMDLoginSteps.text;
import static com.allavo.ui.dialog.login.AMDLoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.authenticate.User;
import com.allavo.enums.UserTypeEnum;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.allavo.util.AccountUtils;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32 (e-mail login), 33 (register), 34 (Facebook) and 36 (password reset), and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AMDLoginDialogTest {

    @After
    public void endProcess() throws Exception {
        // Runs after every test, including one that failed.
        Host.endProcess();
    }

    /**
     * Creates a native account straight in the backend, with the fixed password that the login
     * tests type; the reply's id is the new user's uid.
     */
    private static JsonObject account(String name, String email) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("full_name", name);
        user.addProperty("email", email);
        user.addProperty("password", "secret1");
        return Host.backend().call("/users/native", null, user);
    }

    /** Settings, opened from the entrance before any event. */
    private static AMDSettingsActivity entranceSettings() throws Exception {
        AMDLoginSteps.launcher().findViewById(R.id.amd_entrance_page_settings).performClick();
        return (AMDSettingsActivity) Host.next();
    }

    /** Settings' login dialog, on its e-mail login page (through the register page's link). */
    private static View loginPage(AMDLoginDialogFragment dialog) {
        // The first page offers no login link, but the register page it opens does, so reaching
        // the login page takes two clicks.
        click(dialog, R.id.amd_connectWithNative);
        click(dialog, R.id.amd_btn_have_an_account);
        return page(dialog, AMDLoginNativeFragment.class);
    }

    /**
     * Checks the sign-in from several sides: the stored user's uid and type, the dialog being
     * gone, the name and logout button in settings, and the device token held for the user.
     */
    private static void assertSignedIn(AMDSettingsActivity settings, String uid, UserTypeEnum type, String name) throws Exception {
        User user = AccountUtils.getUser();
        assertEquals(uid, user.getUid());
        assertEquals(type, user.getType());
        assertNull(AMDLoginSteps.dialog(settings));
        assertEquals(name, text(settings.findViewById(android.R.id.content), R.id.amd_userSettingsUserName));
        assertTrue(settings.findViewById(R.id.amd_userSettingsLogout).isShown());
        // This is the token that launcher set on the installation, so a login must register this
        // device for the user.
        assertTrue(Host.backend().deviceTokens(uid).contains(AMDLoginSteps.DEVICE_TOKEN));
    }

    @Test
    public void anEmailLoginInAnEventWelcomesTheUserAndOptsInAgain() throws Exception {
        String ann = account("Ann Smith", "ann@mail.example").get("id").getAsString();
        AMDSettingsActivity settings = AMDLoginSteps.settingsInTheDemoEvent();
        View page = loginPage(logInFromSettings(settings));
        type(page, R.id.amd_login_email, "ann@mail.example");
        type(page, R.id.amd_login_password, "secret1");
        approve(page);
        // 2000 ms of simulated time lets the login finish and its welcome message show.
        Host.passTime(2000);
        assertEquals("Welcome, Ann Smith!", text(page, R.id.amd_login_notification));
        assertSignedIn(settings, ann, UserTypeEnum.NATIVE, "Ann Smith");
        // A login inside an event must opt the user into it again, so the backend lists the new
        // user as a member.
        assertTrue(AMDEventManager.isOptedIn());
        assertTrue(Host.backend().members(settings.getEventId()).contains(ann));
    }

    @Test
    public void registeringCreatesTheAccountAndLogsIn() throws Exception {
        // Registers from the entrance, outside any event.
        AMDSettingsActivity settings = entranceSettings();
        AMDLoginDialogFragment dialog = logInFromSettings(settings);
        // The native button opens the register page first.
        click(dialog, R.id.amd_connectWithNative);
        View page = page(dialog, AMDLoginRegisterFragment.class);
        type(page, R.id.amd_fullname, "Carl Jones");
        type(page, R.id.amd_email, "carl@mail.example");
        type(page, R.id.amd_password, "secret2");
        approve(page);
        Host.passTime(2000);
        assertEquals("Welcome, Carl Jones!", text(page, R.id.amd_notification));
        // The newest user in the backend is the one that registering created.
        JsonObject carl = Host.backend().users().get(Host.backend().users().size() - 1);
        assertEquals("carl@mail.example", carl.get("email").getAsString());
        assertEquals("Native", carl.get("user_type").getAsString());
        assertSignedIn(settings, carl.get("id").getAsString(), UserTypeEnum.NATIVE, "Carl Jones");
    }

    @Test
    public void theServersRefusalsShowOnThePage() throws Exception {
        // The account exists first, so registering the same e-mail must be refused.
        account("Dana Gray", "dana@mail.example");
        AMDLoginDialogFragment dialog = logInFromSettings(AMDLoginSteps.settingsInTheDemoEvent());
        click(dialog, R.id.amd_connectWithNative);
        View register = page(dialog, AMDLoginRegisterFragment.class);
        type(register, R.id.amd_fullname, "Dana Gray");
        type(register, R.id.amd_email, "dana@mail.example");
        type(register, R.id.amd_password, "secret3");
        approve(register);
        // The server's refusal text shows on the register page.
        assertEquals("This email address is already registered", text(register, R.id.amd_notification));
        type(register, R.id.amd_email, "dana.gray@mail.example");
        // A 3-character password is shorter than the 6 the server asks for.
        type(register, R.id.amd_password, "abc");
        approve(register);
        assertEquals("The password must be at least 6 characters long", text(register, R.id.amd_notification));

        click(dialog, R.id.amd_btn_have_an_account);
        View login = page(dialog, AMDLoginNativeFragment.class);
        type(login, R.id.amd_login_email, "dana@mail.example");
        type(login, R.id.amd_login_password, "wrong1");
        approve(login);
        // The page shows the server's message with the status code 400 at its end.
        assertEquals("Invalid username and password combination 400", text(login, R.id.amd_login_notification));
        assertEquals(UserTypeEnum.GUEST, AccountUtils.getUserType());
        assertEquals(3, Host.backend().users().size()); // the demo host, Dana and the guest
        // After every refusal the dialog stays open and the user remains a guest.
        assertTrue(dialog.isVisible());
    }

    @Test
    public void facebookLoginWelcomesTheFacebookUser() throws Exception {
        AMDSettingsActivity settings = AMDLoginSteps.settingsInTheDemoEvent();
        AMDLoginDialogFragment dialog = logInFromSettings(settings);
        View first = page(dialog, AMDLoginFirstFragment.class);
        click(dialog, R.id.amd_connectWithFacebook);
        assertNotNull(Host.next()); // Facebook's sign-in screen
        Host.passTime(2000);
        // The welcome shows on the first page, where the Facebook button is.
        assertEquals("Welcome, Facebook user 1000001!", text(first, R.id.amd_notification));
        JsonObject fb = Host.backend().users().get(Host.backend().users().size() - 1);
        // The backend stores the Facebook uid on the new user it creates.
        assertEquals("1000001", fb.get("fb_uid").getAsString());
        assertSignedIn(settings, fb.get("id").getAsString(), UserTypeEnum.FACEBOOK, "Facebook user 1000001");
        // Like the e-mail login, the Facebook login joins the demo event.
        assertTrue(Host.backend().members(settings.getEventId()).contains(fb.get("id").getAsString()));
    }

    @Test
    public void aFacebookLoginWithoutTheEmailPermissionStops() throws Exception {
        AMDLoginDialogFragment dialog = logInFromSettings(AMDLoginSteps.settingsInTheDemoEvent());
        int users = Host.backend().users().size();
        // Makes the next Facebook login decline the email permission.
        LoginManager.declineNextPermission("email");
        click(dialog, R.id.amd_connectWithFacebook);
        Host.next();
        assertEquals("Email permission must be authorized in order to use AllaVo. Unable to complete registration.",
                ShadowToast.getTextOfLatestToast());
        // No user is created, and the user stays a guest.
        assertEquals(users, Host.backend().users().size());
        assertEquals(UserTypeEnum.GUEST, AccountUtils.getUserType());
        assertTrue(dialog.isVisible());
    }

    @Test
    public void aForgottenPasswordAsksTheServerForTheMail() throws Exception {
        account("Eve Stone", "eve@mail.example");
        AMDLoginDialogFragment dialog = logInFromSettings(AMDLoginSteps.settingsInTheDemoEvent());
        View login = loginPage(dialog);
        type(login, R.id.amd_login_email, "eve@mail.example");
        // The no-password link takes the typed e-mail over to the reset page.
        login.findViewById(R.id.amd_login_btn_no_password).performClick();
        Host.settle();
        View reset = page(dialog, AMDLoginResetPasswordFragment.class);
        ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
        // The reset page's index is kept so the test can check the pager moving back one page.
        int resetPage = pager.getCurrentItem();
        approve(reset);
        assertEquals("We sent you an e-mail to reset your password", text(reset, R.id.amd_notification));
        // The backend received exactly one reset request, for the typed address.
        assertEquals("[eve@mail.example]", Host.backend().passwordResets().toString());
        // After 2000 ms the dialog moves back by itself.
        Host.passTime(2000);
        assertEquals(resetPage - 1, pager.getCurrentItem()); // back on the login page
    }
}
