package com.allavo.ui.eventedit;

import android.support.v4.app.Fragment;

import com.allavo.ui.AMDEditEventFragment;
import com.allavo.ui.dialog.stickers.AMDChooseStickersDialog;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edits the current event in an AMDEditEventFragment and returns the edited item as the result.
 */
public class AMDEditEventActivity extends AMDFragmentContainerActivity implements AMDChooseStickersDialog.NoticeListener {
    private static final String TAG = AMDLogger.makeLogTag(AMDEditEventActivity.class);

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected Fragment createFragment() {
        return AMDEditEventFragment.getInstance();
    }

    /**
     * Edit results and the sticker list arrive as EVENT broadcasts.
     */
    @Override
    public List<String> getMainBroadcastFilter() {
        List<String> retVal = new ArrayList<String>();
        retVal.add("com.allavo.action.EVENT");
        return retVal;
    }

    @Override
    public void notifyPackChosen(String packId) {
        ((AMDEditEventFragment) getFragment()).updateSelectedPacks(new ArrayList<String>(Collections.singletonList(packId)));
    }
}
