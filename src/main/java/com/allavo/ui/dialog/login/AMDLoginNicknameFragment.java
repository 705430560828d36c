/*
 * Shows a one-field screen where the user enters a nickname and submits it with a button whose
 * label is picked at random. The trimmed text goes to the shared processor as an "apply_nickname"
 * interaction. onCreateView stores the edit text, notification bar and throbber button through the
 * base fragment's setters. The listener installed in onCreate reads those views back through the
 * getters, so its callbacks only work once the view has been created.
 */
package com.allavo.ui.dialog.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDNotificationView;
import com.allavo.ui.widget.AMDThrobberButtonView;
import com.allavo.util.AMDLogger;

import java.util.Random;

public class AMDLoginNicknameFragment extends AMDAbstractLoginFragment{
    private static final String TAG = AMDLogger.makeLogTag(AMDLoginNicknameFragment.class);

    /**
     * The second bundle flag carries isHideNickName, and the third is always false for this
     * screen.
     */
    public static AMDLoginNicknameFragment newInstance(boolean isHideNickName){
        AMDLoginNicknameFragment fragment = new AMDLoginNicknameFragment();
        addBundleParams(fragment,isHideNickName,false);
        return fragment;
    }

    @Override
    public String getFragmentName() {
        return "nickname";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginListener(new UserLoginListener() {
            @Override
            public void onError(String text) {
                getNotificationBar().setErrorText(text);

                // The flag passed to stopThrobber tells failure (false) apart from success (true).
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
                // Before any work, the keyboard opened by the nickname field is dismissed.
                Manager.hideKeyboard(getUserNameET());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.amd_throbber_btn:
                // Only the inner throbber button submits. Trimming drops surrounding spaces, so "
                // bob " is sent as "bob".
                getProcessor().processUserInteraction("apply_nickname",getUserNameET().getText().toString().trim());
                break;
        }
    }

    @Override
    public EditText getFocusedEditText() {
        return getUserNameET();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflated with no parent, so the root's layout params are not resolved against a
       // container. The layout used is the guest one.
       View v = inflater.inflate(R.layout.amd_fragment_login_guest,null);
        this.setUserNameET((EditText)v.findViewById(R.id.amd_styledEditText));
        this.setNotificationBar((AMDNotificationView)v.findViewById(R.id.amd_notification));
        this.setThrobberBtn((AMDThrobberButtonView)v.findViewById(R.id.amd_approve));
        // The clickable button sits inside the throbber view, and its id is the one onClick
        // matches.
        AMDButtonView btn = (AMDButtonView) getThrobberBtn().findViewById(R.id.amd_throbber_btn);
        String[] arr = getResources().getStringArray(R.array.amd_funny_ok_array);
        Random r = new Random();
        // nextInt(arr.length) yields an index from 0 to length-1, so a 3-entry array gives 0, 1 or
        // 2. The array must not be empty, because nextInt rejects a bound of 0.
        String ok = arr[r.nextInt(arr.length)];
        btn.setTextNoChange(ok);
        btn.setOnClickListener(this);
        return v;

    }
}
