/*
 * Asks the player to create an account for a given account id, then posts that id with the app id
 * to the register URL. A server result of 1 reports success with the server text. A bad answer or
 * a network failure shows a message and reports failure. The optional switch button reports
 * failure with "switch account". The dialog dismisses itself after each of these outcomes.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.server.DHUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks to create the union account of a new sign-in (server result 20) and registers it at the
 * server. Reports (1, 0) once registered; a refusal, a cancel or "switch account" report (1, 1).
 */
public class RegistrationDialog extends DHPlatformBaseDialog {

	private String mAccountid;
	private boolean mSwitch;

	/**
	 * Without the switch option the player can only register or cancel.
	 */
	public static RegistrationDialog newInstance(String accountid) {
		return newInstance(accountid, false);
	}

	/**
	 * With canSwitch the dialog also offers to sign in with another account instead.
	 */
	public static RegistrationDialog newInstance(String accountid, boolean canSwitch) {
		Bundle bundle = new Bundle();
		bundle.putString("accountid", accountid);
		// The arguments go in the Bundle, so onCreate restores the account id and switch flag when
		// the fragment is recreated.
		bundle.putBoolean("switch", canSwitch);
		RegistrationDialog dialog = new RegistrationDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAccountid = bundle.getString("accountid");
			mSwitch = bundle.getBoolean("switch");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, "dh_registration_dialog");
		showHideHead(View.GONE, View.VISIBLE, View.GONE);
		DHUIHelper.findViewById(view, "dh_register", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		View switchBtn = DHUIHelper.findViewById(view, "dh_register_switch", mCtx);
		// The switch button is hidden unless canSwitch was set.
		switchBtn.setVisibility(mSwitch ? View.VISIBLE : View.GONE);
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callbackFail(mRequestCode, "switch account");
				dismissDialog();
			}
		});
		return view;
	}

	private void register() {
		final Activity ctx = getShowActivity();
		// If there is no activity to show in any more, the dialog just dismisses and reports
		// nothing.
		if (ctx == null) {
			dismissDialog();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "" + DHFramework.getInstance().getConf(ctx).DATA.getInt("dh_appId"));
		params.put("accountid", mAccountid);
		DHHttpUtils.post(ctx, DHUrl.registerUrl(ctx), params, new DHHttpCallBack<String>(ctx) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jobj = DHJsonUtils.fromJson(t);
				// Only result 1 counts as registered; anything else, unparsable text included,
				// shows the register error toast and passes the raw text to the failure callback.
				if (jobj != null && jobj.optInt("result") == 1) {
					callbackOk(mRequestCode, t);
				} else {
					DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_register", ctx));
					callbackFail(mRequestCode, t);
				}
				// Dismissal comes after the callback in both branches, as it does for the network
				// failure below.
				dismissDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DHUIHelper.showConnectionFailed(ctx, strMsg);
				callbackFail(mRequestCode, strMsg);
				dismissDialog();
			}
		});
	}

	public void setCallback(IDHSDKCallback callback) {
		// The game's callback is set for request 1, the same request code the sign-in dialogs use.
		setDHSDKCallback(1, callback);
	}

	public void showDialog(Activity activity) {
		showDialog(activity, "dh_registration_dialog");
	}
}
