// Stands in for the Facebook SDK's sign-in screen (sign-in service, not available here): signs in
// at once, granting the asked permissions, as the user named by the setting "facebook.user.id",
// and returns the user id and a new token; LoginManager.failNextLogin makes it cancel or fail,
// LoginManager.declineNextPermission makes the user decline one permission.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_FAILURE = "failure";
    public static final String EXTRA_DECLINED = "declined";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String failure = getIntent().getStringExtra(EXTRA_FAILURE);
        if ("cancel".equals(failure)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            if ("error".equals(failure)) {
                data.putExtra(EXTRA_ERROR, "sign-in failed");
            } else {
                data.putExtra(EXTRA_USER_ID, System.getProperty("facebook.user.id", "1000001"));
                data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
                ArrayList<String> granted = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
                granted.remove(getIntent().getStringExtra(EXTRA_DECLINED));
                data.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
