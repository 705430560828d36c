/*
 * Performs logout by always showing the login dialog with reason "user_logout" and registering
 * itself with the activity's login handler. The user-type check is skipped entirely.
 * commenceAction keeps the inherited no-op.
 */
package com.allavo.ui.dialog.login.action;

import android.support.v7.app.ActionBarActivity;

import com.allavo.enums.UserTypeEnum;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;

public class AMDLogoutAction extends AMDLoginAction {
    public AMDLogoutAction() {
        // The "logout" reason stored here is not the one passed to the dialog.
        super(false,"logout");
    }

    @Override
    public void tryCommenceAction(ActionBarActivity activity) {

        AMDLoginDialogFragment frag = AMDLoginDialogFragment.newInstance(false,"user_logout");
        // The activity must be an AMDBaseActivity for the registration that follows.
        frag.show(activity.getSupportFragmentManager(),"Login");
        ((AMDBaseActivity)activity).getOnLogin().setAction(this);
    }

    @Override
    protected boolean isInUserTypeAllowedGroup(UserTypeEnum type) {
        return true;
    }
}
