/*
 * Facebook login. initFacebookSdk sets the app id, starts the SDK and creates the callback
 * manager, and setFacebookRegCallback attaches a login listener to that manager. loginFacebook
 * asks only for the public profile. Its answer returns through the host activity, which must pass
 * it to onActivityResult for the listener to fire.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixlanor.dominogl.R;

import java.util.Arrays;

public class FacebookSdkLogic {

    private static final String TAG = FacebookSdkLogic.class.getSimpleName() + " ";
    /**
     * Set by initFacebookSdk, which must run first. Until then, login and onActivityResult have no
     * activity or callback manager to use.
     */
    private static Activity mActivity;
    private static CallbackManager mCallbackManager;

    public static void initFacebookSdk(Activity activity) {
        mActivity = activity;
        // The app id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(activity.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
    }

    // The files name no native callback for the login, so its answer is only logged.
    public static void setFacebookRegCallback() {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the user id of the new access token is logged.
                Log.d(TAG, "login onSuccess userId=" + loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "login onError " + error.getMessage());
            }
        });
    }

    public static void loginFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
