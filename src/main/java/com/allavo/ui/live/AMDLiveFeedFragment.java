/*
 * Provides the live-feed screen on top of AMDBaseFeedFragment: it wires the camera, status and
 * announcement buttons in two bars, reacts to their results, and restores the scroll position.
 * onCreate reads a saved list position from the state bundle, where missing keys give -1, and
 * clears the position stored by AMDOnBackPressedListPositionSaver. goToLastKnownPosition then
 * applies the saved position once before deferring to the base class. Status-upload results and
 * broadcasts, along with camera results, drive the updates indicator from getUpdatesView.
 * handleNumberOfItems switches between the empty-feed layout, with its camera-button tween, and
 * the normal feed.
 */
package com.allavo.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allavo.Constants;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.interfaces.IICameraStarter;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.provider.AMDContract;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.ui.almalence.AMDNewCameraActivity;
import com.allavo.ui.event.AMDStatusActivity;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDPullToRefreshLayoutView;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class AMDLiveFeedFragment extends AMDBaseFeedFragment {
    /**
     * These are request codes for startActivityForResult; onActivityResult acts on UPLOAD_STATUS
     * and UPLOAD_PHOTO, while SEND_BROADCAST results only reach the superclass.
     */
    private final static int UPLOAD_STATUS = 977;
    private final static int UPLOAD_PHOTO = 978;
    private final static int SEND_BROADCAST = 129;
    /**
     * This is the scroll position to restore once, where -1 means none. Without saved state both
     * fields start at 0, which goToLastKnownPosition treats as item 0 at offset 0.
     */
    private int listPosition;
    private int yOfPosition;

    public static AMDLiveFeedFragment getInstance() {
        AMDLiveFeedFragment amdLiveFeedFragment = new AMDLiveFeedFragment();
        return amdLiveFeedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys missing from the bundle come back as -1; for example, a bundle without them
            // gives listPosition -1, so goToLastKnownPosition falls through to the base class.
            int[] onSavedInstanceListPositions = new AMDOnSavedInstanceListPositionSaver(savedInstanceState).getStoredPositions();
            listPosition = onSavedInstanceListPositions[0];
            yOfPosition =  onSavedInstanceListPositions[1];
        }
        // Each creation resets the back-press position store to -1/-1.
        AMDOnBackPressedListPositionSaver.clearPositions();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Context ctx = getActionBarActivity().getApplicationContext();
        switch (v.getId()) {
            case R.id.amd_feedCameraButton:
            case R.id.amd_feedAnnouncerCameraButton:
                // The camera is started 200 ms later through a runnable posted on the button,
                // while the button's tween is switched off at once.
                mCamera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraButtonClicked();
                    }
                }, 200);
                mCamera.tweenScale(false);
                // This records the event id under "event_camera_clicked" only when it differs from
                // the stored one; showEmptyView compares against this key, so after one click the
                // camera tween is not started again for this event.
                String val = Manager.getInstance().getString("event_camera_clicked", "");
                String eid = getEventId();
                if (!val.equals(eid)) {
                    Manager.getInstance().putString("event_camera_clicked", eid);
                }
                break;
            case R.id.amd_feedStatusButton:
            case R.id.amd_feedAnnouncerStatusButton:
                statusButtonClicked(ctx);
                break;
            case R.id.amd_feedAnnouncerAnnouncementButton:
                announcementButtonClicked(ctx);
                break;
        }
    }

    @Override
    protected void getEarlierUpdates() {
        AMDNetworkEventOperationsService
                .startActionGetEarlierUpdates(getActionBarActivity().getApplicationContext(), getEventId(), null);
    }

    @Override
    protected void goToLastKnownPosition(int newPos) {
        // The restore is one-shot: after the saved position is applied, both fields drop to -1 so
        // later calls use the base behaviour with newPos.
        if (listPosition >= 0) {
            getListView().setSelectionFromTop(listPosition, yOfPosition);
            listPosition = -1;
            yOfPosition = -1;
        } else {
            super.goToLastKnownPosition(newPos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A started status upload shows the progress state, and a photo
        // result posts the base class's getUpdates runnable on the updates view after 6000 ms.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPLOAD_STATUS:
                    onUploadStatusStarted();
                    break;
                case UPLOAD_PHOTO:
                    getUpdatesView().postDelayed(getUpdates, 6000);
                    break;
            }
        }
    }

    @Override
    protected Uri getFeedUri(String eventID, String categID) {
        return AMDContract.LiveFeed.buildEventFeedUri(eventID, categID);
    }

    @Override
    protected Uri getFeedObserverUri(String eventID, String categID) {
        return AMDContract.LiveFeed.buildEventFeedObserverUri(eventID, categID);
    }

    @Override
    protected void onUpdatesArrived(int numberOfUpdates) {
        // The layout is looked up on the activity rather than in this fragment's root, and the
        // refresh indicator is stopped whatever the update count is.
        PullToRefreshLayout ptrLayout = (PullToRefreshLayout) getActionBarActivity().findViewById(R.id.ptr_layout);
        ptrLayout.setRefreshComplete();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        // Only a failed STATUS create-item result is acted on, and it reverses
        // onUploadStatusStarted: with pending new updates the count is shown, otherwise the
        // updates view is hidden again.
        if (intent.getAction().equals("com.allavo.action.NETWORK_CREATE_ITEM_ACTION")) {
            AMDEntityTypeEnum entityTypeEnum = (AMDEntityTypeEnum) intent.getSerializableExtra("com.appmydaydata.ENTITY_TYPE");
            boolean result = intent.getBooleanExtra("is_action_result_success", false);
            switch (entityTypeEnum) {
                case STATUS:
                    // status upload failed
                    if (!result) {
                        int updatesNumber = AMDEventLogManager.getInstance().getNumberOfUpdates(AMDEventLogManager.NEW_UPDATES);
                        if (updatesNumber > 0) {
                            updateNumberOfNewUpdates();
                        } else {
                            getUpdatesView().setVisibility(View.GONE);
                            getUpdatesView().setLayoutWrapperVisibility(View.GONE);
                            getUpdatesView().setProgressBarVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    private void statusButtonClicked(Context ctx) {
        MixPanelHelper.getInstance().reportStatusButtonPressed();
        Intent intent = new Intent(ctx, AMDStatusActivity.class);
        // Starting this from the fragment routes the result back to this onActivityResult under
        // UPLOAD_STATUS.
        startActivityForResult(intent, UPLOAD_STATUS);
    }

    private void announcementButtonClicked(Context ctx) {
        Intent i = new Intent(ctx, AMDStatusActivity.class);
        // The same status screen is opened, with the is_announcement flag set to true.
        i.putExtra("is_announcement", true);
        startActivityForResult(i, SEND_BROADCAST);
    }

    private void cameraButtonClicked() {
        MixPanelHelper.getInstance().reportCameraButtonPressed();
        ((IICameraStarter) getActionBarActivity()).tryStartCamera();
    }

    protected void startCamera() {
        // The press time is stored in a static field on the camera activity before launch. The
        // output file URI comes from Constants.generatePhotoFile, and the capture action is sent
        // both as the intent action and as the "behaviour" extra.
        AMDNewCameraActivity.CAMERA_BUTTON_PRESSED_TIME = System.currentTimeMillis();
        Intent intent = new Intent(getContext(), AMDNewCameraActivity.class);
        intent.setAction("amd.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.generatePhotoFile()));
        intent.putExtra("behaviour", "amd.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, UPLOAD_PHOTO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The superclass must inflate first, because mNormalBar and mAnnouncementBar are read from
        // it below.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Only mCamera is kept as a field, since later tween calls use it; the other buttons just
        // need a click listener.
        mCamera = (AMDButtonView) mNormalBar.findViewById(R.id.amd_feedCameraButton);
        Button mStatus = (Button) mNormalBar.findViewById(R.id.amd_feedStatusButton);

        AMDButtonView mAnnouncementCamera = (AMDButtonView) mAnnouncementBar.findViewById(R.id.amd_feedAnnouncerCameraButton);
        Button mAnnouncementStatus = (Button) mAnnouncementBar.findViewById(R.id.amd_feedAnnouncerStatusButton);
        Button mAnnouncementBtn = (Button) mAnnouncementBar.findViewById(R.id.amd_feedAnnouncerAnnouncementButton);

        mEmptyUserLayout = root.findViewById(R.id.amd_takeTheFirstPhoto);

        mCamera.setOnClickListener(this);
        mAnnouncementCamera.setOnClickListener(this);
        mStatus.setOnClickListener(this);
        mAnnouncementStatus.setOnClickListener(this);
        mAnnouncementBtn.setOnClickListener(this);

        // Null listeners make both bars clickable, so taps on their empty space stop there.
        mNormalBar.setOnClickListener(null);
        mAnnouncementBar.setOnClickListener(null);

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amd_fragment_live_feed;
    }

    @Override
    protected boolean isHideBottomViews() {
        return false;
    }

    @Override
    protected void setPullToRefresh(View rootView) {
        AMDPullToRefreshLayoutView ptrLayout = (AMDPullToRefreshLayoutView) rootView.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh.from(getActionBarActivity());

        // A refresh fires when the finger is lifted after pulling a third of the scroll distance;
        // every child can start the pull, and this fragment receives the callbacks.
        Options.Builder b = Options.create();
        b.refreshOnUp(true);
        b.scrollDistance(1F / 3F);
        setupWizard.allChildrenArePullable().listener(this).options(b.build()).setup(ptrLayout);
        ptrLayout.applyTheme();
    }

    private void showEmptyView() {
        showEventGuestEmptyFeed();
        String val = Manager.getInstance().getString("event_camera_clicked", "");
        // The camera tween runs only until the camera has been clicked for this event, as recorded
        // under "event_camera_clicked".
        if (!val.equals(getEventId())) {
            mCamera.tweenScale(true);
        }
    }

    protected void onUploadStatusStarted() {
        getUpdatesView().setVisibility(View.VISIBLE);
        getUpdatesView().setLayoutWrapperVisibility(View.GONE);
        getUpdatesView().setProgressBarVisibility(View.VISIBLE);
    }

    private void showEventGuestEmptyFeed() {
        mEmptyUserLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        // For users allowed to edit, the host's right-button tween starts until
        // "event_invite_clicked" matches this event, so the host must be an AMDFeedActivity. Both
        // branches hide the empty layout.
        if (Manager.isAllowEdit(GlobalDataStore.getInstance().getEventPermissions(getEventId()))) {
            String val = Manager.getInstance().getString("event_invite_clicked", "");
            if (!val.equals(getEventId())) {
                ((AMDFeedActivity) getActionBarActivity()).setRightButtonTween(true);
            }
            if (mEmptyUserLayout.getVisibility() == View.VISIBLE) {
                mEmptyUserLayout.setVisibility(View.GONE);
            }
        } else {
            if (mEmptyUserLayout.getVisibility() == View.VISIBLE) {
                mEmptyUserLayout.setVisibility(View.GONE);
            }
        }
        // With items in the feed, the camera tween is always switched off.
        mCamera.tweenScale(false);
    }

    @Override
    protected void handleNumberOfItems(int numberOfItems) {
        // Zero items show the empty view; any positive count hides it.
        if (numberOfItems == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    protected void updateNumberOfNewUpdates() {
        int numberOfUpdates = AMDEventLogManager.getInstance().getNumberOfUpdates(AMDEventLogManager.NEW_UPDATES);
        // Only a positive count changes the indicator; at zero it is left as it is.
        if (numberOfUpdates > 0) {
            getUpdatesView().setProgressBarVisibility(View.GONE);
            getUpdatesView().setLayoutWrapperVisibility(View.VISIBLE);
            getUpdatesView().raiseNumberOfUpdates(numberOfUpdates);
        }
    }

    @Override
    protected String getEarliestLogEntity() {
        // This uses the same event id and null second argument as getEarlierUpdates.
        return AMDBaseEventLogDataHandler.getEarliestEventLogEntity(getEventId(), null);
    }
}
