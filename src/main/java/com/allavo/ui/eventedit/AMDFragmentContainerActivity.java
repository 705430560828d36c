package com.allavo.ui.eventedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.ui.AMDBaseActivity;

/**
 * A screen that shows one fragment over its whole content, passes it the broadcasts the facade
 * delivers, and asks it before closing on back.
 */
public abstract class AMDFragmentContainerActivity extends AMDBaseActivity implements IIBroadcastFilterHolder,
        OnReceiveBroadcast {

    /**
     * Implemented by hosted fragments; true lets the screen close.
     */
    public interface OnBackResponse {
        boolean onBackPressed();
    }

    private Fragment fragment;

    protected abstract Fragment createFragment();

    protected Fragment getFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getActivityFacade().onReceive(context, intent);
        ((OnReceiveBroadcast) fragment).onReceive(context, intent);
    }

    @Override
    protected void reactToOnBackPressed() {
        if (((OnBackResponse) fragment).onBackPressed()) {
            super.reactToOnBackPressed();
        }
    }
}
