package com.allavo.ui.dialog;

import android.support.v7.app.ActionBarActivity;

import com.allavo.interfaces.EventHolder;

/**
 * Base for dialogs hosted by the app's screens. The host must be an ActionBarActivity that
 * implements EventHolder.
 */
public abstract class AMDNewBaseDialogFragment extends AMDAbstractDialogFragment {

    public ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) getActivity();
    }

    public String getEventId() {
        return ((EventHolder) getActivity()).getEventId();
    }
}
