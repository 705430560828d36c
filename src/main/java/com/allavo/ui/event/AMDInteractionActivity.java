package com.allavo.ui.event;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allavo.R;
import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.notification.AMDInteractionDataGeneral;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.interaction.AMDCommentFragment;
import com.allavo.ui.interaction.AMDLikesFragment;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Likes and comments of one item in two tabs. The "BROADCAST_DATA" extra names the item and
 * whether the comments tab is opened, with or without the keyboard.
 */
public class AMDInteractionActivity extends AMDBaseActivity implements IIBroadcastFilterHolder {
    private static final String TAG = AMDLogger.makeLogTag(AMDInteractionActivity.class);
    private static final String LIKES = "likes";
    private static final String COMMENTS = "comments";
    private TabLayout tabs;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AMDInteractionDataGeneral data = getIntent().getParcelableExtra("BROADCAST_DATA");
        final AMDGeneralItem item = data.getParcelable();

        tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        // The pager adapter names its fragments after this id, so it must be the same after
        // recreation.
        pager.setId(R.id.amd_interaction_pager);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return AMDLikesFragment.newInstance(LIKES, data.isRefresh(), item.getId());
                }
                return AMDCommentFragment.newInstance(COMMENTS, data.isWriteComment(), data.isRefresh(), item.getId());
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0
                        ? String.format(getString(R.string.amd_interaction_likes), item.getLikeCount())
                        : String.format(getString(R.string.amd_interaction_comments), item.getCommentCount());
            }
        });
        tabs.setupWithViewPager(pager);
        pager.setCurrentItem(data.isComment() ? 1 : 0);
        // The caller compares login state on an OK result to learn of a login made here.
        setResult(RESULT_OK);
    }

    /**
     * Sets the title of the tab whose fragment was created with attrName.
     */
    public void changeTabHeader(String header, String attrName) {
        tabs.getTabAt(LIKES.equals(attrName) ? 0 : 1).setText(header);
    }

    /**
     * Comment and like upload results arrive as NETWORK_CREATE_ITEM_ACTION broadcasts.
     */
    @Override
    public List<String> getMainBroadcastFilter() {
        List<String> retVal = new ArrayList<String>();
        retVal.add("com.allavo.action.NETWORK_CREATE_ITEM_ACTION");
        return retVal;
    }
}
