/*
 * Provides a registration screen with full name, email and password fields. Submitting packs the
 * three values into ContentValues and sends them to the processor as "user_register". The "have an
 * account" button instead sends "have_an_account" with the typed email, hides the keyboards and
 * reports analytics. As on the other login screens, onCreate installs a listener that shows errors
 * or success on the notification bar and drives the throbber, using views stored by onCreateView.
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

public class AMDLoginRegisterFragment extends AMDAbstractLoginFragment{
    public static AMDLoginRegisterFragment newInstance(boolean isHideNickName){
        AMDLoginRegisterFragment fragment = new AMDLoginRegisterFragment();
        // The caller chooses whether the nickname is hidden; the third flag is always false.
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
                // Only the name field's keyboard is hidden here; the click handlers hide the
                // others themselves.
                Manager.hideKeyboard(getUserNameET());
            }
        });
    }

    @Override
    public String getFragmentName() {
        return "register";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // All three fields are read before the switch, so both branches see the same snapshot.
        // Unlike the nickname screen, nothing is trimmed.
        String email= getEmailET().getText().toString();
        String password=getPasswordET().getText().toString();
        String fullName=getUserNameET().getText().toString();

        switch (id){
            case R.id.amd_btn_have_an_account:
                // Any earlier error is cleared before control passes to the processor with the
                // current email.
                getNotificationBar().clearErrorText();
                getProcessor().processUserInteraction("have_an_account",getEmailET().getText().toString());
                Manager.hideKeyboard(getEmailET());
                Manager.hideKeyboard(getPasswordET());

                // This is true only when all three fields are empty; an email such as "a@b" with
                // the other two blank gives false.
                boolean isFieldsEmpty = false;
                if(email.length()==0&&fullName.length()==0&&password.length()==0){
                    isFieldsEmpty = true;
                }

                MixPanelHelper.getInstance().reportLoginHaveAnAccountButtonPressed(isFieldsEmpty,isHideNickname());
                break;
            case R.id.amd_throbber_btn:

                // The processor receives the values under the keys "email", "password" and
                // "username"; the name field supplies "username".
                ContentValues cvs = new ContentValues();
                cvs.put("email",email);
                cvs.put("password",password);
                cvs.put("username",fullName);
                getProcessor().processUserInteraction("user_register",cvs);
                // The keyboards of all three fields are hidden, since any of them may hold focus.
                Manager.hideKeyboard(getUserNameET());
                Manager.hideKeyboard(getEmailET());
                Manager.hideKeyboard(getPasswordET());
                break;
        }
    }

    @Override
    public EditText getFocusedEditText() {
        return getUserNameET();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for its layout params but not attached, leaving
        // attachment to the fragment machinery.
        View v = inflater.inflate(R.layout.amd_fragment_login_register,container,false);
        // The container's own id is not a case in onClick; submission comes from the inner
        // throbber button registered below.
        v.findViewById(R.id.amd_approve).setOnClickListener(this);
        v.findViewById(R.id.amd_btn_have_an_account).setOnClickListener(this);
        // Each input is a wrapper holding an edit text with the shared id amd_styledEditText, so
        // the lookup is first narrowed to that wrapper.
        this.setUserNameET((EditText)v.findViewById(R.id.amd_fullname).findViewById(R.id.amd_styledEditText));
        this.setEmailET((EditText)v.findViewById(R.id.amd_email).findViewById(R.id.amd_styledEditText));
        this.setThrobberBtn((AMDThrobberButtonView) v.findViewById(R.id.amd_approve));
        getThrobberBtn().findViewById(R.id.amd_throbber_btn).setOnClickListener(this);
        this.setPasswordET((EditText)v.findViewById(R.id.amd_password).findViewById(R.id.amd_styledEditText));
        this.setNotificationBar((AMDNotificationView)v.findViewById(R.id.amd_notification));
        return v;
    }
}
