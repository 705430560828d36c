package com.allavo.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.parse.ParseInstallation;

import java.lang.reflect.Method;

/** What a user does on the way to the login dialog and on its pages. */
public final class AMDLoginSteps {
    static final String DEVICE_TOKEN = "push-registration-1";

    private AMDLoginSteps() {
    }

    /** The launcher, after the first run's wait for an install referrer. */
    public static AMDEntranceActivity launcher() throws Exception {
        Host.backend();
        Host.grantPermissions();
        AMDEntranceActivity entrance = Host.launch(AMDEntranceActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Host.passTime(9000);
        // The push service registered the device, as Parse records it on a phone.
        Method register = ParseInstallation.class.getDeclaredMethod("setDeviceToken", String.class);
        register.setAccessible(true);
        register.invoke(ParseInstallation.getCurrentInstallation(), DEVICE_TOKEN);
        return entrance;
    }

    /** The demo event's feed, joined as a guest. */
    static Activity demoFeed() throws Exception {
        launcher().findViewById(R.id.amd_take_it_for_a_spin).performClick();
        return Host.next();
    }

    /** Settings, opened from the side menu of the demo event's feed. */
    static AMDSettingsActivity settingsInTheDemoEvent() throws Exception {
        demoFeed().findViewById(R.id.amd_sidebar_settings).performClick();
        return (AMDSettingsActivity) Host.next();
    }

    /** The dialog that the settings' login button opens. */
    public static AMDLoginDialogFragment logInFromSettings(AMDSettingsActivity settings) {
        settings.findViewById(R.id.amd_login_btn).performClick();
        Host.passTime(100);
        return dialog(settings);
    }

    public static AMDLoginDialogFragment dialog(FragmentActivity activity) {
        return (AMDLoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AMDLoginDialogFragment.LOGIN);
    }

    public static void click(AMDLoginDialogFragment dialog, int id) {
        dialog.getDialog().getWindow().getDecorView().findViewById(id).performClick();
        Host.settle();
    }

    /** The view of the dialog's page of that class. */
    public static View page(AMDLoginDialogFragment dialog, Class<? extends Fragment> cls) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** Types into the text field of the styled field with that id (or the page's only one, for 0). */
    public static void type(View page, int field, String text) {
        View v = field == 0 ? page : page.findViewById(field);
        ((EditText) v.findViewById(R.id.amd_styledEditText)).setText(text);
    }

    /** Presses the page's throbber button. */
    public static void approve(View page) {
        page.findViewById(R.id.amd_throbber_btn).performClick();
        Host.settle();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
