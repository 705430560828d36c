package com.allavo.ui.entrance;

import com.allavo.R;

/**
 * The entrance screen shown while no event is stored: join by QR code, the demo event, past
 * events, or create an event.
 */
public class AMDEntranceScreenFirstFragment extends AMDEntranceScreenFragment {

    public static AMDEntranceScreenFirstFragment newInstance() {
        return new AMDEntranceScreenFirstFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amd_fragment_entrance_first;
    }

    @Override
    protected int[] getButtonIds() {
        return new int[]{R.id.amd_ive_been_invited, R.id.amd_take_it_for_a_spin, R.id.amd_past_events,
                R.id.amd_create_event};
    }
}
