/*
 * Shows a password-reset screen with a single email field. Pressing the inner throbber button
 * sends the raw email to the processor as "user_retrieve_pass". onCreate installs the same
 * listener pattern as the other login screens: errors and success messages appear on the
 * notification bar, and the throbber starts before the network operation and stops afterwards. The
 * listener reads views that onCreateView stores.
 */
package com.allavo.ui.dialog.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.ui.widget.AMDThrobberButtonView;

public class AMDLoginResetPasswordFragment extends AMDAbstractLoginFragment{

    public static AMDLoginResetPasswordFragment newInstance(boolean isHideNickName){
        AMDLoginResetPasswordFragment fragment = new AMDLoginResetPasswordFragment();
        // Only the nickname flag varies per caller; the third flag is always false.
        addBundleParams(fragment,isHideNickName,false);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginListener(new UserLoginListener() {
            @Override
            public void onError(String text) {
                getNotificationBar().setErrorText(text);

                getThrobberBtn().stopThrobber(false);
            }

            @Override
            public void onSuccess(String text) {
                getNotificationBar().setSuccessText(text);

                getThrobberBtn().stopThrobber(true);
            }
            @Override
            public void preNetworkOperation() {
                getNotificationBar().clearErrorText();
                getThrobberBtn().startThrobber();
            }

            @Override
            public void preWork() {
                // Email is the only input here, so it is the field whose keyboard is hidden.
                Manager.hideKeyboard(getEmailET());
            }
        });
    }

    @Override
    public String getFragmentName() {
        return "forgot password";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.amd_throbber_btn:
                // The email is sent untrimmed, so any surrounding spaces reach the processor.
                String email = getEmailET().getText().toString();
                getProcessor().processUserInteraction("user_retrieve_pass",email);
                break;
        }
    }

    @Override
    public EditText getFocusedEditText() {
        return getEmailET();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflated with no parent, so the root's layout params are not resolved against a
       // container.
       View v = inflater.inflate(R.layout.amd_fragment_login_reset_password,null);
        v.findViewById(R.id.amd_approve).setOnClickListener(this);
        this.setEmailET((EditText)v.findViewById(R.id.amd_email).findViewById(R.id.amd_styledEditText));
        this.setNotificationBar((AMDNotificationView)v.findViewById(R.id.amd_notification));
        this.setThrobberBtn((AMDThrobberButtonView)v.findViewById(R.id.amd_approve));
        // The inner button is what onClick matches; a click on the outer container falls through
        // the switch.
        getThrobberBtn().findViewById(R.id.amd_throbber_btn).setOnClickListener(this);
        return v;

    }
}
