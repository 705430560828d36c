package com.allavo.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.allavo.interfaces.IIActivityFacadeHolder;

/**
 * Base of the app's fragments. The host must implement IIActivityFacadeHolder.
 */
public abstract class AMDAbstractFragment extends Fragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Fragment starts bypass the activity's startActivityForResult, so the event id is added
        // here.
        ((IIActivityFacadeHolder) getActivity()).getActivityFacade().onStartActivityFromFragment(intent);
        super.startActivityForResult(intent, requestCode);
    }
}
