/*
 * Runs a login dialog whose pages sit in a ViewPager that grows as needed. Through background
 * network services it handles native sign-in, registration, password reset, nickname entry,
 * Facebook sign-in and logout. Child pages report user actions through processUserInteraction,
 * which validates the input, queues a network operation and switches pages with changePage.
 * Results come back as local broadcasts to LoginBroadcastReceiver, which starts the next step
 * (refresh user details, opt into the event, log in after registering). The chain ends in
 * handleLoginSuccessfullyFinished or onLogoutFinished, which notify the host activity and dismiss
 * the dialog. The receiver is registered in onResume and removed in onPause, so results that
 * arrive while paused are not handled here.
 */
package com.allavo.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.authenticate.User;
import com.allavo.base.AndroidMethods;
import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.enums.UserTypeEnum;
import com.allavo.interfaces.IICamouflageProducer;
import com.allavo.interfaces.OnFinishLoginAttempt;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.pending.AMDPendingFacebookUserItem;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.service.AMDEventOptInService;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.service.AMDNetworkOAuthOperationsService;
import com.allavo.service.AMDNetworkService;
import com.allavo.service.AMDNetworkUserOperationsService;
import com.allavo.ui.AMDCamouflageProducer;
import com.allavo.ui.dialog.AMDLoadingDialogFragment;
import com.allavo.ui.dialog.AMDNewBaseDialogFragment;
import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Arrays;

public class AMDLoginDialogFragment extends AMDNewBaseDialogFragment implements ViewPager.OnPageChangeListener,
		AMDAbstractLoginFragment.ActionProcessor, OnFinishLoginAttempt {

	private static final String			TAG										= AMDLogger.makeLogTag(AMDLoginDialogFragment.class);

	/**
	 * Tag that the dismissal code looks up; on success or logout the dialog is dismissed only when
	 * a fragment under this tag is found.
	 */
	public static final String			LOGIN									= "Login";
	/**
	 * Tag of the logout loading dialog, so onLogoutFinished can find it again and dismiss it.
	 */
	protected static final String		DISMISS									= "dismiss";

	/**
	 * Argument keys read in onCreate; the SOURCE value also picks the mode, with CREATE and
	 * USER_LOGOUT recognised there.
	 */
	public static final String			IS_HIDE_NICKNAME						= "isHideNickName";
	public static final String			SOURCE									= "source";

	public static final String			DESC									= "desc";

	/**
	 * Action names that child pages pass to processUserInteraction, each selecting one branch of
	 * its switch.
	 */
	public static final String			APPLY_NICKNAME							= "apply_nickname";
	public static final String			NICKNAME								= "nickname";
	public static final String			FACEBOOK								= "facebook";
	public static final String			NATIVE									= "native";
	public static final String			HAVE_AN_ACCOUNT							= "have_an_account";
	public static final String			NO_PASS									= "no_pass";

	/**
	 * More action names for processUserInteraction; EMAIL is also the ContentValues key for the
	 * address, and USER_LOGOUT and CREATE double as SOURCE values.
	 */
	public static final String			USER_REGISTER							= "user_register";
	public static final String			USER_LOGIN								= "user_login";
	public static final String			USER_RETRIEVE_PASS						= "user_retrieve_pass";
	public static final String			EMAIL									= "email";
	public static final String			USER_LOGOUT								= "user_logout";
	public static final String			CREATE									= "create";

	public static final String			IS_FIRST_FACEBOOK						= "IS_FIRST_FACEBOOK";

	/**
	 * Static and reset in every onCreate, so it holds the creation time of the most recently
	 * created instance; every elapsed-time report measures from it.
	 */
	public static long					OPEN_TIME;

	private ViewPager					mPager;
	private boolean						isHideNickname							= false;

	/**
	 * True when opened with source CREATE; handed to the first page through the adapter.
	 */
	private boolean						isCreate								= false;

	private OnDialogClosed				mCallback;
	private IIThrowUserOutOfEvent		mThrowOutOfEventListener;

	/**
	 * One-shot value from changePage that onPageSelected hands to the next page's showKeyboard and
	 * then clears.
	 */
	private String						param;

	private ArrayPagerAdapter<Fragment>	mAdapter								= null;
	/**
	 * Set once the nickname page has been inserted at the front; changePage adds one to the next
	 * page number while it is false, so page numbers stay aligned with the adapter count.
	 */
	private boolean						isNickNamePageExists					= false;

	IICamouflageProducer				camouflageProducer;

	/**
	 * Registration details kept from userRegister until the register result arrives; they are then
	 * reused to log in and cleared.
	 */
	AMDPendingUserItem					tempUserItem;
	/**
	 * Tracks whether loginReceiver is registered, so onResume never registers it twice and onPause
	 * never unregisters it when it is absent.
	 */
	private boolean						isRegisteredLoginBR;

	/**
	 * Set by logout so that a later onResume does not start a second logout.
	 */
	private boolean						isLogOutInitiated;
	private boolean						isLogout;

	private boolean						isSuccess;
	/**
	 * Progress dialog shown while logging out and dismissed in onLogoutFinished.
	 */
	private AMDLoadingDialogFragment	loadingFragment;

	/**
	 * Created once in onCreate and reused on every resume.
	 */
	BroadcastReceiver					loginReceiver;

	/**
	 * Packs the nickname flag and the source into arguments, which onCreate reads; a null source
	 * is only logged and leaves both the create and logout modes off.
	 */
	public static AMDLoginDialogFragment newInstance(final boolean isHideNicknameP, final String sourceP) {
		final AMDLoginDialogFragment frag = new AMDLoginDialogFragment();
		final Bundle args = new Bundle();
		args.putBoolean(IS_HIDE_NICKNAME, isHideNicknameP);
		args.putString(SOURCE, sourceP);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Whole seconds since OPEN_TIME, truncated; for example, 5,300 ms elapsed gives 5.
	 */
	public static int getTimeSinceOpened() {
		final long closeTime = System.currentTimeMillis();

		final int timeSinceOpenedInSeconds = (int) (closeTime - OPEN_TIME) / 1000;
		return timeSinceOpenedInSeconds;
	}

	public boolean isLogOutInitiated() {
		return isLogOutInitiated;
	}

	public void setLogOutInitiated(final boolean isLogOutInitiatedP) {
		this.isLogOutInitiated = isLogOutInitiatedP;
	}

	public boolean isHideNickname() {
		return isHideNickname;
	}

	public void setHideNickname(final boolean isHideNicknameP) {
		this.isHideNickname = isHideNicknameP;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(final boolean isCreateP) {
		this.isCreate = isCreateP;
	}

	public boolean isNickNamePageExists() {
		return isNickNamePageExists;
	}

	public void setNickNamePageExists(final boolean isNickNamePageExistsP) {
		this.isNickNamePageExists = isNickNamePageExistsP;
	}

	public boolean isRegisteredLoginBroadcastReceiver() {
		return isRegisteredLoginBR;
	}

	public void setRegisteredLoginBroadcastReceivers(final boolean isRegisteredLoginBRIn) {
		this.isRegisteredLoginBR = isRegisteredLoginBRIn;
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(final boolean isLogoutIn) {
		this.isLogout = isLogoutIn;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(final boolean isSuccessIn) {
		this.isSuccess = isSuccessIn;
	}
	
	private ProfileTracker profileTracker;

	/**
	 * Attaches the adapter built in onCreate and listens for page changes. With only the single
	 * starting page, ViewPager clamps the request for index 1 to the last index, 0, which holds
	 * the first login page.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.amd_fragment_login_dialog_view_pager, null);

		this.mPager = (ViewPager) v.findViewById(R.id.pager);

		this.mPager.setAdapter(this.mAdapter);
		this.mPager.addOnPageChangeListener(this);
		this.mPager.setCurrentItem(1, true);

		ArrayList<String> fbScope = new ArrayList<>();
		fbScope.addAll(Arrays.asList("email"));
		return v;
	}

	/**
	 * On the first resume of a dialog opened for logout, starts the logout; isLogOutInitiated
	 * keeps later resumes from repeating it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		boolean isReactToLogout = false;
		if (isLogout() && !isLogOutInitiated()) {
			logout();
			isReactToLogout = true;
		}

		if (!isRegisteredLoginBroadcastReceiver()) {
			final Activity act = getActionBarActivity();

			final IntentFilter filter = new IntentFilter();
			filter.addAction("com.allavo.action.OPTIN_RESULT");
			filter.addAction("com.allavo.action.USER_OAUTH_RESULT");
			filter.addAction("com.allavo.user_operation_result");
			// The EVENT action is added only on the resume that started the logout, because its
			// handler ends a logout; a later re-registration leaves it out.
			if (isReactToLogout) {
				filter.addAction("com.allavo.action.EVENT");
			}

			// LocalBroadcastManager.getInstance works on the application context, so registering
			// through the activity here and unregistering through the application context both
			// reach the same manager.
			LocalBroadcastManager.getInstance(act).registerReceiver(loginReceiver, filter);
			setRegisteredLoginBroadcastReceivers(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops handling results while paused; onResume registers again because
		// unregisterReceivers clears the flag.
		unregisterReceivers();
	}

	/**
	 * Arguments must be read before buildAdapter runs, because MyPagerAdapter copies
	 * isHideNickname and isCreate when it is built; in the other order the pages would get default
	 * flags.
	 */
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			setHideNickname(getArguments().getBoolean(IS_HIDE_NICKNAME));
			final String source = getArguments().getString(SOURCE);
			if (source != null) {
				MixPanelHelper.getInstance().reportFirstTimeDialogOpened(source, isHideNickname);
				if (source.equals(CREATE)) {
					setCreate(true);
				} else if (source.equals(USER_LOGOUT)) {
					setLogout(true);
				}
			} else {
				AMDLogger.LogDebug(Log.DEBUG, getTag(), "source is missing");
			}
		}
		
		if (loginReceiver == null) {
			loginReceiver = new LoginBroadcastReceiver();
		}
		// Must exist before any Facebook login starts, since onActivityResult forwards results to
		// it.
		callbackManager = CallbackManager.Factory.create();
		mAdapter = buildAdapter();
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);

		OPEN_TIME = System.currentTimeMillis();
	}

	/**
	 * Sizes the window to 90% of the screen width and 90% of the height left after the status bar,
	 * dims what is behind it, and intercepts Back for page navigation. For example, 1080×1920 with
	 * a 72-pixel status bar gives 972×1663.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Window dialogWindow = dialog.getWindow();
		// This first size is replaced further down, once the height has been computed.
		dialogWindow.setLayout((int) (ThemeMngr.SCREEN_WIDTH * .9), LayoutParams.MATCH_PARENT);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog handle Back itself and close; returning true
                // consumes it after the page has changed.
                boolean retVal = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // On the first login page (index 0, or index 1 once the nickname page is in
                    // front), Back only reports how long the dialog was open and lets it close.
                    if ((mPager.getCurrentItem() < 2) && (mAdapter.getCurrentFragment() instanceof AMDLoginFirstFragment)) {
                        // exit dialog
                        final long now = System.currentTimeMillis();

                        final int timeSinceOpenedInSeconds = (int) (now - OPEN_TIME) / 1000;
                        MixPanelHelper.getInstance().reportFirstTimeDialogClosed(timeSinceOpenedInSeconds, isHideNickname);
                    } else {
                        // change page
                        final String source = getCurrentFragment().getFragmentName();
                        MixPanelHelper.getInstance().reportLoginBackButtonPressed(source, isHideNickname);

                        // The nickname page sits to the left of the first page, so Back from it
                        // moves forward to return there; from any other page it moves one page
                        // back.
                        boolean isGoFw = false;
                        if ((mPager.getCurrentItem() == 0) && (mAdapter.getCurrentFragment() instanceof AMDLoginNicknameFragment)) {
                            isGoFw = true;
                        }

                        changePage(isGoFw, null);
                        retVal = true;
                    }
                }
                return retVal;
            }
        });

		final int height = (int) ((ThemeMngr.SCREEN_HEIGHT - AndroidMethods.getStatusBarHeight(AMDApplication.mApplicationContext.getApplicationContext())) * .9);
		final int width = (int) (ThemeMngr.SCREEN_WIDTH * .9);
		dialogWindow.setLayout(width, height);
		dialogWindow.getAttributes().dimAmount = 0.7f;
		dialogWindow.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	/**
	 * Passes param to the newly shown page's showKeyboard and clears it, so a value given to
	 * changePage reaches exactly one page; the first page is skipped and leaves param untouched. A
	 * null current fragment throws.
	 */
	@Override
	public void onPageSelected(final int nextPageNumber) {
		final Fragment nextFrag = this.mAdapter.getCurrentFragment();
		if (nextFrag == null) {
			throw new IllegalArgumentException("null fragment when nexPageNumber is " + nextPageNumber);
		} else {
			if (!(nextFrag instanceof AMDLoginFirstFragment)) {
				final AMDAbstractLoginFragment frag = (AMDAbstractLoginFragment) nextFrag;
				frag.showKeyboard(param);
				param = null;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	/**
	 * The host activity must implement OnDialogClosed, or the cast throws; IIThrowUserOutOfEvent
	 * is optional here and stays null when the activity does not implement it.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		this.mCallback = (OnDialogClosed) activity;

		if (activity instanceof IIThrowUserOutOfEvent) {
			this.mThrowOutOfEventListener = (IIThrowUserOutOfEvent) activity;
		}
	}

	/** Build a pager adapter that starts with the first login page. */
	private ArrayPagerAdapter<Fragment> buildAdapter() {
		// Each descriptor's tag is "desc" plus the page number, and its title is the number
		// itself, which createFragment parses to choose the page. Only page 1, the first login
		// page, exists at the start.
		final ArrayList<PageDescriptor> pages = new ArrayList<>();
		pages.add(new SimplePageDescriptor(DESC + 1, String.valueOf(1)));

		return new MyPagerAdapter(getChildFragmentManager(), pages, isHideNickname, isCreate);
	}

	/**
	 * Inserts a page with the given number either at the current index, pushing the current page
	 * right, or just after it; when the current page is the last one it is appended instead.
	 */
	private void add(final boolean before, final int newPageToAdd) {
		final int current = this.mPager.getCurrentItem();
		final SimplePageDescriptor desc = new SimplePageDescriptor(DESC + newPageToAdd, String.valueOf(newPageToAdd));
		if (before) {
			this.mAdapter.insert(desc, current);
		} else if (current < (this.mAdapter.getCount() - 1)) {
			this.mAdapter.insert(desc, current + 1);
		} else {
			this.mAdapter.add(desc);
		}
	}

	/**
	 * Entry point for child pages. obj is a string (trimmed here) for nickname and password reset,
	 * ContentValues for login and register, and a string passed on as param for NO_PASS and
	 * HAVE_AN_ACCOUNT. Unknown action names do nothing.
	 */
	@Override
	public void processUserInteraction(final String actionName, final Object obj) {
		switch (actionName) {
		case APPLY_NICKNAME:
			userApplyNickname(obj.toString().trim());
			break;
		case USER_LOGIN:
			userLogin((ContentValues) obj);
			break;
		case USER_REGISTER:
			userRegister((ContentValues) obj);
			break;
		case USER_RETRIEVE_PASS:
			userResetPassword(obj.toString().trim());
			break;
		// Moving forward appends the next page number, so which page opens depends on how many
		// pages exist.
		case NATIVE:
			changePage(true, null);

			MixPanelHelper.getInstance().reportLoginWithEmail(this.isHideNickname);
			break;
		case NO_PASS:
			changePage(true, obj.toString());

			MixPanelHelper.getInstance().reportLoginWithEmail(this.isHideNickname);
			break;
		case HAVE_AN_ACCOUNT:
			changePage(true, obj.toString());

			break;
		case FACEBOOK:
			MixPanelHelper.getInstance().reportLoginWithFacebook(this.isHideNickname);
			userTryToLogWithFacebook();
			break;
		// Moving backward from the first page creates the nickname page in front of it.
		case NICKNAME:
			MixPanelHelper.getInstance().reportLoginUseANickName(this.isHideNickname);

			changePage(false, null);
			break;
		}
	}

	/**
	 * Pages are created lazily. Going forward from the last page appends the next page number;
	 * going back from the first page at index 0 inserts page 0 in front. Example: with only page
	 * 1, forward appends page 2 (register), since a count of 1 plus 1 for the missing nickname
	 * page gives 2; forward again appends 3, then 4. With the nickname page present the pages are
	 * 0 and 1, so forward from index 1 appends 2, the same page.
	 */
	private void changePage(final boolean isGoForward, final String paramToPass) {
		this.param = paramToPass;

		int currentItem = this.mPager.getCurrentItem();

		final int numberOfItems = this.mAdapter.getCount();
		if (isGoForward) {
			// No page is added when moving forward from the nickname page, because the first page
			// already sits to its right.
			if (!(this.mAdapter.getCurrentFragment() instanceof AMDLoginNicknameFragment)) {
				if ((currentItem + 1) == numberOfItems) {
					int numToAdd = numberOfItems;
					if (!isNickNamePageExists()) {
						numToAdd = numToAdd + 1;
					}
					add(false, numToAdd);
				}
			}
		} else {
			if ((currentItem == 0) && (this.mAdapter.getCurrentFragment() instanceof AMDLoginFirstFragment)) {
				add(true, 0);
				setNickNamePageExists(true);
			}
		}

		// The pager then moves exactly one step; after a front insert the step back aims at the
		// new page at the front.
		currentItem += isGoForward ? 1 : -1;

		this.mPager.setCurrentItem(currentItem, true);
	}

	/** this function unregister the receivers */
	private void unregisterReceivers() {
		if (isRegisteredLoginBroadcastReceiver()) {
			LocalBroadcastManager.getInstance(AMDApplication.mApplicationContext).unregisterReceiver(loginReceiver);
			setRegisteredLoginBroadcastReceivers(false);
		}
	}
	
	private CallbackManager callbackManager;
	
	/**
	 * Shows the progress overlay, registers a callback on the shared LoginManager and asks for the
	 * email read permission. The outcome reaches the callback through onActivityResult and
	 * callbackManager.
	 */
	private void userTryToLogWithFacebook() {
		showProgressBar();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				// Continues only when email was granted in this login; otherwise it removes the
				// overlay and explains why in a toast.
				if (loginResult.getRecentlyGrantedPermissions().contains("email")) {
					handlePendingAction();
				} else {
					onCallbackFinished();
					Toast.makeText(getActivity(), "Email permission must be authorized in order to use AllaVo. Unable to complete registration.", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel() {
				onCallbackFinished();
			}

			@Override
			public void onError(final FacebookException exception) {
				onCallbackFinished();
				Toast.makeText(getActivity(), "We've just fired a developer", Toast.LENGTH_LONG).show();
			}
		});

		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
	}

	private void onCallbackFinished() {
		hideProgressBar();
	}


	/**
	 * Sends the current Facebook profile id and access token to the backend on the network path;
	 * the outcome returns as a FACEBOOK_LOGIN OAuth broadcast. Nothing is sent when there is no
	 * current profile.
	 */
	private void handlePendingAction() {
		final Profile profile = Profile.getCurrentProfile();
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (profile != null) {
			AMDNetworkService.doNetworkCommunication(new Runnable() {
				@Override
				public void run() {
					final AMDPendingFacebookUserItem user = new AMDPendingFacebookUserItem(profile.getId(), accessToken.getToken());
					AMDNetworkOAuthOperationsService.startActionLoginFacebook(AMDApplication.mApplicationContext, user);
				}
			});
		}

	}

	/**
	 * The name arrives trimmed. An empty name reports that a nickname is needed, one character
	 * reports that it is too short, and two or more characters are sent as a NICKNAMED_GUEST
	 * update. The listener hears preNetworkOperation before the request is queued and preWork
	 * after it.
	 */
	private void userApplyNickname(final String name) {
		final AMDAbstractLoginFragment currFrag = (AMDAbstractLoginFragment) this.mAdapter.getCurrentFragment();

		if (name.length() == 0) {
			currFrag.getLoginListener().onError(getString(R.string.please_provide_a_nickname));
		} else if (name.length() == 1) {
			currFrag.getLoginListener().onError(getString(R.string.nickname_is_too_short));
		} else {
			currFrag.getLoginListener().preNetworkOperation();
			// Send the nickname to the server
			AMDNetworkService.doNetworkCommunication(new Runnable() {
				@Override
				public void run() {
					final AMDPendingUserItem userItem = new AMDPendingUserItem(name, UserTypeEnum.NICKNAMED_GUEST.name(), "", null, null);
					AMDNetworkUserOperationsService.startActionUpdateNickname(userItem);
				}
			});

			currFrag.getLoginListener().preWork();
		}
	}

	/**
	 * Checks run in this order: username present, username at least two characters, email,
	 * password. The first failure writes its message to the page's notification bar and the later
	 * checks are skipped, so only one error shows; for example, username "a" reports that it is
	 * too short and the email is never checked. The validation outcome is reported either way.
	 */
	private void userRegister(final ContentValues cvs) {
		final String email = cvs.getAsString(EMAIL);
		final String password = cvs.getAsString("password");
		final String username = cvs.getAsString("username");

		final AMDAbstractLoginFragment currFrag = (AMDAbstractLoginFragment) this.mAdapter.getCurrentFragment();

		boolean isFieldsValid = true;
		if (isFieldsValid) {
			if (username.length() == 0) {
				currFrag.getNotificationBar().setErrorText(getString(R.string.please_provide_a_user_name));
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			if (username.length() < 2) {
				currFrag.getNotificationBar().setErrorText(getString(R.string.user_name_is_too_short));
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			if (!checkIsEmailValid(currFrag.getNotificationBar(), email)) {
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			if (!checkIsPasswordValid(currFrag.getNotificationBar(), password)) {
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			currFrag.getNotificationBar().clearErrorText();
			currFrag.getThrobberBtn().startThrobber();

			AMDNetworkService.doNetworkCommunication(new Runnable() {

				@Override
				public void run() {
					// Kept in tempUserItem so the COMMENCED_REGISTER handler can log in with the
					// same credentials.
					AMDLoginDialogFragment.this.tempUserItem = new AMDPendingUserItem(username, UserTypeEnum.NATIVE.name(), "", email, password);
					AMDNetworkOAuthOperationsService.startActionRegisterNativeUser(getActionBarActivity().getApplicationContext(), AMDLoginDialogFragment.this.tempUserItem);
				}
			});
		}

		MixPanelHelper.getInstance().reportLoginRegisterConfirmButtonPressed(isFieldsValid, isHideNickname());
	}

	/**
	 * Uses the same first-failure validation as registration, for email and then password. On
	 * success it clears the error, starts the button throbber and queues a native login, whose
	 * result arrives as a COMMENCED_LOGIN OAuth broadcast.
	 */
	private void userLogin(final ContentValues cvs) {
		final String email = cvs.getAsString(EMAIL);
		final String password = cvs.getAsString("password");

		final AMDAbstractLoginFragment currFrag = (AMDAbstractLoginFragment) this.mAdapter.getCurrentFragment();

		boolean isFieldsValid = true;
		if (isFieldsValid) {
			if (!checkIsEmailValid(currFrag.getNotificationBar(), email)) {
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			if (!checkIsPasswordValid(currFrag.getNotificationBar(), password)) {
				isFieldsValid = false;
			}
		}

		if (isFieldsValid) {
			currFrag.getNotificationBar().clearErrorText();
			currFrag.getThrobberBtn().startThrobber();

			AMDNetworkService.doNetworkCommunication(new Runnable() {
				@Override
				public void run() {
					final AMDPendingUserItem userItem = new AMDPendingUserItem(null, UserTypeEnum.NATIVE.name(), null, email, password);
					AMDNetworkOAuthOperationsService.startActionLoginUser(getActionBarActivity().getApplicationContext(), userItem);
				}
			});
		}

		MixPanelHelper.getInstance().reportLoginConfirmButtonPressed(isFieldsValid, isHideNickname());
	}

	/**
	 * Only the email is checked. The request carries a native-type item holding just the email,
	 * and its result returns as a reset_password user-operation broadcast that
	 * handleUserResetPassword handles.
	 */
	private void userResetPassword(final String email) {
		final AMDAbstractLoginFragment currFrag = (AMDAbstractLoginFragment) this.mAdapter.getCurrentFragment();

		boolean isDetailsValid;
		if (checkIsEmailValid(currFrag.getNotificationBar(), email)) {
			isDetailsValid = true;

			currFrag.getThrobberBtn().startThrobber();
			currFrag.getNotificationBar().clearErrorText();

			AMDNetworkService.doNetworkCommunication(new Runnable() {
				@Override
				public void run() {
					final AMDPendingUserItem userItem = new AMDPendingUserItem(null, UserTypeEnum.NATIVE.name(), null, email, null);
					AMDNetworkUserOperationsService.startActionResetPassword(userItem);
				}
			});

			Manager.hideKeyboard(currFrag.getEmailET());
		} else {
			isDetailsValid = false;
		}

		MixPanelHelper.getInstance().reportLoginResetPasswordConfirmButtonPressed(isDetailsValid, isHideNickname());
	}

	/**
	 * Marks success, tells the host activity, then dismisses with state loss allowed, so it does
	 * not throw if the activity state was already saved. It dismisses only when a fragment tagged
	 * LOGIN is found; without a fragment manager it searches the activity's manager instead.
	 */
	@Override
	public void onActionCommenceSuccess(final String msg) {
		setSuccess(true);
		if (mCallback != null) {
			this.mCallback.onLoginProcessFinished(isSuccess);
		}

		if (getFragmentManager() != null) {
			final Fragment frag = getFragmentManager().findFragmentByTag(LOGIN);
			if (frag != null) {
				dismissAllowingStateLoss();
			}
		} else {
			Manager.logException("DEFAULT", "fragment manager is null");
			final Fragment frag = getActionBarActivity().getSupportFragmentManager().findFragmentByTag(AMDLoginDialogFragment.LOGIN);
			if (frag != null) {
				dismissAllowingStateLoss();
			}
		}
	}

	@Override
	public void onActionCommenceFailure(final String msg) {
	}

	/**
	 * Created on first use and shared by showProgressBar and hideProgressBar.
	 */
	@SuppressWarnings("unchecked")
	public IICamouflageProducer getCamouflageProducer() {
		if (camouflageProducer == null) {
			camouflageProducer = new AMDCamouflageProducer();
		}
		return camouflageProducer;
	}

	/**
	 * Shows a success message with the stored user name at once. After 2000 ms it removes the
	 * overlay and finishes through onActionCommenceSuccess, so the message is visible before the
	 * dialog closes. It also reports the elapsed time and logs only whether each user field is
	 * set, never the values.
	 */
	private void handleLoginSuccessfullyFinished(final UserLoginListener listener, final String source) {
		final Context context = AMDApplication.mApplicationContext;
		final String userName = AccountUtils.getAMDUserName();
		if (listener != null) {
			listener.onSuccess(context.getString(R.string.amd_login_success, userName));
		}
		// The Handler binds to the calling thread's looper; the callers are receiver callbacks,
		// which LocalBroadcastManager delivers on the main thread.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideProgressBar();
				onActionCommenceSuccess(null);
			}
		}, 2000);

		final int timeSinceOpenedInSeconds = getTimeSinceOpened();
		MixPanelHelper.getInstance().reportLoginSuccessfulLogin(source, timeSinceOpenedInSeconds, isHideNickname());
		final User user = AccountUtils.getUser();
		if (user != null) {
			Manager.logPreException("bug_registering_422", TAG, "handleLoginSuccessfullyFinished(UserLoginListener listener,String source)", String.format("user has id,username,fullname,email = %b,%b,%b,%b", user.getUid() != null, user.getUsername() != null, user.getFullname() != null, user.getEmail() != null));
		} else {
			Manager.logException("bug_registering_422", "user was not set correctly");
		}
		Manager.setCrashReportImpl(getEventId());
	}

	/**
	 * Clearing the callback keeps a late success from reaching a detached activity;
	 * onActionCommenceSuccess checks for null.
	 */
	@Override
	public void onDetach() {
		mCallback = null;
		super.onDetach();
	}

	/**
	 * Writes the first problem to notif and returns false: an empty string asks for an email, and
	 * anything Manager.isValidEmail rejects is reported as not valid.
	 */
	private boolean checkIsEmailValid(final AMDNotificationView notif, final String email) {
		boolean retVal = true;
		if (email.length() == 0) {
			notif.setErrorText(getString(R.string.please_provide_an_email_address));
			retVal = false;
		} else if (!Manager.isValidEmail(email)) {
			notif.setErrorText(getString(R.string.amd_e_mail_address_is_not_valid));
			retVal = false;
		}

		return retVal;
	}

	/**
	 * A password of only spaces counts as empty, but the untrimmed value is what gets sent.
	 */
	private boolean checkIsPasswordValid(final AMDNotificationView notif, final String password) {
		boolean retVal = true;
		if (password.trim().length() == 0) {
			notif.setErrorText(getString(R.string.amd_please_provide_a_password));
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Hides rather than dismisses this dialog, so it stays attached to receive results. It shows a
	 * loading dialog tagged DISMISS and queues removal of the device's push token. The chain
	 * continues through the REMOVED_PARSE_TOKEN user result and then the USER_LOGOUT OAuth result.
	 */
	private void logout() {
		getDialog().hide();
		setLogOutInitiated(true);

		this.loadingFragment = AMDLoadingDialogFragment.getInstance();
		this.loadingFragment.setHeader(getString(R.string.amd_logging_out));

		this.loadingFragment.show(getActionBarActivity().getSupportFragmentManager(), DISMISS);
		AMDNetworkService.doNetworkCommunication(new Runnable() {

			@Override
			public void run() {
				final String token = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
				AMDNetworkUserOperationsService.startActionRemoveToken(token);
			}
		});
	}

	/**
	 * Reports the logout outcome to the host, then dismisses the loading dialog and this dialog if
	 * they are still found by their tags; mCallback must still be set.
	 */
	private void onLogoutFinished(final boolean isSuccess) {
		mCallback.onLoginProcessFinished(isSuccess);

		final android.support.v4.app.Fragment frag = getFragmentManager().findFragmentByTag(DISMISS);
		if (frag != null) {
			this.loadingFragment.dismissAllowingStateLoss();
		}

		if (getFragmentManager().findFragmentByTag(LOGIN) != null) {
			dismissAllowingStateLoss();
		}
	}

	private void onError() {
		hideProgressBar();
	}

	/**
	 * Lays the progress overlay over this fragment's root view; hideProgressBar skips the removal
	 * once that view is gone.
	 */
	private void showProgressBar() {
		getCamouflageProducer().showCamouflageProgressBar((ViewGroup) getContainerView(), getActionBarActivity().getApplicationContext());
	}

	private void hideProgressBar() {
		if (getContainerView() != null) {
			getCamouflageProducer().removeCamouflageProgressBar((ViewGroup) getContainerView());
		}
	}

	public View getContainerView() {
		return getView();
	}

	private AMDAbstractLoginFragment getCurrentFragment() {
		return (AMDAbstractLoginFragment) this.mAdapter.getCurrentFragment();
	}

	/**
	 * Called when the logout or the re-opt-in fails: it closes the dialog as unsuccessful and asks
	 * the activity to leave the event.
	 */
	private void throwUserFromEvent() {
		onLogoutFinished(false);
		mThrowOutOfEventListener.throwUserOutOfEvent();
	}

	/**
	 * Forwards activity results so the Facebook SDK can deliver the login outcome to the callback
	 * registered in userTryToLogWithFacebook.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds each page from the number in its descriptor title: 0 nickname, 1 first page, 2
	 * register, 3 native login, 4 reset password; any other number yields null. Both flags are
	 * fixed when the adapter is constructed.
	 */
	private static class MyPagerAdapter extends ArrayPagerAdapter<Fragment> {
		boolean	isHideNickname;
		boolean	isCreate;

		public MyPagerAdapter(final FragmentManager fragmentManager, final ArrayList<PageDescriptor> descriptors, final boolean isHideNicknameP, final boolean isCreateP) {
			super(fragmentManager, descriptors);

			this.isHideNickname = isHideNicknameP;
			this.isCreate = isCreateP;
		}

		@Override
		protected Fragment createFragment(final PageDescriptor desc) {
			final String title = desc.getTitle();
			final int pageNumber = Integer.valueOf(title);

			Fragment retVal = null;
			switch (pageNumber) {
			case 0:
				retVal = AMDLoginNicknameFragment.newInstance(this.isHideNickname);
				break;
			case 1:
				retVal = AMDLoginFirstFragment.newInstance(this.isHideNickname, this.isCreate);
				break;
			case 2:
				retVal = AMDLoginRegisterFragment.newInstance(this.isHideNickname);
				break;
			case 3:
				retVal = AMDLoginNativeFragment.newInstance(this.isHideNickname);
				break;
			case 4:
				retVal = AMDLoginResetPasswordFragment.newInstance(this.isHideNickname);
				break;
			}

			return retVal;
		}
	}

	/**
	 * Must be implemented by the host activity, as onAttach requires.
	 */
	public interface OnDialogClosed {
		public void onLoginProcessFinished(boolean isSuccess);
	}

	public interface IIThrowUserOutOfEvent {
		void throwUserOutOfEvent();
	}

	@SuppressWarnings("unused")
	private class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case "com.allavo.action.OPTIN_RESULT":
				handleOptInAction(intent);
				break;
			case "com.allavo.action.USER_OAUTH_RESULT":
				handleOAuthAction(intent);
				break;
			case "com.allavo.action.EVENT":
				handleGetEventUpdatesAction(intent);
				break;
			case "com.allavo.user_operation_result":
				handleUserOperationResult(intent, context);
				onCallbackFinished();
				break;
			}
		}

		/**
		 * Ends a logout with the broadcast's success flag; this action is only listened for during
		 * logout.
		 */
		private void handleGetEventUpdatesAction(final Intent intent) {
			final boolean result = intent.getBooleanExtra("is_action_result_success", false);
			onLogoutFinished(result);
		}

		/**
		 * For LOGOUT_LOGIN, success fetches newer event updates and closes, while failure throws
		 * the user out of the event. For NATIVE_LOGIN and FACEBOOK_LOGIN the opt-in was the last
		 * step of login, so login finishes. Other sources are ignored.
		 */
		private void handleOptInAction(final Intent intent) {
			final EnterEventSourceEnum source = (EnterEventSourceEnum) intent.getSerializableExtra("BROADCAST_EVENT_SOURCE");
			final boolean result = intent.getBooleanExtra("is_action_result_success", false);

			switch (source) {
			case LOGOUT_LOGIN:
				if (result) {
					AMDNetworkEventOperationsService.startActionGetNewerUpdates(getActionBarActivity(), getEventId(), null, false);
					onLogoutFinished(true);
				} else {
					throwUserFromEvent();
				}
				break;
			case NATIVE_LOGIN:
			case FACEBOOK_LOGIN:
				handleLoginSuccessfullyFinished(getCurrentFragment().getLoginListener(), source.name());
				break;
			default:
				break;
			}
		}
		
		/**
		 * Maps the action type to a code: reset_password keeps 0, token removal is 1 and continues
		 * the logout with startActionLogoutUser, and the refresh result is 2. Any other type
		 * becomes -1 and is ignored.
		 */
		private void handleUserOperationResult(final Intent intent, final Context context) {
			final String userAction = intent.getStringExtra("com.allavo.ACTION_TYPE");
			final boolean result = intent.getBooleanExtra("is_action_result_success", false);
			final String msg = intent.getStringExtra("com.allavo.data.DETAILS");

			int actionCode = 0;
			switch (userAction) {
			case "com.allavo.action.REMOVED_PARSE_TOKEN":
				actionCode = 1;
				break;
			case "com.allavo.user_refresh_result":
				actionCode = 2;
				break;
			case "reset_password":
				break;

			default:
				actionCode = -1;
			}

			switch (actionCode) {
			case 0:
				handleUserResetPassword(result, msg);
				break;
			case 1:
				AMDNetworkOAuthOperationsService.startActionLogoutUser(getActionBarActivity().getApplicationContext(), getEventId());
				break;
			case 2:
				handleRefreshAction(intent, context);
				break;
			}
		}

		/**
		 * Codes 0 (native) and 1 (Facebook) refresh the user details of the matching type on
		 * success. Code 2 (register) logs in with tempUserItem on success and clears it either
		 * way. Code 3 (logout) re-opts in as LOGOUT_LOGIN when an event id exists, otherwise
		 * finishes; a failure throws the user out.
		 */
		private void handleOAuthAction(final Intent intent) {
			final Context context = getActionBarActivity().getApplicationContext();
			final String userAction = intent.getStringExtra("com.allavo.ACTION_TYPE");
			final boolean result = intent.getBooleanExtra("is_action_result_success", false);
			final String msg = intent.getStringExtra("com.allavo.data.DETAILS");

			int actionCode = 0;
			switch (userAction) {
			case "com.allavo.oauth.FACEBOOK_LOGIN":
				actionCode = 1;
				break;
			case "com.allavo.oauth.COMMENCED_REGISTER":
				actionCode = 2;
				break;
			case "com.allavo.oauth.COMMENCED_LOGIN":
				actionCode = 0;
				break;
			case "com.allavo.oauth.USER_LOGOUT":
				actionCode = 3;
				break;

			default:
				actionCode = -1;
			}

			switch (actionCode) {
			case 0:
				if (result) {
					AMDNetworkUserOperationsService.startActionRefreshUserDetails(UserTypeEnum.NATIVE);
				} else {
					handleErrorReceived(msg);
				}
				break;
			case 1:
				if (result) {
					AMDNetworkUserOperationsService.startActionRefreshUserDetails(UserTypeEnum.FACEBOOK);
				} else {
					handleErrorReceived(msg);
				}
				break;
			case 2:
				if (result) {
					AMDNetworkOAuthOperationsService.startActionLoginUser(context, AMDLoginDialogFragment.this.tempUserItem);
					AMDLoginDialogFragment.this.tempUserItem = null;
				} else {
					handleErrorReceived(msg);
					AMDLoginDialogFragment.this.tempUserItem = null;
				}
				break;
			case 3:
				if (result) {
					if (getEventId() != null) {
						AMDEventOptInService.startOptIn(context, GlobalDataStore.getInstance().getEventToken(), EnterEventSourceEnum.LOGOUT_LOGIN);
					} else {
						onLogoutFinished(true);
					}
				} else {
					throwUserFromEvent();
				}
				break;
			}
		}

		/**
		 * Shows the message on the current page's listener and removes the progress overlay.
		 */
		private void handleErrorReceived(final String msg) {
			getCurrentFragment().getLoginListener().onError(msg);
			onError();
		}

		/**
		 * FACEBOOK falls through into NATIVE with its source already set, so the null check keeps
		 * FACEBOOK_LOGIN and only NATIVE picks NATIVE_LOGIN. On success inside an event, the
		 * opted-in flag is cleared and opt-in starts with that source, and handleOptInAction
		 * finishes the login; outside an event it finishes at once. A nickname refresh finishes
		 * with source "nickname".
		 */
		private void handleRefreshAction(final Intent intent, final Context context) {
			final boolean isSuccess = intent.getBooleanExtra("is_action_result_success", false);
			final UserTypeEnum type = (UserTypeEnum) intent.getSerializableExtra("com.allavo.action.USER_LOGIN_TYPE");

			EnterEventSourceEnum sourceEnum = null;
			switch (type) {
			case FACEBOOK:
				sourceEnum = EnterEventSourceEnum.FACEBOOK_LOGIN;
			case NATIVE:
				sourceEnum = sourceEnum == null ? EnterEventSourceEnum.NATIVE_LOGIN : sourceEnum;

				if (isSuccess) {
					if (getEventId() != null) {
						if (AMDEventManager.isOptedIn()) {
							AMDEventManager.setOptedIn(false);
						}
						AMDEventOptInService.startOptIn(context, GlobalDataStore.getInstance().getEventToken(), sourceEnum);
					} else {
						handleLoginSuccessfullyFinished(getCurrentFragment().getLoginListener(), sourceEnum.name());
					}
				} else {
					handleErrorReceived(intent.getStringExtra("com.allavo.data.DETAILS"));
				}

				break;
			case NICKNAMED_GUEST:
				if (isSuccess) {
					handleLoginSuccessfullyFinished(getCurrentFragment().getLoginListener(), NICKNAME);
				} else {
					getCurrentFragment().getLoginListener().onError(intent.getStringExtra("com.allavo.data.DETAILS"));
				}
				break;
			}
		}

		/**
		 * On success it shows the message; after 2000 ms it clears the error, stops the throbber
		 * and moves back one page. A failure only shows the error.
		 */
		private void handleUserResetPassword(final boolean isSuccess, final String msg) {
			final AMDAbstractLoginFragment currFragment = getCurrentFragment();
			if (isSuccess) {
				currFragment.getLoginListener().onSuccess(msg);
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						currFragment.getNotificationBar().clearErrorText();
						currFragment.getThrobberBtn().stopThrobber(false);

						changePage(false, null);
					}
				}, 2000);
			} else {
				currFragment.getLoginListener().onError(msg);
			}
		}

	}

}
