/*
 * Builds the sidebar menu: a user box, a header for the current event, fixed navigation buttons,
 * and custom-zone buttons inserted between the live feed and invite-others entries. Clicks go
 * through onClick to the host AMDFeedActivity, which keeps content fragments in an array: slots 0
 * to 2 hold the fixed screens and slots from 3 up hold custom zones, created on first use. Event
 * data arrives in updateData from the metadata listener registered in onAttach. onResume refreshes
 * the edit button and the title length limit from GlobalDataStore. Before settings opens, the user
 * name and type are snapshotted so onActivityResult can detect a login change.
 */
package com.allavo.ui.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.enums.UserTypeEnum;
import com.allavo.interfaces.OnMetaDataUpdate;
import com.allavo.interfaces.OnMetaDataUpdateContainer;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventItem;
import com.allavo.server.model.content.channels.AMDContentChannelRestItem;
import com.allavo.service.AMDLocalRunningService;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.AMDBaseFragment;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.allavo.ui.event.AMDBaseSidebarActivity;
import com.allavo.ui.eventedit.AMDEditEventActivity;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDOnThemeApplyCallbacks;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDWhiteLabelUtils;
import com.allavo.util.AccountUtils;
import com.allavo.util.UserImageLoadingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AMDSidebarFragment extends AMDBaseFragment implements View.OnClickListener, OnMetaDataUpdate, OnThemeApply {

    /**
     * Delay before updateData loads the event photo: 3 * 1000 = 3000 ms.
     */
    public static final int DELAY_MILLIS = 3 * 1000;
    View userBar;
    TextView userNameTv;
    ImageView sidebarFooterImage;
    ImageView profilePicture;
    RelativeLayout sidebarEventHolder;
    ImageView eventPicture;
    Button sidebarEdit;
    TextView eventName;
    TextView eventDescription;
    View eventDivider;
    Button livefeedBtn;
    Button exitEventBtn;
    Button settingsBtn;
    Button inviteOthersBtn;
    Button informationBtn;
    LinearLayout linearList;

    /**
     * Kept in a field so the listener can remove itself from the observer after its first run.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    int finalHeight;
    /**
     * Guards the one-time sizing of the event holder in case the pre-draw callback fires again
     * before removal takes effect.
     */
    boolean isHeightSet = false;
    private static final String SIDEBAR = "sidebar";

    private static final String TAG = "AMDSidebarFragment";
    protected static final float WIDTH_RATIO = 0.5f;
    /**
     * The event holder's height is this fraction of the measured event picture height, e.g. 700 px
     * * 0.2857143 = 200 px.
     */
    protected static final float HEIGHT_RATIO = 0.2857143f;

	/**
	 * Builder for the exit-event dialog; set to null on dismiss or on exit.
	 */
	private AlertDialog.Builder alertDialog;
    /**
     * Snapshots taken in startActivityForResult and compared in onActivityResult for request 457.
     */
    private String lastKnownUserName;
    private UserTypeEnum lastKnownUserType;
    private DisplayImageOptions userImageLoadingPhotoOptions;

    public static AMDSidebarFragment getInstance() {
        AMDSidebarFragment frag = new AMDSidebarFragment();
        return frag;
    }


    /**
     * Guests get a fixed label and the placeholder photo. Other users have their name and photo
     * loaded from the stored profile, and the boolean passed is true for every user type except
     * Facebook.
     */
    private void setUserBox() {
        UserTypeEnum userTypeEnum = AccountUtils.getUserType();

        if(UserTypeEnum.GUEST.equals(userTypeEnum)) {
            userNameTv.setText(R.string.amd_guest);
            profilePicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            profilePicture.setImageResource(R.drawable.ic_amd_placeholder);
        }
        else{

			String id = AccountUtils.getAMDProfileId();

			UserImageLoadingUtils.loadUserDetails(AccountUtils.getAMDUserName(), userNameTv, id,
					profilePicture , getResources().getDimensionPixelSize(R.dimen.amd_feed_photo_size) , !UserTypeEnum.FACEBOOK.equals(userTypeEnum) , userImageLoadingPhotoOptions );
        }
    }

    /**
     * Host must implement OnMetaDataUpdateContainer, or the cast throws; registration is what
     * makes updateData and applyTheme get called.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((OnMetaDataUpdateContainer)getActionBarActivity()).addOnMetaDataUpdateListener(this);
        AMDOnThemeApplyCallbacks.onAttachedToWindow(getActionBarActivity().getApplicationContext(), this);
    }

    /**
     * Unregisters before super.onDetach, while the host activity is still reachable.
     */
    @Override
    public void onDetach() {
        ((OnMetaDataUpdateContainer)getActionBarActivity()).removeOnMetaDataUpdateListener(this);
        AMDOnThemeApplyCallbacks.onDetachedFromWindow(getActionBarActivity().getApplicationContext(), this);
        super.onDetach();
    }

    /**
     * A login may change the user type or name, so the user box is rebuilt.
     */
    @Override
    public void onLogin() {
        setUserBox();
    }

    @Override
	public void onClick(View v) {
        // Every route below uses AMDFeedActivity's fragment array, so clicks from any other host
        // are ignored.
        if(getActivity() == null || !(getActivity() instanceof AMDFeedActivity)) return;
		AMDFeedActivity fca = (AMDFeedActivity)getActivity();

		Intent intent;

		switch(v.getId()){
			case R.id.amd_sidebar_livefeed:
				// Slot 0 is used as-is, with no lazy creation, unlike slots 1 and 2.
				Fragment frag = fca.getFragments()[0];
				fca.switchContent(frag);
				break;
			case R.id.amd_sidebar_information:
				frag = fca.getFragments()[1];
                // Created once and cached in the array, so later clicks reuse the same instance.
                if(frag == null) {
                    frag = new AMDInformationFragment();
                    fca.getFragments()[1] = frag;
                }
				fca.switchContent(frag);
				break;
			case R.id.amd_invite_others:
				frag = fca.getFragments()[2];
				if(frag == null) {
					frag = new AMDInviteOthersFragment();
					fca.getFragments()[2] = frag;
				}

                // Reports whether the user may edit the event, with the sidebar as the source.
                MixPanelHelper.getInstance().reportInviteOthersButtonPressed(isEditEnabled() , SIDEBAR);
				fca.switchContent(frag);
				break;
            // The settings button and the user bar both open settings with request code 457, which
            // onActivityResult checks for login changes.
            case R.id.amd_sidebar_settings:
            case R.id.amd_user_bar:
                intent = new Intent(getActivity(), AMDSettingsActivity.class);
                startActivityForResult(intent , 457);
                break;
			case R.id.amd_sidebar_exit_event:
					showExitEventDialog();
				break;
			// Every case ends in break, so placing default before the last case does not change
			// behaviour.
			default:
				break;
            // The holder only has this fragment as its listener when onResume found editing
            // allowed.
            case R.id.amd_sidebarEventHolder:
                startEditActivity();
                break;
		}
	}

    /**
     * Reads the permissions stored for the current event id and asks Manager whether they allow
     * editing.
     */
    boolean isEditEnabled(){
        return Manager.isAllowEdit(GlobalDataStore.getInstance().getEventPermissions(getEventId()));
    }

    /**
     * Launched through the host activity, so this fragment's startActivityForResult override does
     * not run: no service state change and no user snapshot.
     */
    private void startEditActivity() {
        Intent intent = new Intent(getActivity() , AMDEditEventActivity.class);
        MixPanelHelper.getInstance().reportEditEventScreenOpened(SIDEBAR);
        getActionBarActivity().startActivityForResult(intent , 4567);
    }

	/**
	 * The builder is kept in a field and cleared once the dialog is gone.
	 */
	private void showExitEventDialog() {
		alertDialog=new AlertDialog.Builder(getActivity());
        AlertDialog dlg = alertDialog.create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });
        alertDialog.setTitle(R.string.amd_exit_event);
		alertDialog.setMessage(R.string.amd_exit_event_content);
		// Cancel only closes the dialog; the user stays in the event.
		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		// Confirming leaves the event through exitEvent.
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitEvent();
            }
        });

		alertDialog.show();
	}

    /**
     * Opens the entrance screen with the exit_event flag set, then finishes the host activity. The
     * start goes through this class's startActivity override, so the service state is set first.
     */
    private void exitEvent(){
        Intent intent = new Intent(getActivity(), AMDEntranceActivity.class);
        intent.putExtra("exit_event", true);
        startActivity(intent);
        getActionBarActivity().finish();

        alertDialog = null;
    }

    /**
     * Every plain start from this fragment sets the service state to 2 before launching.
     */
    @Override
    public void startActivity(Intent intent) {
        AMDLocalRunningService.setServiceState(2);
        super.startActivity(intent);
    }


    /**
     * Snapshots the user name and type before launching so the result handler can tell whether the
     * account changed. The pending transition is applied after the start call.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        AMDLocalRunningService.setServiceState(2);
        lastKnownUserName = AccountUtils.getAMDUserName();
        lastKnownUserType = AccountUtils.getUserType();
        super.startActivityForResult(intent, requestCode);
        Manager.setPendingTransition(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 4567:
                    AMDLogger.LogDebug(Log.INFO, TAG, "onActivityResult");
                    break;
                case 457:
                    // A changed name or a changed type refreshes the user box. Only the type
                    // snapshot is cleared here; the name snapshot is overwritten on the next
                    // launch.
                    if((lastKnownUserName!=null && !lastKnownUserName.equals(AccountUtils.getAMDUserName())) ||
                            (lastKnownUserType!=null && !lastKnownUserType.equals(AccountUtils.getUserType()))){
                        setUserBox();
                        lastKnownUserType = null;
                    }
            }
        }
        else{
            // On a non-OK result, a changed user type is reported to the host as a finished login,
            // and then the event is either exited or the right button is restored.
            switch(requestCode) {
                case 457:
                    if(lastKnownUserType!=null && !lastKnownUserType.equals(AccountUtils.getUserType())){
                        ((AMDBaseActivity)getActionBarActivity()).onLoginProcessFinished(true);
                        lastKnownUserType = null;
                    }
                    // data can be null on a cancelled result; the extra defaults to false.
                    if(data != null && data.getBooleanExtra("throw_out_of_event" , false)){
                        exitEvent();
                    }
                    else {
						// This branch casts to AMDBaseSidebarActivity rather than AMDFeedActivity.
						AMDBaseSidebarActivity fca = (AMDBaseSidebarActivity) getActivity();
						fca.setRightButtonVisibility(true);
                    }

            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built once per view creation and reused by setUserBox for the profile photo, with the
        // placeholder shown while loading.
        userImageLoadingPhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .showImageOnLoading(R.drawable.ic_amd_placeholder)
                .resetViewBeforeLoading(true).build();
		View root = inflater.inflate(R.layout.amd_fragment_sidebar, null);
        linearList = (LinearLayout)root.findViewById(R.id.amd_sidebar_scroll_linear_layout);

        eventPicture = (ImageView)linearList.findViewById(R.id.amd_eventPhoto);

        userNameTv = (TextView)linearList.findViewById(R.id.amd_sidebar_user_name);
        profilePicture = (ImageView)linearList.findViewById(R.id.amd_user_image);

		sidebarEventHolder = (RelativeLayout)linearList.findViewById(R.id.amd_sidebarEventHolder);
        sidebarEdit = (Button)sidebarEventHolder.findViewById(R.id.amd_sidebar_edit);
		eventName = (TextView)sidebarEventHolder.findViewById(R.id.amd_sidebarEventName);
		eventDescription = (TextView)sidebarEventHolder.findViewById(R.id.amd_sidebarEventDetails);
		eventDivider = sidebarEventHolder.findViewById(R.id.amd_eventDivider);

		livefeedBtn = (Button)linearList.findViewById(R.id.amd_sidebar_livefeed);
		exitEventBtn = (Button)linearList.findViewById(R.id.amd_sidebar_exit_event);
        settingsBtn = (Button)linearList.findViewById(R.id.amd_sidebar_settings);
		inviteOthersBtn = (Button)linearList.findViewById(R.id.amd_invite_others);
		informationBtn = (Button)linearList.findViewById(R.id.amd_sidebar_information);

        sidebarFooterImage = (ImageView)root.findViewById(R.id.amd_sidebar_footer);
        userBar = root.findViewById(R.id.amd_user_bar);


		// The event holder gets no listener here; onResume attaches or clears it based on edit
		// permission.
		livefeedBtn.setOnClickListener(this);
		exitEventBtn.setOnClickListener(this);
		informationBtn.setOnClickListener(this);
		inviteOthersBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        userBar.setOnClickListener(this);


		ViewTreeObserver vto = eventPicture.getViewTreeObserver();
		// One-shot pre-draw listener: on the first pass after layout, it reads the picture's
		// measured height and sets the holder to HEIGHT_RATIO of it. It then removes itself;
		// returning true lets that frame draw.
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!isHeightSet) {
					finalHeight = eventPicture.getMeasuredHeight();
					sidebarEventHolder.getLayoutParams().height = (int)(finalHeight*HEIGHT_RATIO);
					// The observer is fetched again rather than reusing vto, because the earlier
					// observer may no longer be the live one.
					ViewTreeObserver obs = eventPicture.getViewTreeObserver();
					obs.removeOnPreDrawListener(preDrawListener);
					isHeightSet = true;
				}
				return true;
			}
		};
        vto.addOnPreDrawListener(preDrawListener);
        // Runs after all views are bound, because setUserBox writes into userNameTv and
        // profilePicture.
        setUserBox();

		return root;
	}

	/**
	 * With an event id present, editors get the edit button, a clickable holder and the host title
	 * limit; others get the guest limit and no holder click.
	 */
	@Override
	public void onResume() {
		super.onResume();

		int visibility = sidebarEdit.getVisibility();
        InputFilter[] filter;

        // Without an event id, the edit button, holder listener and title are left as they were.
        if(getEventId() != null){
            if (isEditEnabled() ) {
                if(visibility == View.GONE) {
                    sidebarEdit.setVisibility(View.VISIBLE);
                }
                filter = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.amd_sidebar_host_max_text_length));
                sidebarEventHolder.setOnClickListener(this);
            } else {
                if(visibility == View.VISIBLE) {
                    sidebarEdit.setVisibility(View.GONE);
                }
                sidebarEventHolder.setOnClickListener(null);
                filter = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.amd_sidebar_guest_max_text_length));
            }

            // The filter is applied before setText so the new title is cut to the limit. If the
            // title is unchanged, the previous filter stays.
            if(!eventName.getText().toString().equals(GlobalDataStore.getInstance().getEventTitle())) {
                //setting the edit size
                eventName.setFilters(filter);
                eventName.setText(GlobalDataStore.getInstance().getEventTitle());
            }
        }

        AMDLogger.LogDebug(Log.INFO, TAG, "onResume");
    }

	@Override
	public void updateData(final AMDEventItem event) {
		eventName.setText(event.title);
        String description = event.description;
        // An empty or null description collapses the header so the name sits centred alone.
        if(description == null || description.length() == 0) {
            hideEventDescription();
        }
        else {
            eventDescription.setText(description);
            showEventDescription();
        }

        // The Handler binds to the calling thread's Looper, so updateData must run on a thread
        // that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses fresh display options without a loading placeholder, unlike the user photo.
                ImageLoader.getInstance().displayImage(
                        event.getEventPhoto(),
                        eventPicture,
                        Manager.getDisplayOptions()
                                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                                .resetViewBeforeLoading(true).build());
            }
        }, DELAY_MILLIS);

        // Null permissions count as no edit rights, so the button is hidden.
        boolean isAllowEdit = false;
        if(event.permissions != null) {
            isAllowEdit = Manager.isAllowEdit(event.permissions);
        }
        if(isAllowEdit) {
            sidebarEdit.setVisibility(View.VISIBLE);
        } else {
            sidebarEdit.setVisibility(View.GONE);
        }

        // An empty or missing channel list leaves any custom-zone buttons from an earlier call in
        // place.
        if(event.getContentChannels() != null && event.getContentChannels().length > 0) {
            setContentChannels(event.getContentChannels());
        }

        setBottomImage();
    }

    /**
     * Custom zones live between the live feed and invite-others children as divider/button pairs.
     * With no zones, the two are 2 apart. Earlier zones are removed, their fragment slots cleared,
     * and the new pairs inserted in item order.
     */
    void setContentChannels(AMDContentChannelRestItem[] items) {
        int positionOfItem = getChildPosition(linearList, R.id.amd_sidebar_livefeed);
        int positionOfNextItem = getChildPosition(linearList, R.id.amd_invite_others);
        int margin =  positionOfNextItem - positionOfItem;

        // Example: the live feed is at p, and two zones were added before, so invite-others sits
        // at p + 6. margin is 6, views p+1 to p+4 are removed, and slots 3, 4 and 5 are set to
        // null.
        if(margin > 2) {
            linearList.removeViews(positionOfItem + 1, margin - 2);
            for(int i = 0; i < margin /2; i++) {
                AMDFeedActivity fca = (AMDFeedActivity)getActivity();
                int newCustomZoneNumber = i + 3;
                fca.getFragments()[newCustomZoneNumber] = null;
            }
        }

        int counter = 0;
        for(final AMDContentChannelRestItem item : items) {
            // Custom zones use fragment slots from 3 up, in channel order.
            final int newCustomZoneNumber = counter + 3;

            View customZoneDivider = LayoutInflater.from(getActionBarActivity())
                    .inflate(R.layout.amd_layout_sidebar_divider, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getActionBarActivity().getResources().getDimensionPixelSize(R.dimen.amd_one_dp));
            customZoneDivider.setLayoutParams(param);

            final AMDButtonView customZone = (AMDButtonView) LayoutInflater.from(getActionBarActivity())
                    .inflate(R.layout.amd_layout_sidebar_custom_zone_button, null);
            customZone.setTextNoChange(item.getLabel());
            customZone.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // The switch runs 200 ms after the click; the
                                                          // fragment is built from the channel item on first
                                                          // use and cached in its slot.
                                                          customZone.postDelayed(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  AMDFeedActivity fca = (AMDFeedActivity) getActivity();
                                                                  Fragment frag = fca.getFragments()[newCustomZoneNumber];
                                                                  if (frag == null) {
                                                                      frag = AMDWebViewFragment.getInstance(item);
                                                                      fca.getFragments()[newCustomZoneNumber] = frag;
                                                                  }
                                                                  fca.switchContent(frag);
                                                              }
                                                          }, 200);
                                                      }
                                                  }
            );

            // Zone k goes in at p + 2k + 1 (divider) and p + 2k + 2 (button), e.g. the first at
            // p+1 and p+2, so the zones follow the live feed in item order.
            linearList.addView(customZoneDivider, (counter + 1) * 2 - 1 + positionOfItem );
            linearList.addView(customZone, (counter + 1) * 2 + positionOfItem );
            counter++;
        }
    }

    /**
     * Returns the index of the first direct child with the given id, or -1 if none matches; nested
     * views are not searched.
     */
    public static int getChildPosition(ViewGroup viewGroup, int resId) {
        int position = -1;
        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if(view.getId() == resId){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Places the event name above the divider and shows the divider and description.
     */
    private void showEventDescription() {
        eventDivider.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.amd_sidebarEventDivider);
        eventName.setLayoutParams(params);
        eventDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Centres the event name in the holder and clears and hides the description and divider.
     */
    private void hideEventDescription() {
        eventDivider.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        eventName.setLayoutParams(params);
        eventDescription.setText("");
        eventDescription.setVisibility(View.GONE);
    }

    /**
     * A theme change only needs the footer image refreshed.
     */
    @Override
    public void applyTheme() {
        setBottomImage();
    }

    private void setBottomImage() {
        AMDWhiteLabelUtils.setSettingsBottomImage(sidebarFooterImage);
    }
}
