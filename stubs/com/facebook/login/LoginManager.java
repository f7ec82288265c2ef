// Stand-in for the Facebook Android SDK's LoginManager: a sign-in answers at once as a user made from the app id, through the activity result.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private int signIns;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * Opens no login screen: it posts a result straight to the fragment's onActivityResult, with
     * an error when no app id is set, or a made-up token valid for sixty days whose user id
     * depends only on the app id.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent();
        String appId = FacebookSdk.getApplicationId();
        if (appId == null) {
            data.putExtra("error", "The Facebook app id is not set: add meta-data " + FacebookSdk.APPLICATION_ID_PROPERTY);
        } else {
            signIns++;
            String userId = String.valueOf(UUID.nameUUIDFromBytes(("facebook:" + appId).getBytes()).getMostSignificantBits()
                    & 0xFFFFFFFFFFFFFL);
            String token = "EAA" + UUID.nameUUIDFromBytes((appId + ":" + permissions + ":" + signIns).getBytes())
                    .toString().replace("-", "");
            data.putExtra("access_token", token);
            data.putExtra("application_id", appId);
            data.putExtra("user_id", userId);
            data.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
            data.putExtra("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * Clears only the token; the SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("application_id"),
                    data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"),
                    new Date(data.getLongExtra("expires_at", 0)));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
