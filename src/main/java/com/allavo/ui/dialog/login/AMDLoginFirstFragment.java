/*
 * First login screen offering Facebook, native and, unless hidden, nickname sign-in. Each click is
 * forwarded to the parent ActionProcessor as "facebook", "native" or "nickname". Its
 * UserLoginListener reports results only through the notification bar. The view also turns the
 * phrase "Terms of Use" inside the legal text into a clickable span that opens the terms page in a
 * browser.
 */
package com.allavo.ui.dialog.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.ui.widget.AMDTextView;

public class AMDLoginFirstFragment extends AMDAbstractLoginFragment {

	private boolean isCreate;

	public static AMDLoginFirstFragment newInstance(boolean isHideNickName,
			boolean isCreate) {
		AMDLoginFirstFragment fragment = new AMDLoginFirstFragment();
		addBundleParams(fragment, isHideNickName, isCreate);
		return fragment;
	}

	@Override
	public String getFragmentName() {
		return "default";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the create flag stored by addBundleParams, which newInstance calls.
		this.isCreate = getArguments().getBoolean(IS_CREATE);

		setLoginListener(new UserLoginListener() {

			@Override
			public void preWork() {
			}

			@Override
			public void preNetworkOperation() {
				getNotificationBar().clearErrorText();
			}

			@Override
			public void onSuccess(String text) {
				getNotificationBar().setSuccessText(text);
			}

			@Override
			public void onError(String text) {
				getNotificationBar().setErrorText(text);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.amd_fragment_login_first, container,
				false);

		v.findViewById(R.id.amd_connectWithFacebook).setOnClickListener(this);
		v.findViewById(R.id.amd_connectWithNative).setOnClickListener(this);
		// With the nickname option hidden, its button and the "or" separator are removed, and in
		// create mode the title switches to the login string; otherwise the nickname button gets
		// this class as its listener.
		if (isHideNickname()) {
			v.findViewById(R.id.amd_connectWithNickname).setVisibility(
					View.GONE);
			v.findViewById(R.id.amd_or).setVisibility(View.GONE);
			if (isCreate) {
				((AMDTextView) v.findViewById(R.id.amd_dialog_title))
						.setTextNoChange(R.string.amd_login);
			}
		} else {
			v.findViewById(R.id.amd_connectWithNickname).setOnClickListener(
					this);
		}
		setNotificationBar((AMDNotificationView) v
				.findViewById(R.id.amd_notification));

		String val = getFragmentActivity().getString(R.string.amd_legal_text);
		SpannableString ss = new SpannableString(val);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View textView) {
				// here handle the click
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.partyplanner.example/terms.html"));
				getFragmentActivity().startActivity(browserIntent);
			}
		};
		String tou = "Terms of Use";
		// indexOf returns -1 when the legal text lacks the exact phrase, and then no link is
		// added; for example, with the phrase at index 20, the span covers characters 20 to 32.
		int touStart = val.indexOf(tou);
		if (touStart >= 0) {
			ss.setSpan(clickableSpan, touStart, touStart + tou.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView textView = (TextView) v.findViewById(R.id.amd_legal);
		textView.setText(ss);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amd_connectWithNickname:
			getProcessor().processUserInteraction("nickname", null);
			return;
		case R.id.amd_connectWithFacebook:
			getProcessor().processUserInteraction("facebook", null);
			return;
		case R.id.amd_connectWithNative:
			getProcessor().processUserInteraction("native", null);
			return;
		}
	}

}
