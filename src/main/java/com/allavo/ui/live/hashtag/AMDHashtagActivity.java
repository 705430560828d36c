/*
 * Shows the live feed for one hashtag, taken from the fragment part of the launching URI, and lets
 * the user follow links from tag to tag. The current tag lives in param, which setParam mirrors
 * into AMDHashtagEventLogDataHandler and which AMDHashtagFragment reads back through getHashtag.
 * When a new intent brings a different tag, the old one is pushed on stack and the same fragment
 * is refreshed in place. Back pops the previous tag, or clears the tag and leaves once the stack
 * is empty. The stack, the tag and the visible fragment are saved and restored across instance
 * state.
 */
package com.allavo.ui.live.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.interfaces.IIAMDHashtagHolder;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.model.event.AMDEventItem;
import com.allavo.provider.AMDContract;
import com.allavo.server.sync.AMDHashtagEventLogDataHandler;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.ui.event.AMDBaseSidebarActivity;
import com.allavo.util.AMDLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AMDHashtagActivity extends
        AMDBaseSidebarActivity implements IIAMDHashtagHolder {

    private static final String TAG = AMDLogger
            .makeLogTag(AMDHashtagActivity.class);

    private static final String M_HASHTAG_CONTENT = "hashtag_content";
    private static final String M_HASHTAG_STACK_PARAMS = "hashtag_stack_params";
    public static final String HASHTAG_STACK_LEVEL = "hashtag_stackLevel";
    private static final String M_HASHTAG = "hashtag_param";
    public static final int BOTTOM_STACK_ITEM = 0;

    private String param;
    private Stack<String> stack;

    @Override
    public String getTag() {
        return AMDLogger.makeLogTag(AMDHashtagActivity.class);
    }

    /**
     * Returns the still-encoded URI fragment, so a URI ending in "#music" gives "music". It
     * returns null when the intent, its data or the fragment is missing.
     */
    private String getParam(Intent intent) {
        String retVal = null;
        if (intent != null && intent.getData() != null) {
            retVal = intent.getData().getEncodedFragment();
        }
        return retVal;
    }

    /**
     * Every tag change goes through here so the local field and the data handler's newest tag
     * never drift apart. It is also called with null on the final back.
     */
    private void setParam(String param) {
        this.param = param;
        AMDHashtagEventLogDataHandler.setNewestHashtagParam(param);
    }

    @Override
    protected void setTitle() {
        setHeaderTitleWithHashTag();
        setRightButtonVisibility(false);

        getAmdHeaderView().setLeftButtonText(getString(R.string.amd_icon_chevron_left));
    }

    private void setHeaderTitleWithHashTag() {
        // A null param renders as "#null", because String.format turns null into that text.
        setHeaderTitle(String.format("#%s", param));
    }

    @Override
    protected boolean isExitActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so param is already set if the base creation path reaches
        // setTitle or loadFragments.
        setParam(getParam(this.getIntent()));
        super.onCreate(savedInstanceState);
        if (!isReturnToEntranceActivity()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Newer updates for the current tag are requested on every resume, not just the first.
        if (!isReturnToEntranceActivity()) {
            reloadDataFromServer();
        }
    }

    @Override
    public void updateData(AMDEventItem event) {

    }

    private void reloadDataFromServer() {
        AMDNetworkEventOperationsService.startActionGetNewerUpdates(getApplicationContext(),
                getEventId(), param, false);
    }

    /**
     * Index BOTTOM_STACK_ITEM always holds the hashtag feed fragment. Higher indexes hold only
     * fragments brought back from saved state.
     */
    List<Fragment> fragmentList;

    @Override
    protected void loadFragments(Bundle savedInstanceState) {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        if (stack == null) {
            stack = new Stack<>();
        }

        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, M_HASHTAG_CONTENT);
            // Fragments were saved under their index as a string. Any that were not saved come
            // back null and are skipped, so the list can be shorter than stackLevel.
            stackLevel = savedInstanceState.getInt(HASHTAG_STACK_LEVEL, 0);
            for (int i = 0; i < stackLevel; i++) {
                Fragment fragment = getSupportFragmentManager().getFragment(
                        savedInstanceState, String.valueOf(i));
                if (fragment != null)
                    fragmentList.add(fragment);
            }
            String[] arr = savedInstanceState.getStringArray(M_HASHTAG_STACK_PARAMS);
            for (int i = 0; i < arr.length; i++)
                stack.add(arr[i]);
            // The saved tag replaces the one read from the intent in onCreate.
            setParam(savedInstanceState.getString(M_HASHTAG));
        }

        // On a fresh start nothing was restored, so the single feed fragment is created here.
        if (getFragmentList().size() == 0) {
            getFragmentList().add(AMDHashtagFragment.getInstance());
        }

        if (mContent == null) {
            mContent = fragmentList.get(BOTTOM_STACK_ITEM);
        }
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The bottom fragment is written under key "0", and only if it is added, because
        // putFragment needs an attached fragment.
        if (fragmentList.get(BOTTOM_STACK_ITEM).isAdded()) { // AMDHashtagFragment
            getSupportFragmentManager().putFragment(outState, String.valueOf(BOTTOM_STACK_ITEM),
                    fragmentList.get(BOTTOM_STACK_ITEM));
        }

        // Above the bottom, only the fragment currently shown is kept.
        for (int i = BOTTOM_STACK_ITEM + 1; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) == mContent) {
                getSupportFragmentManager().putFragment(outState, String.valueOf(i),
                        fragmentList.get(i));
            }
        }

        outState.putInt(HASHTAG_STACK_LEVEL, stackLevel);
        // Stack.get(0) is the oldest entry, so the array runs from bottom to top. Re-adding it in
        // order restores the same pop order: a stack of [a, b] saves ["a","b"] and still pops "b"
        // first.
        String[] arr = new String[stack.size()];
        for (int i = 0; i < stack.size(); i++)
            arr[i] = stack.get(i);
        outState.putStringArray(M_HASHTAG_STACK_PARAMS, arr);
        outState.putString(M_HASHTAG, param);

        if (mContent.isAdded()) {
            getSupportFragmentManager().putFragment(outState, M_HASHTAG_CONTENT,
                    mContent);
        }
    }

    @Override
    protected boolean isSliding() {
        return false;
    }

    @Override
    protected void setSidebarFragment() {
        // not necessary
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A null new tag or the same tag does nothing. With no current tag it reloads without
        // pushing. A different tag pushes the current one first. For example, viewing "a" then
        // following "b" leaves stack [a] and param "b".
        boolean isReloadToNewParam = false;
        String newParam = getParam(intent);
        if (newParam != null) {
            if (param == null) {
                isReloadToNewParam = true;
            } else if (!param.equals(newParam)) {
                stack.add(param);
                isReloadToNewParam = true;
            }
        }

        if (isReloadToNewParam) {
            reloadWithNewParam(newParam);
        }
    }

    private void reloadWithNewParam(String newParam) {
        // Tables are cleared for the old tag before setParam replaces it, since the call reads
        // param. The cast below requires mContent to implement IIAMDRefreshFragment.
        AMDHashtagEventLogDataHandler.clearHashtagTables(getEventId(), param);
        setParam(newParam);
        setHeaderTitleWithHashTag();
        ((IIAMDRefreshFragment) mContent).refreshLoader();
    }

    @Override
    protected void reactToOnBackPressed() {
        // The stored last-request time is reset on every back press, whichever branch runs.
        GlobalDataStore.LAST_HASHTAG_REQUEST_NANO = -1L;
        // go back to the previous hashtag if one is stacked
        if (stack.size() > 0) {
            reloadWithNewParam(stack.pop());
            // Observers of the hashtag_feed URI are told the data changed, then newer updates for
            // the popped tag are fetched.
            AMDApplication.mApplicationContext.getContentResolver().notifyChange(
                    AMDContract.BASE_CONTENT_URI.buildUpon().appendPath(
                            "hashtag_feed").build(),
                    null);
            reloadDataFromServer();
        } else {
            // With no earlier tag left, the current tag's tables are cleared and param is nulled
            // before the normal back handling.
            AMDHashtagEventLogDataHandler.clearHashtagTables(getEventId(), param);
            setParam(null);
            super.reactToOnBackPressed();
        }
    }

    @Override
    protected void onHeaderLeftButtonClick() {
        // Routes through onBackPressed so the header button follows the same stack logic as the
        // system back key.
        onBackPressed();
    }

    @Override
    protected void onHeaderRightButtonClick() {
        // not needed
    }

    @Override
    public String getHashtag() {
        return param;
    }
}
