package com.allavo.ui.entrance;

import com.allavo.R;

/**
 * The entrance screen shown once events are stored: join an event by QR code, open a past one, or
 * create one.
 */
public class AMDEntranceScreenNormalFragment extends AMDEntranceScreenFragment {

    public static AMDEntranceScreenNormalFragment newInstance() {
        return new AMDEntranceScreenNormalFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amd_fragment_entrance_normal;
    }

    @Override
    protected int[] getButtonIds() {
        return new int[]{R.id.amd_join_event, R.id.amd_past_events, R.id.amd_create_event};
    }
}
