/*
 * Base for login-flow child fragments. It reads the hide-nickname flag from the arguments written
 * by addBundleParams and caches the host activity. It also takes its parent fragment as the
 * ActionProcessor to which subclasses send user actions, as a name plus an optional value. It
 * holds the view references subclasses register and a UserLoginListener. showKeyboard focuses the
 * field a subclass returns from getFocusedEditText by faking a tap.
 */
package com.allavo.ui.dialog.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.ui.widget.AMDThrobberButtonView;

public abstract class AMDAbstractLoginFragment extends Fragment implements
		View.OnClickListener {

	public interface ActionProcessor {
		public void processUserInteraction(String action, Object value);
	}

	public abstract String getFragmentName();

	private FragmentActivity activity;

	private UserLoginListener loginListener;

	/**
	 * Matches the literal "isCreate" key written by addBundleParams, so subclasses can read that
	 * flag back with this constant.
	 */
	protected static final String IS_CREATE = "isCreate";

	private AMDNotificationView notificationBar;

	private AMDThrobberButtonView throbberBtn;

	private EditText etUserName;

	private EditText etEmail;

	private EditText etPassword;

	private ActionProcessor listener;

	private boolean isHideNickname;

	/**
	 * onCreate reads isHideNickName from these arguments, so every subclass instance needs them
	 * set before it is created.
	 */
	public static void addBundleParams(Fragment fragment,
			boolean isHideNickName, boolean isCreate) {
		Bundle b = new Bundle();
		b.putBoolean("isHideNickName", isHideNickName);
		b.putBoolean("isCreate", isCreate);
		fragment.setArguments(b);

	}

	public UserLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(UserLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void showKeyboard(String param) {
		// getFocusedEditText returns null in this class, so showKeyboard depends on a subclass
		// overriding it.
		EditText editText = getFocusedEditText();
		if (param != null) {
			editText.setText(param);
		}
		imitateTouch(editText);
	}

	void imitateTouch(final EditText etToFocus) {
		// simulates a tap on the field so that the keyboard opens
		Handler h = new Handler();
		// The Handler posts on the calling thread's looper; after 200 ms the field receives a down
		// event and then an up event at coordinate 0,0.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				etToFocus.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				etToFocus.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 200);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		// The parent fragment must implement ActionProcessor, or this cast throws
		// ClassCastException; the reference is dropped again in onDetach.
		this.listener = (ActionProcessor) getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isHideNickname = getArguments().getBoolean("isHideNickName");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public ActionProcessor getProcessor() {
		return listener;
	}

	public EditText getUserNameET() {
		return etUserName;
	}

	public void setUserNameET(EditText etUserName) {
		this.etUserName = etUserName;
	}

	public EditText getEmailET() {
		return etEmail;
	}

	public void setEmailET(EditText etEmail) {
		this.etEmail = etEmail;
	}

	public void setEmailText(String val) {
		etEmail.setText(val);
	}

	public EditText getPasswordET() {
		return etPassword;
	}

	public void setPasswordET(EditText etPassword) {
		this.etPassword = etPassword;
	}

	public AMDNotificationView getNotificationBar() {
		return notificationBar;
	}

	public void setNotificationBar(AMDNotificationView notificationBar) {
		this.notificationBar = notificationBar;
	}

	public AMDThrobberButtonView getThrobberBtn() {
		return throbberBtn;
	}

	public void setThrobberBtn(AMDThrobberButtonView throbberBtn) {
		this.throbberBtn = throbberBtn;
	}

	@Override
	public void onClick(View v) {
	}

	public boolean isHideNickname() {
		return isHideNickname;
	}

	public FragmentActivity getFragmentActivity() {
		return activity;
	}

	public EditText getFocusedEditText() {
		return null;
	}
}
