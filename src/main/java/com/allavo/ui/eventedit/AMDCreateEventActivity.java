package com.allavo.ui.eventedit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.allavo.ui.AMDCreateEventFragment;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an event in an AMDCreateEventFragment and returns its opt-in token as the result.
 */
public class AMDCreateEventActivity extends AMDFragmentContainerActivity {
    private static final String TAG = AMDLogger.makeLogTag(AMDCreateEventActivity.class);

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected Fragment createFragment() {
        return AMDCreateEventFragment.getInstance();
    }

    /**
     * The created event's token arrives on UPDATE_MAIN, which the facade always listens for.
     */
    @Override
    public List<String> getMainBroadcastFilter() {
        return new ArrayList<String>();
    }

    /**
     * Only the create result, an UPDATE_MAIN without an action type, goes to the fragment.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("com.allavo.ACTION_TYPE") == null) {
            super.onReceive(context, intent);
        } else {
            getActivityFacade().onReceive(context, intent);
        }
    }
}
