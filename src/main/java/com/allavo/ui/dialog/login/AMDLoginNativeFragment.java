/*
 * Email-and-password login screen. onCreateView registers the email and password fields, the
 * notification bar and the throbber button with the base class. onClick sends either a "no_pass"
 * request carrying the email or a "user_login" request carrying both values to the parent
 * ActionProcessor, hiding the keyboard each time. Its UserLoginListener clears errors and starts
 * the throbber before a network call, then shows the message and stops the throbber with a success
 * flag.
 */
package com.allavo.ui.dialog.login;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.Manager;
import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.ui.widget.AMDThrobberButtonView;

public class AMDLoginNativeFragment extends AMDAbstractLoginFragment {
	public static AMDLoginNativeFragment newInstance(boolean isHideNickName) {
		AMDLoginNativeFragment fragment = new AMDLoginNativeFragment();
		// isCreate is always false for this screen.
		addBundleParams(fragment, isHideNickName, false);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoginListener(new UserLoginListener() {

			@Override
			public void preWork() {
				Manager.hideKeyboard(getUserNameET());
			}

			@Override
			public void preNetworkOperation() {
				getNotificationBar().clearErrorText();
				getThrobberBtn().startThrobber();
			}

			@Override
			public void onSuccess(String text) {
				getNotificationBar().setSuccessText(text);
				getThrobberBtn().stopThrobber(true);
			}

			@Override
			public void onError(String text) {
				getNotificationBar().setErrorText(text);
				getThrobberBtn().stopThrobber(false);
			}
		});
	}

	@Override
	public String getFragmentName() {
		return "login";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amd_login_btn_no_password:
			getNotificationBar().clearErrorText();
			getProcessor().processUserInteraction("no_pass",
					getEmailET().getText().toString());
			// The fields count as filled only when both email and password hold text; for example,
			// a filled email with a blank password still reports empty.
			String email = getEmailET().getEditableText().toString();
			boolean isFieldsEmpty = true;
			if (!email.equals("")) {
				if (!getPasswordET().getEditableText().toString().equals("")) {
					isFieldsEmpty = false;
				}
			}
			MixPanelHelper.getInstance()
					.reportLoginForgotPasswordButtonPressed(isFieldsEmpty,
							isHideNickname());
			Manager.hideKeyboard(getEmailET());
			Manager.hideKeyboard(getPasswordET());
			break;
		case R.id.amd_throbber_btn:
			String email_value = getEmailET().getText().toString();
			String password = getPasswordET().getText().toString();
			ContentValues cvs = new ContentValues();
			cvs.put("email", email_value);
			cvs.put("password", password);
			Manager.hideKeyboard(getEmailET());
			Manager.hideKeyboard(getPasswordET());
			getProcessor().processUserInteraction("user_login", cvs);
			break;
		}
	}

	@Override
	public EditText getFocusedEditText() {
		return getEmailET();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.amd_fragment_login_native, null);

		v.findViewById(R.id.amd_login_btn_no_password).setOnClickListener(this);
		// Each field is a wrapper whose inner amd_styledEditText is the actual EditText, so the
		// lookup goes two levels deep.
		setEmailET((EditText) v.findViewById(R.id.amd_login_email)
				.findViewById(R.id.amd_styledEditText));
		setPasswordET((EditText) v.findViewById(R.id.amd_login_password)
				.findViewById(R.id.amd_styledEditText));
		setNotificationBar((AMDNotificationView) v
				.findViewById(R.id.amd_login_notification));
		setThrobberBtn((AMDThrobberButtonView) v
				.findViewById(R.id.amd_login_approve));
		// Clicks are wired on the inner amd_throbber_btn, the id onClick checks, not on the
		// wrapper view.
		getThrobberBtn().findViewById(R.id.amd_throbber_btn).setOnClickListener(
				this);

		return v;
	}

}
