/*
 * Hosts the live event feed inside a sliding-menu activity and manages which content fragment is
 * shown over it. Unless the activity is redirecting back to the entrance screen, onCreate binds
 * crash reporting and analytics to the event and starts the pending-upload service. It can also
 * overlay a splash view whose image URL comes from the intent; onResume moves that view and
 * getRidOfSplashView later collapses it. Content fragments live in a fixed array of slots, with
 * slot 0 as the feed. mContent and stackLevel track what is on screen, where stackLevel 1 means
 * one fragment is pushed above the feed, and all three are saved and restored through instance
 * state. The activity also runs the camera permission flow before asking the feed fragment to open
 * the camera.
 */
package com.allavo.ui.live;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.enums.UserTypeEnum;
import com.allavo.interfaces.IICameraStarter;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventItem;
import com.allavo.service.AMDLocalRunningService;
import com.allavo.service.AMDUploadPendingItemsService;
import com.allavo.ui.event.AMDBaseSidebarActivity;
import com.allavo.ui.widget.AMDSplashView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.allavo.util.PermissionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class AMDFeedActivity extends AMDBaseSidebarActivity implements IICameraStarter {
    //region fragments consts

    public static final String STACK_LEVEL = "stackLevel";
    /**
     * Saved-state key for mContent; individual slots are saved under their index as a string, "0"
     * to "8".
     */
    public static final String M_CONTENT = "mContent";
    /**
     * Slot indices into the fragments array: 0 is the live feed, INFORMATION is 1, INVITE_OTHERS
     * is 2, and custom zones start at 3.
     */
    public static final int INVITE_OTHERS = 2;
    public static final int INFORMATION = 1;
    public static final int CUSTOM_ZONE_0 = 3;
    public static final int MAX_CUSTOM_ZONES = 5; // update this carefully with maximum custom zones we have
    /**
     * Length of the fragments array; loadFragments and onSaveInstanceState loop over every slot up
     * to this count.
     */
    protected static final int FRAGMENT_COUNT = 9; // update this carefully with maximum custom zones we have

    public Fragment[] getFragments() {
        return fragments;
    }

    /**
     * loadFragments always fills slot 0 with the live feed fragment when it is empty.
     */
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];

    //endregion

    //region Fragment Stack & change handle
    private static final String TAG = AMDLogger.makeLogTag(AMDFeedActivity.class);
    /**
     * Minimum time the splash stays up after onResume moves it; getRidOfSplashView waits out
     * whatever part of this has not yet elapsed.
     */
    private static final long DELAY_MILLIS = 3000;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera permission
     * response.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final String[] CAMERA_SAVE_IMAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * True from the moment onCreate adds the splash until onResume moves it; it is saved as
     * is_show_splash so a recreated activity does not rebuild the splash.
     */
    private boolean isShowSplash;

    /**
     * Time in whole seconds at which onResume moved the splash; it stays 0 if that never happened.
     */
    long splashIsAlive;
    AMDSplashView splashView;

    //endregion

    //region main Flow

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is returning to the entrance screen, all event setup, the splash and
        // the delayed removal are skipped.
        if (!isReturnToEntranceActivity()) {
            // Keep the screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            String uid = AccountUtils.getAMDProfileId();
            Manager.setCrashReportImpl(getEventId());
            UserTypeEnum type = AccountUtils.getUserType();
            MixPanelHelper.refreshSuperProperties(getEventId(), type, uid);

            // start uploading pending items for this event.
            AMDUploadPendingItemsService.startActionUploadPending(getEventId());

            if (getIntent() != null) {
                boolean tryShowSplash;
                // A fresh start always tries to show the splash; after recreation it does so only
                // if the splash was still pending when state was saved.
                tryShowSplash = (savedInstanceState != null) ? savedInstanceState.getBoolean("is_show_splash") : true;
                if (tryShowSplash) {
                    // The splash appears only when the intent carries this extra, and its value is
                    // the URL of the image shown in it.
                    String url = getIntent().getStringExtra("broadcast_show_splash");
                    if (url != null) {
                        isShowSplash = true;
                        splashView = getSplashView(getApplicationContext(), url);
                        // The splash is first added to the content root; onResume later moves it.
                        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
                        vg.addView(splashView);
                        splashView.startAnimation();
                    }
                }
                // The stored flag is passed to the local running service in onResume.
                setBruteGetEventLog(getIntent().getBooleanExtra("is_brute_get_event_log", false));
            }

            // full-screen touch mode
            getSlidingMenu().setTouchModeAbove(1);

            // After 6000 ms this starts removal, and getRidOfSplashView adds extra waiting if
            // needed so the splash lasts at least DELAY_MILLIS after onResume.
            getAmdHeaderView().postDelayed(new java.lang.Runnable() {
                @Override
                public void run() {
                    getRidOfSplashView();
                }
            }, 6000);
        }
    }

    @Override
    protected void loadFragments(Bundle savedInstanceState) {
        // On recreation, restores the shown fragment, the stack depth and every slot that was
        // saved.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, M_CONTENT);
            stackLevel = savedInstanceState.getInt(STACK_LEVEL, 0);
            for (int i = 0; i < FRAGMENT_COUNT; i++) {
                // Slots that were not saved return null and are left empty.
                Fragment frag = getSupportFragmentManager().getFragment(savedInstanceState, String.valueOf(i));
                if (frag != null) {
                    getFragments()[i] = frag;
                }
            }
        }
        if (getFragments()[0] == null) {
            getFragments()[0] = AMDLiveFeedFragment.getInstance();
        }
        // With no restored content, the feed in slot 0 becomes the shown fragment.
        if (mContent == null) {
            mContent = getFragments()[0];
        }
    }

    @Override
    protected void setSidebarFragment() {
        AMDSidebarFragment frag = AMDSidebarFragment.getInstance();
        // Committing with state loss allowed keeps this replacement from throwing if it runs after
        // state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, frag).commitAllowingStateLoss();
    }

    @Override
    protected boolean isSliding() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isReturnToEntranceActivity()) {
            AMDLocalRunningService.startServiceWhenNeeded(getApplicationContext(), getEventId(), GlobalDataStore.getInstance().getPollingDelay(), isBruteGetEventLog());
            // The splash is moved from the content root to the sliding menu's parent; being added
            // last, it is drawn above the sliding menu.
            if (isShowSplash) {
                AMDLogger.LogDebug(Log.INFO, TAG, "onResume showSplash");
                ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
                vg.removeView(splashView);
                isShowSplash = false;

                ViewParent vp = getSlidingMenu().getParent();
                ViewGroup viewGroup = (ViewGroup) vp;
                viewGroup.addView(splashView);
                // Records when the splash was moved, so getRidOfSplashView can compute how long it
                // still has to stay.
                splashIsAlive = System.currentTimeMillis() / 1000;
            }
        }
    }

    @Override
    protected void onHeaderLeftButtonClick() {
        toggle();
    }

    @Override
    protected void onHeaderRightButtonClick() {
        // The invite fragment is created lazily and cached in its slot until clearFragments
        // discards it.
        Fragment frag = getFragments()[INVITE_OTHERS];
        if (frag == null) {
            frag = new AMDInviteOthersFragment();
            getFragments()[INVITE_OTHERS] = frag;
        }
        MixPanelHelper.getInstance().reportInviteOthersButtonPressed(Manager.isAllowEdit(GlobalDataStore.getInstance().getEventPermissions(getEventId()))
                , "top bar");
        switchContent(frag);
        // determine if there is a need to tween button
        String eid = getEventId();
        // The button stops tweening the first time invite is opened for a given event: the stored
        // value is the event id. For example, a stored "A" with current event "B" stops the tween
        // and stores "B"; a later click in "B" changes nothing.
        String val = Manager.getInstance().getString("event_invite_clicked", "");
        if (!val.equals(eid)) {
            setRightButtonTween(false);
            Manager.getInstance().putString("event_invite_clicked", eid);
        }
    }

    public void switchContent(final Fragment fragment) {
        // A null fragment, or the one already shown, skips the switch, but the posted header
        // update below still runs.
        if (fragment != null && fragment != mContent) {
            // At most one fragment is stacked above the feed, so an existing one is popped before
            // another is pushed; for example, going from feed to information to invite leaves only
            // invite above the feed.
            if (stackLevel == 1) {
                FragmentManager mn = getSupportFragmentManager();
                mn.popBackStack();
            }
            // Returning to the feed only pops the stack and resets the level, since the feed is
            // never pushed.
            if (fragment != getFragments()[0]) {
                stackLevel = 1;
                addFragmentToStack(fragment, R.id.content_frame);
            } else {
                stackLevel = 0;
                mContent = fragment;
            }
        }
        Handler h = new Handler();
        // After 50 ms this closes the sliding menu, sets the header for the fragment and shows the
        // right header button only when the feed is on screen.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
                setHeader(fragment);
                if (fragment == getFragments()[0]) {
                    setRightButtonVisibility(true);
                } else {
                    setRightButtonVisibility(false);
                }
            }
        }, 50);
    }

    public boolean isExitActivity() {
        boolean isReload = false;
        int isNullObject = getActivityFacade().getRestoreInstanceStateVal();
        // When the facade reports 3, this marks the return to the entrance screen, inflates the
        // base content and menu layouts and returns true.
        if (isNullObject == 3) {
            isReload = true;
            setIsReturnToEntranceActivity(true);
            AMDLogger.LogDebug(Log.DEBUG, "datastore empty", "restarting");
            setContentView(R.layout.amd_content_frame);
            setBehindContentView(R.layout.amd_menu_frame);
        }
        return isReload;
    }


    //endregion

    //region activity which called from Entry Activity

    /**
     * Updates the header title with the event title.
     */
    @Override
    protected void setTitle() {
        GlobalDataStore gds = GlobalDataStore.getInstance();
        setHeaderTitle(gds.getEventTitle());
        setRightButtonVisibility(true);
    }

    public void getRidOfSplashView() {
        if (splashView != null) {
            // Computes the remaining wait in ms from whole seconds. For example, splashIsAlive 100
            // and now 101 give 1*1000-3000 = -2000, so the wait is 2000 ms; now 105 gives 2000,
            // which is clamped to 0.
            long timeToWait = System.currentTimeMillis() / 1000;
            long timeWeNeedToWait = (timeToWait - splashIsAlive) * 1000 - DELAY_MILLIS;
            if (timeWeNeedToWait > 0) {
                timeWeNeedToWait = 0;
            } else {
                timeWeNeedToWait = -timeWeNeedToWait;
            }

            final long finalTimeWeNeedToWait = timeWeNeedToWait;
            final ViewParent vp = getSlidingMenu().getParent();
            final ViewGroup viewGroup = (ViewGroup) vp;
            // After 200 ms it waits the remaining time, then runs the collapse animation; the view
            // is removed only when the animation ends.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Removes the splash from the sliding menu's parent, the
                                    // container onResume moved it into.
                                    viewGroup.removeView(splashView);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            };
                            Manager.collapse(splashView, listener);
                        }
                    }, finalTimeWeNeedToWait);
                }
            }, 200);
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // For request code 4567 with RESULT_OK, sets the flag and reloads the event loader;
            // other results are ignored.
            case 4567:
                if (resultCode == RESULT_OK) {
                    isDontShowChangedColorMessage = true;
                    reloadLoaderGetEvent();
                }
                break;
        }
    }
    //endregion

    //region Interfaces
    public void updateData(AMDEventItem eventItem) {
        setHeaderTitle(eventItem.title);
    }

    //endregion

    //region Add ,Create Dialog and Replace Fragment
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity know whether the splash was still waiting to be moved.
        outState.putBoolean("is_show_splash", isShowSplash);
        // The feed is saved only while it is added, because FragmentManager.putFragment rejects
        // fragments that are not added. Other slots are saved only if they are the current
        // content, so a cached but hidden invite fragment is not restored.
        if (getFragments()[0].isAdded()) {
            getSupportFragmentManager().putFragment(outState, String.valueOf(0), getFragments()[0]);
        }
        for (int i = 1; i < FRAGMENT_COUNT; i++) {
            if (getFragments()[i] == mContent) {
                getSupportFragmentManager().putFragment(outState, String.valueOf(i), getFragments()[i]);
            }
        }
        outState.putInt(STACK_LEVEL, stackLevel);
        // mContent is dereferenced directly; loadFragments always sets it to at least the feed.
        if (mContent.isAdded()) {
            getSupportFragmentManager().putFragment(outState, M_CONTENT, mContent);
        }
    }

    private AMDSplashView getSplashView(Context ctx, String url) {
        AMDSplashView retVal = new AMDSplashView(ctx);

        GlobalDataStore gds = GlobalDataStore.getInstance();
        retVal.setEventName(gds.getEventTitle());
        retVal.setEventDate(Manager.getEventDateString());


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        retVal.setLayoutParams(lp);

        // Unlike the list options, these set no loading or failure placeholder, so the picture
        // view is cleared and then faded in only for network loads.
        DisplayImageOptions idlePhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .resetViewBeforeLoading(true)
                .build();

        // Passing false tells the image loader not to check the view's real size, so the image is
        // decoded before the splash is laid out.
        ImageAware imageAware = new ImageViewAware(retVal.getEventPicture(), false);
        ImageLoader.getInstance().displayImage(url, imageAware, idlePhotoOptions);
        return retVal;
    }

    public void setRightButtonTween(boolean isTween) {
        getAmdHeaderView().rightButtonTweenScale(isTween);
    }

    //endregion

    //region interface

    @Override
    public void onBackPressed() {
        boolean didGoBack = false;
        // A web view fragment gets the first chance to handle back by navigating its own history;
        // the activity handles it only when the fragment cannot.
        if (mContent instanceof AMDWebViewFragment) {
            AMDWebViewFragment fragment = (AMDWebViewFragment) mContent;
            didGoBack = fragment.tryToGoBack();
        }
        if (!didGoBack) {
            super.onBackPressed();
        }
    }

    protected void reactToOnBackPressed() {
        // When the flag is not yet set, this press only sets it; the back action runs on a later
        // press once the flag is set.
        if (!isReactToOnBackPressed()) {
            setReactToOnBackPressed(true);
        } else {
            super.reactToOnBackPressed();

            // On the feed, clears the last running component and saves the list position; the cast
            // relies on slot 0 holding an AMDBaseFeedFragment.
            if (mContent == getFragments()[0]) {
                AMDApplication.clearLastRunningComponent();
                ((AMDBaseFeedFragment) mContent).savePositionOfList();
            } else {
                // Otherwise the cached information or invite fragment is dropped, so the next
                // visit creates a fresh one, and the feed becomes the content with its header and
                // right button.
                clearFragments();
                mContent = getFragments()[0];
                setHeader(mContent);
                setRightButtonVisibility(true);
            }
        }
    }

    @Override
    protected int getLayoutIdToFind() {
        return R.id.content_frame;
    }

    protected void clearFragments() {
        // Only the information and invite slots are discarded, and only when one of them is the
        // current content; other slots keep their instances.
        if (mContent == getFragments()[INFORMATION]) {
            getFragments()[INFORMATION] = null;
        } else if (mContent == getFragments()[INVITE_OTHERS]) {
            getFragments()[INVITE_OTHERS] = null;
        }
    }


    //endregion


    //region IICameraStarter interface
    @Override
    public void tryStartCamera() {
        Log.i(TAG, "Show camera button pressed. Checking permission.");

        // Collects only the permissions not yet granted, so the request asks for exactly those.
        List<String> permissionsToAsk = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToAsk.add(Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToAsk.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToAsk.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsToAsk.size() > 0) {
            requestCameraPermissions(permissionsToAsk);
        } else {
            Log.i(TAG, "Permissions has already been granted. Displaying camera preview.");
            showCameraScreen();
        }
    }

    private void requestCameraPermissions(List<String> permissionsToAsk) {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        // The rationale snackbar is shown if any missing permission needs one; it stays until OK
        // is tapped, which then makes the same request.
        if (hasToShowRequestRationale(permissionsToAsk)) {
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            final String[] arr = permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
            Snackbar.make(getPermissionsLayout(), R.string.amd_permission_camera_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.amd_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AMDFeedActivity.this, arr, REQUEST_CAMERA);
                        }
                    })
                    .show();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            final String[] arr = permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
            ActivityCompat.requestPermissions(this, arr, REQUEST_CAMERA);
        }
    }

    private boolean hasToShowRequestRationale(List<String> permissionsToAsk) {
        for (String permission : permissionsToAsk) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return true;
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the camera request code is handled here; the camera opens only when PermissionUtil
        // accepts every grant result.
        if (requestCode == REQUEST_CAMERA) {
            Log.i(TAG, "Received response for camera permissions request.");
            // Multiple permissions were requested, so all of them need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                showCameraScreen();
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted.");
                Snackbar.make(getPermissionsLayout(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes are passed to the superclass so its own permission flows still
            // get their results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void showCameraScreen() {
        ((AMDLiveFeedFragment) getFragments()[0]).startCamera();
    }
    //endregion
}
