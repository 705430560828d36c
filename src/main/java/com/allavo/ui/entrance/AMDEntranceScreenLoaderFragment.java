package com.allavo.ui.entrance;

import com.allavo.R;

/**
 * The progress screen shown while the entrance signs in or opens an event.
 */
public class AMDEntranceScreenLoaderFragment extends AMDEntranceScreenFragment {

    public static AMDEntranceScreenLoaderFragment newInstance() {
        return new AMDEntranceScreenLoaderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amd_fragment_entrance_loader;
    }

    @Override
    protected int[] getButtonIds() {
        return new int[0];
    }
}
