// Stands in for the Facebook SDK's LoginManager (sign-in service, not available here): opens the
// sign-in screen (com.facebook.FacebookActivity) for a result, which the fragment's
// onActivityResult hands to the registered CallbackManager. A test can make the next login fail, be
// cancelled or have a permission declined.
package com.facebook.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static String nextFailure;
    private static String nextDeclined;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests: the next login is cancelled by the user (true) or fails (false). */
    public static void failNextLogin(boolean cancel) {
        nextFailure = cancel ? "cancel" : "error";
    }

    /** For tests: at the next login the user declines this permission. */
    public static void declineNextPermission(String permission) {
        nextDeclined = permission;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.getActivity(), FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        intent.putExtra(FacebookActivity.EXTRA_FAILURE, nextFailure);
        intent.putExtra(FacebookActivity.EXTRA_DECLINED, nextDeclined);
        nextFailure = null;
        nextDeclined = null;
        fragment.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
    }
}
