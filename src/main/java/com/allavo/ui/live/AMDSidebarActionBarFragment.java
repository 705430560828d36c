/*
 * Sidebar content fragment that registers itself as the host's current content when attached and
 * again each time it becomes visible to the user; the host must be an AMDBaseSidebarActivity.
 */
package com.allavo.ui.live;

import android.app.Activity;

import com.allavo.ui.AMDBaseFragment;
import com.allavo.ui.event.AMDBaseSidebarActivity;

public class AMDSidebarActionBarFragment extends AMDBaseFragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((AMDBaseSidebarActivity)getActionBarActivity()).setContent(this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null check covers visibility hints that arrive before the fragment is attached.
		if(isVisibleToUser && getActionBarActivity() != null)
			((AMDBaseSidebarActivity)getActionBarActivity()).setContent(this);
	}
}
