/*
 * Acts as the union platform in front of the sign-in and pay channels. init fetches the app's
 * sign-in config from the server, saves it with its pay types, then sets up every channel it
 * names. Login offers the last sign-in channel through the history dialog, or the channel list
 * through the cross dialog. On success the union of the stored login channel becomes
 * mChannelUnion. Logout, exit, link, activity results and lifecycle calls go to mChannelUnion when
 * it is set, and a successful logout clears it.
 */
package com.dh.platform.channel.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.ConfigManager;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.entities.DHSigninInit;
import com.dh.platform.channel.dh.ui.DHPayListFragment;
import com.dh.platform.channel.dh.ui.DHSigninCrossDialog;
import com.dh.platform.channel.dh.ui.DHSigninHistoryDialog;
import com.dh.platform.channel.renberex.DHSigninCfg;
import com.dh.platform.channel.renberex.WebViewActivity;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.types.ChannelType;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The oversea union: its sign-in config and pay types come from the server; players sign in with
 * the channels of that config (or as guests), again with the last one, and pay from a list of the
 * pay channels. Logout, exit, link and the lifecycle go to the channel signed in with.
 */
public class DHPlatform2dh extends IDHPlatformUnion {
	private static DHPlatform2dh instance = new DHPlatform2dh();

	/**
	 * The channel union signed in with; null before any sign-in and after a successful logout, and
	 * while it is null, lifecycle calls are dropped.
	 */
	private IDHPlatformUnion mChannelUnion;

	public static DHPlatform2dh getInstance() {
		return instance;
	}

	private DHPlatform2dh() {
	}

	@Override
	public void init(final Activity activity, final IDHSDKCallback callback) {
		ConfigManager.init(activity);
		// The app id comes from the framework config and is used both in the request and when
		// saving the init info, so the two always match.
		final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "" + appId);
		DHHttpUtils.get(activity, DHUrl.signinInitUrl(activity), params, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = DHJsonUtils.fromJson(t);
				DHSigninInit init = DHJsonUtils.fromJson(t, DHSigninInit.class);
				// Both parses must succeed and result must be 1; only then are the sign-in config
				// and the pay types from field ptype saved.
				if (json != null && json.optInt("result") == 1 && init != null) {
					init.saveInitInfo(activity, appId);
					init.savePayTypes(activity, json.optString("ptype"));
					initChannels(activity);
					callback.onDHSDKResult(0, 0, "init success");
				} else {
					// On a bad answer or a network failure the channels are still set up from the
					// config saved earlier, and the caller gets result 1 with the raw text or the
					// error message.
					initChannels(activity);
					callback.onDHSDKResult(0, 1, t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				initChannels(activity);
				callback.onDHSDKResult(0, 1, strMsg);
			}
		});
	}

	/**
	 * Channel setup results are only logged here and never reach the game's callback.
	 */
	private static final IDHSDKCallback LOG = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int request, int result, String data) {
			Log.d("channel init " + request + "," + result + ": " + data);
		}
	};

	/** Sets up the sign-in and the pay channels of the saved sign-in config. */
	private void initChannels(Activity activity) {
		// Sign-in channels get initLogin and pay channels get init; ids that map to no registered
		// union are skipped.
		for (String channel : signinChannels(activity)) {
			IDHPlatformUnion union = ChannelRegistry.getUnion(name(channel));
			if (union != null) {
				union.initLogin(activity, LOG);
			}
		}
		for (String channel : payChannels(activity)) {
			IDHPlatformUnion union = ChannelRegistry.getUnion(name(channel));
			if (union != null) {
				union.init(activity, LOG);
			}
		}
	}

	private static String[] payChannels(Activity activity) {
		// Pay types are kept as one string split on '|', e.g. "3|7" gives {"3", "7"}; an empty
		// string gives one empty entry, which name() maps to "".
		return DHSigninCfg.queryPayType(activity).split("\\|");
	}

	private static String[] signinChannels(Activity activity) {
		// The saved oauth value is a JSON array of channel ids as strings; a null parse result
		// becomes an empty array, so the loops and the cross dialog see no channels.
		String[] channels = DHJsonUtils.fromJson(DHSigninCfg.queryOauthValue(activity), String[].class);
		return channels == null ? new String[0] : channels;
	}

	private static String name(String loginChannel) {
		// Maps a numeric LoginChannel id to its channel name; a non-numeric id such as "" gives ""
		// instead of throwing.
		try {
			return new ChannelType.LoginChannel(Integer.parseInt(loginChannel)).getChannel();
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * With a last sign-in channel the history dialog signs in with it again; else, or when the
	 * player changes account, the cross dialog lists the sign-in channels.
	 */
	@Override
	public void login(final Activity activity, final IDHSDKCallback callback) {
		// A stored channel of 0 or less means there is no earlier sign-in, for example after
		// logout has stored 0, so the player picks from the list.
		int last = ChannelRegistry.getLoginChannel(activity);
		if (last <= 0) {
			showCrossDialog(activity, callback);
			return;
		}
		DHSigninHistoryDialog dialog = DHSigninHistoryDialog.newInstance(last);
		dialog.setDHSDKCallback(1, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				// Any non-zero result from the history dialog falls back to the cross dialog
				// rather than failing the login.
				if (result == 0) {
					signedIn(activity, callback, data);
				} else {
					showCrossDialog(activity, callback);
				}
			}
		});
		dialog.showDialog(activity, "dh_signin_history_dialog");
	}

	@Override
	public void openLogin(Activity activity, IDHSDKCallback callback) {
		// Always shows the channel list and skips the quick re-sign-in with the last channel.
		showCrossDialog(activity, callback);
	}

	private void showCrossDialog(final Activity activity, final IDHSDKCallback callback) {
		DHSigninCrossDialog dialog = DHSigninCrossDialog.newInstance(signinChannels(activity));
		dialog.setDHSDKCallback(1, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				if (result == 0) {
					signedIn(activity, callback, data);
				} else {
					// A failure from the list reaches the game as request 1 result 1 with the
					// dialog's data.
					callback.onDHSDKResult(1, 1, data);
				}
			}
		});
		dialog.showDialog(activity, "dh_signin_cross_dialog");
	}

	private void signedIn(Activity activity, IDHSDKCallback callback, String data) {
		// The union is looked up by the login channel stored when this runs, so mChannelUnion
		// follows the channel that was actually used.
		updateUnion(ChannelRegistry.getUnion(new ChannelType.LoginChannel(ChannelRegistry.getLoginChannel(activity)).getChannel()));
		callback.onDHSDKResult(1, 0, data);
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		// The pay list is built from the saved pay types on each call, so it reflects the config
		// of the last successful init.
		DHPayListFragment fragment = DHPayListFragment.newInstance(payChannels(activity));
		fragment.setPayInfo(payInfo);
		fragment.setCallback(callback);
		fragment.showDialog(activity);
	}

	/** The signed-in account's page at the user center of the server's app config. */
	@Override
	public void openUserCenter(Activity activity) {
		// The account fields come from the shared login result, so the page opens for whoever
		// signed in last.
		DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "" + DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId"));
		params.put("userid", login.accountid);
		params.put("username", login.account);
		params.put("token", login.token);
		params.put("logintype", login.logintype);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("dh_web_url", DHHttpUtils.getUrlWithQueryString(ConfigManager.getAppConfig(activity).userCenterSite, params));
		activity.startActivity(intent);
	}

	@Override
	public void updateUnion(IDHPlatformUnion union) {
		mChannelUnion = union;
	}

	@Override
	public void logout(final Activity activity, final IDHSDKCallback callback) {
		IDHSDKCallback loggedOut = new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				// Only a successful logout (request 4, result 0) stores login channel 0 and drops
				// mChannelUnion, so the next login shows the channel list; every result is passed
				// on to the game unchanged.
				if (request == 4 && result == 0) {
					ChannelRegistry.saveLoginChannel(activity, 0);
					mChannelUnion = null;
				}
				callback.onDHSDKResult(request, result, data);
			}
		};
		if (mChannelUnion != null) {
			mChannelUnion.logout(activity, loggedOut);
		} else {
			// With no channel signed in, logout succeeds at once through the same callback, which
			// still resets the stored channel.
			loggedOut.onDHSDKResult(4, 0, "logout");
		}
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		if (mChannelUnion != null) {
			mChannelUnion.exit(activity, callback);
		} else {
			// Without a signed-in channel, exit falls back to the base platform's exit.
			super.exit(activity, callback);
		}
	}

	@Override
	public void link(Activity activity, IDHSDKCallback callback) {
		if (mChannelUnion != null) {
			mChannelUnion.link(activity, callback);
		} else {
			// Both link forms fail with request 23 result 1 when no channel is signed in.
			callback.onDHSDKResult(23, 1, "no channel to link");
		}
	}

	@Override
	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
		if (mChannelUnion != null) {
			mChannelUnion.link(activity, channelName, callback);
		} else {
			callback.onDHSDKResult(23, 1, "no channel to link");
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Activity results and the lifecycle calls below reach only the signed-in channel and are
		// ignored otherwise.
		if (mChannelUnion != null) {
			mChannelUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (mChannelUnion != null) {
			mChannelUnion.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mChannelUnion != null) {
			mChannelUnion.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onBackPressed(activity);
		}
	}

	@Override
	public void onCreate(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onStart(activity);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onRestart(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onPause(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (mChannelUnion != null) {
			mChannelUnion.onDestroy(activity);
		}
	}
}
