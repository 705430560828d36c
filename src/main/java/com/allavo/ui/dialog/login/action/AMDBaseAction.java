/*
 * Defines the action contract: tryCommenceAction decides, given the activity, whether to proceed,
 * and commenceAction does the work.
 */
package com.allavo.ui.dialog.login.action;

import android.support.v7.app.ActionBarActivity;

public abstract class AMDBaseAction {
    public abstract void tryCommenceAction(ActionBarActivity activity);

    public abstract void commenceAction();
}
