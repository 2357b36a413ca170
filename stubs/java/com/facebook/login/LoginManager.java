package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (its published POMs don't resolve here). There is no
 * Facebook account on this host, so a login is answered cancelled, later on the main looper, unless
 * a test has set a result with setTestLoginResult. A successful login makes its token the current
 * one; logOut clears it.
 */
public class LoginManager {
    private static LoginManager instance;
    private static LoginResult testLoginResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests only: the next login succeeds with this result instead of being cancelled. */
    public static void setTestLoginResult(LoginResult result) {
        testLoginResult = result;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LoginResult result = testLoginResult;
        testLoginResult = null;
        handler.post(() -> {
            if (callback == null) {
                return;
            }
            if (result != null) {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
