/*
 * A title-less dialog whose single button starts a Facebook read-permission login. The fragment
 * itself starts the login, so the answer comes back to its onActivityResult. That method forwards
 * the answer to the shared CallbackManager and then closes the dialog.
 */
package com.dh.platform.channel.facebook;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Arrays;

/**
 * Facebook 登录界面. The sign-in answers through onActivityResult, which hands it to the channel's
 * CallbackManager and so to the callback registered in doInit. Cancelling reports a cancel there.
 */
public class FacebookLoginFragment extends DialogFragment {

    public static FacebookLoginFragment newInstance() {
        return new FacebookLoginFragment();
    }

    public void showDialog(FragmentManager manager, String tag) {
        // Committing with state loss lets the dialog be added even after the activity saved its
        // state, at the cost of not being restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_facebook_login", getActivity()), container, false);
        DHUIHelper.findViewById(view, "dh_facebook_login_btn", getActivity()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("facebook logInWithReadPermissions");
                // Passing the fragment, not the activity, routes the result to this fragment's
                // onActivityResult.
                DHPlatform2facebook.getInstance().getLoginManager().logInWithReadPermissions(FacebookLoginFragment.this,
                        Arrays.asList("public_profile", "email", "user_friends"));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHPlatform2facebook.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // The dialog closes after any result, whatever its code, because the callback manager
        // already has the answer.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside tap produces no activity result, so a cancelled result is fed
        // in under the login request code to reach the same login callback.
        DHPlatform2facebook.getInstance().getCallbackManager().onActivityResult(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
    }
}
