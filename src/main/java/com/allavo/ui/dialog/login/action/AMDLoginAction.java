/*
 * Places a login gate in front of an action. tryCommenceAction reads the current user type; if the
 * subclass accepts it, commenceAction runs at once. Otherwise the login dialog is shown with this
 * action's nickname flag and reason, and the action registers itself with the activity's login
 * handler. onSuccess just calls commenceAction, so whoever calls it runs the work that was held
 * back.
 */
package com.allavo.ui.dialog.login.action;

import android.support.v7.app.ActionBarActivity;

import com.allavo.enums.UserTypeEnum;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.util.AccountUtils;

public abstract class AMDLoginAction extends AMDBaseAction {
    private final boolean isHideNickname;
    private final String reason;

    public AMDLoginAction(boolean isHideNickname,String reason) {
        this.isHideNickname = isHideNickname;
        this.reason = reason;
    }

    public void onSuccess() {
        commenceAction();
    }

    /**
     * This default does nothing; subclasses put their work here.
     */
    public void commenceAction() {
        //do nothing;
    }

    //decides whether to do commenceAction or no
    public void tryCommenceAction(ActionBarActivity activity) {
        UserTypeEnum type = AccountUtils.getUserType();

        // Subclasses define the accepted types through isInUserTypeAllowedGroup.
        if (isInUserTypeAllowedGroup(type)) {
            commenceAction();
        } else {
            //show the login dialog and register this action with the activity's login handler
            AMDLoginDialogFragment fragment = AMDLoginDialogFragment.newInstance(isHideNickname, reason);
            // The dialog is shown before registration. The activity must be an AMDBaseActivity, or
            // the cast that follows throws ClassCastException.
            fragment.show(activity.getSupportFragmentManager(), "Login");
            ((AMDBaseActivity)activity).getOnLogin().setAction(this);
        }
    }

    protected abstract boolean isInUserTypeAllowedGroup(UserTypeEnum type);
}
