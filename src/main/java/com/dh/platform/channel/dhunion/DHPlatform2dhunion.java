/*
 * Signs players in, links accounts and forwards the remaining requests through one of two inner
 * unions, keeping the current account both in storage and in the SDK config's login result. A
 * plain login first tries the stored account and refreshes its token when the saved expiry has
 * passed. Otherwise it shows a sign-in dialog that keeps reopening until it succeeds. A channel
 * login either goes straight to the channel or signs in with it and then asks the server to
 * confirm the account, offering a registration dialog when the server answers 20. Linking queries
 * the bound channels, shows a link dialog, then signs in with the chosen channel and posts the
 * link. init must run first: until it sets mUnion, channel login, link, pay, logout and real-name
 * requests report failure, and lifecycle, sku and real-name checks do nothing.
 */
package com.dh.platform.channel.dhunion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogger;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.entity.LoginData;
import com.dh.platform.channel.dhunion.ui.DHLinkDialog;
import com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;
import com.dh.platform.channel.renberex.DHPlatform2dianhun;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.manager.LoginManager;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.floatball.FloatBallManager;
import com.dh.server.DHAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Union platform that picks an inner union from the "dh_mode" config (0 uses "dh", 1 uses
 * "renberex") and forwards pay, exit and lifecycle calls to it. Guest login, SSO login, account
 * linking and the float ball are handled here. It is a singleton whose state sits in static
 * fields; init sets that state and onDestroy clears it. In callbacks from this class, result 0
 * means success and 1 means failure. The request codes are 1 login, 2 pay, 3 exit, 4 logout, 22
 * real-name, 23 link and 24 linked-info query.
 */
public class DHPlatform2dhunion extends IDHPlatformUnion {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance,
	 * so the instance fields below are shared by every caller.
	 */
	private static DHPlatform2dhunion mDHPlatform2dhunion = new DHPlatform2dhunion();

	/**
	 * Overwritten by most public entry points, so it holds the activity of the latest call;
	 * onDestroy sets it to null and getActivity returns it.
	 */
	private Activity mActivity;

	/**
	 * Replaced on the same calls as mActivity. Several inner callbacks read this field when they
	 * fire instead of their own parameter, so results of a pending call go to whichever callback
	 * the latest entry point stored.
	 */
	private IDHSDKCallback mDhsdkCallback;

	/**
	 * Inner union chosen by init; null before init, after onDestroy or when dh_mode is neither 0
	 * nor 1, and most entry points test it before forwarding.
	 */
	private static IDHPlatformUnion mUnion;

	private static final int OVERSEA = 0;

	private static final int DOMESTIC = 1;

	/**
	 * Stays -1 until init reads dh_mode; any value other than 0 or 1 falls to the default branches
	 * of the mode switches.
	 */
	private static int mMode = -1;

	/**
	 * Either null or the object returned by getSDKCfg().getLoginResult(), cleared and refilled in
	 * place by the stored-login, guest and SSO-registration paths.
	 */
	private static DHPlatformLoginResult mLoginResult;

	private static boolean isLogout = false;

	/**
	 * Kept between calls, unlike the local of the same name in showLinkDialog;
	 * showSigninCrossDialog is its only writer, and neither init nor onDestroy resets it.
	 */
	String[] logintype = null;

	private DHPlatform2dhunion() {
	}

	public static DHPlatform2dhunion getInstance() {
		return mDHPlatform2dhunion;
	}

	@Override
	public String sdkVersion() {
		return "1.1";
	}

	@Override
	public void init(Activity activity, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// Reset so a login from an earlier init does not carry over; link and queryLinkedInfo
		// reload it from storage when they need it.
		mLoginResult = null;
		isLogout = false;
		// The same dh_mode key drives showCenter; a value other than 0 or 1 leaves mUnion null and
		// ends in the "init fail" report below.
		mMode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode");
		switch (mMode) {
		case OVERSEA:
			mUnion = ChannelRegistry.getUnion("dh");
			break;
		case DOMESTIC:
			mUnion = ChannelRegistry.getUnion("renberex");
			break;
		default:
			mUnion = null;
			break;
		}
		if (mUnion != null) {
			// Results of the inner union's init pass through unchanged, with its own request and
			// result codes.
			mUnion.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int request, int result, String data) {
					dhsdkCallback.onDHSDKResult(request, result, data);
				}
			});
			// With dh_center on, this class owns the float ball: a tap opens the mode's user
			// center, and the inner union's own float is hidden so that only one ball shows.
			if (showCenter()) {
				FloatBallManager.getInstance(mActivity).init(mActivity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUserCenter(mActivity);
					}
				});
				mUnion.hideFloat(activity);
			}
		} else {
			// Unlike the other failures, init reports request code 0.
			dhsdkCallback.onDHSDKResult(0, 1, "init fail");
		}
	}

	/**
	 * dh_center defaults to true in oversea mode and false otherwise. For example, mode 1 with no
	 * dh_center gives false, so showFloat, hideFloat and the logout hide all do nothing.
	 */
	private boolean showCenter() {
		int mode = DHFramework.getInstance().getConf(mActivity).DATA.getInt("dh_mode");
		return DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_center", mode == OVERSEA);
	}

	/**
	 * Reuses the stored account only when it carries a timestamp. A failed refresh, or no usable
	 * stored account, falls back to the sign-in dialog with the same callback, and results whose
	 * request code is not 1 are dropped.
	 */
	private void autoLogin(final Activity activity, final IDHSDKCallback callback) {
		// Besides returning the parsed copy, this refills mLoginResult from storage.
		DHPlatformLoginResult result = getCurrentLoginResult(activity);
		if (result != null && !DHTextUtils.isEmpty(result.timestamp)) {
			refreshTokenIfNeeded(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int request, int result, String data) {
					if (request == 1) {
						if (result == 0) {
							callback.onDHSDKResult(request, result, data);
						} else {
							showSigninCrossDialog(activity, null, callback);
						}
					}
				}
			}, result);
		} else {
			showSigninCrossDialog(activity, null, callback);
		}
	}

	private void refreshTokenIfNeeded(final Activity activity, final IDHSDKCallback callback, DHPlatformLoginResult result) {
		// timestamp holds an expiry in seconds. With expire 100 and current 105 the difference is
		// -5, so the token is refreshed; an expiry at or after the current second reuses the
		// stored result as is.
		long expire = Long.valueOf(result.timestamp);
		long current = System.currentTimeMillis() / 1000;
		if ((expire - current) < 0) {
			DHAPI.refreshToken(activity, result.accountid, result.token, String.valueOf(result.region), new DHHttpCallBack<String>(activity) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject jobj = DHJsonUtils.fromJson(t);
					if (jobj != null) {
						// The server marks success with result 1; only then, and with a data
						// object present, is the stored login replaced.
						int result = jobj.optInt("result");
						if (result == 1) {
							JSONObject data = jobj.optJSONObject("data");
							if (data != null) {
								String json = data.toString();
								// Parsing into DHPlatformLoginResult and back keeps only that
								// class's fields in what is saved and returned.
								DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(json, DHPlatformLoginResult.class);
								String resultData = DHJsonUtils.toJson(loginResult);
								ChannelRegistry.saveLoginResult(activity, resultData);
								callback.onDHSDKResult(1, 0, resultData);
								return;
							}
						}
					}
					// Any other answer, including text that is not JSON, reaches the caller raw as
					// a request 1 failure.
					callback.onDHSDKResult(1, 1, t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					callback.onDHSDKResult(1, 1, strMsg);
				}
			});
		} else {
			// A token that has not expired is handed back without a server call, still as a
			// request 1 success.
			String data = DHJsonUtils.toJson(result);
			callback.onDHSDKResult(1, 0, data);
		}
	}

	private void validToken(final Activity activity, String accountid, String account, String token) {
		DHAPI.validToken(activity, accountid, account, token, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jobj = DHJsonUtils.fromJson(t);
				if (jobj == null || jobj.optInt("result") != 1) {
					ChannelRegistry.clearLogin(activity);
					mLoginResult = null;
					DHPlatform.getInstance().getSDKCfg().clearCache();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Returns the parsed copy, not mLoginResult. A parsed result also refills mLoginResult field
	 * by field; an empty store, or a parse that yields null, leaves mLoginResult as it was.
	 */
	private DHPlatformLoginResult getCurrentLoginResult(Activity activity) {
		String json = ChannelRegistry.getLoginResult(activity);
		DHPlatformLoginResult tmp;
		if (DHTextUtils.isEmpty(json)) {
			tmp = null;
		} else {
			tmp = DHJsonUtils.fromJson(json, DHPlatformLoginResult.class);
			if (tmp != null) {
				// Fields are copied onto the SDK config's login result rather than replacing it,
				// and clear() first drops anything the list below does not set.
				mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
				mLoginResult.clear();
				mLoginResult.account = tmp.account;
				mLoginResult.accountid = tmp.accountid;
				mLoginResult.token = tmp.token;
				mLoginResult.accountview = tmp.accountview;
				mLoginResult.guestid = tmp.guestid;
				mLoginResult.mobileinfo = tmp.mobileinfo;
				mLoginResult.logintype = tmp.logintype;
				mLoginResult.sign = tmp.sign;
				mLoginResult.timestamp = tmp.timestamp;
				mLoginResult.memo = tmp.memo;
				mLoginResult.region = tmp.region;
				mLoginResult.bindChannel = tmp.bindChannel;
			}
		}
		return tmp;
	}

	/**
	 * Quick sign-in maps the server's result code. 1 saves the guest and returns the refilled
	 * login result, 5 fails with the raw answer and no toast, 20 asks for registration first, and
	 * any other code or a missing data object shows a sign-in error.
	 */
	public void guestLogin(final Activity activity, final IDHSDKCallback callback) {
		DHAPI.quickSignin(activity, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				GuestLoginData data = DHJsonUtils.fromJson(t, GuestLoginData.class);
				if (data != null && data.data != null) {
					switch (data.result) {
					case 1:
						// 游客登录成功
						updateGuestLoginResult(activity, data);
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
						break;
					case 5:
						callback.onDHSDKResult(1, 1, t);
						break;
					case 20:
						guestRegisterAndLogin(activity, callback, t, data);
						break;
					default:
						// 默认处理
						DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
						callback.onDHSDKResult(1, 1, t);
						break;
					}
				} else {
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
					callback.onDHSDKResult(1, 1, t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failures show the connection message and pass strMsg on as a request 1
				// failure.
				DHUIHelper.showConnectionFailed(activity, strMsg);
				callback.onDHSDKResult(1, 1, strMsg);
			}
		});
	}

	/**
	 * Builds the guest's login result on the SDK config object and saves it. accountid and
	 * timestamp become text through "" +, so an id of 42 is stored as "42", and guestid is set to
	 * empty.
	 */
	private void updateGuestLoginResult(Activity activity, GuestLoginData logindata) {
		LoginData data = logindata.data;
		mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		mLoginResult.clear();
		mLoginResult.token = data.token;
		mLoginResult.logintype = "LoginType_Quick_Visitor";
		mLoginResult.guestid = "";
		mLoginResult.mobileinfo = data.mobileinfo;
		mLoginResult.account = data.account;
		mLoginResult.accountid = "" + data.id;
		mLoginResult.timestamp = "" + data.timestamp;
		mLoginResult.sign = data.sign;
		mLoginResult.accountview = data.accountview;
		// bindChannel comes from the outer answer, not from data, and is kept as JSON text.
		mLoginResult.bindChannel = DHJsonUtils.toJson(logindata.bindChannel);
		mLoginResult.region = data.region;
		ChannelRegistry.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));
		// The toast only warns when the device id is empty; the login itself still succeeds.
		String imei = DHDeviceUtils.GetPhoneIEMI(activity);
		if (DHTextUtils.isEmpty(imei)) {
			DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_guest_lost_hint", activity));
		}
	}

	/**
	 * Result 20 means the guest account needs registration, so the dialog opens with its switch
	 * option. On success the original quick sign-in answer is saved as the guest login; on failure
	 * that answer comes back unchanged as serverData.
	 */
	private void guestRegisterAndLogin(final Activity activity, final IDHSDKCallback callback, final String serverData, final GuestLoginData logindata) {
		checkRegistrationOrSwitch(activity, "" + logindata.data.id, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				if (request == 1) {
					if (result == 0) {
						updateGuestLoginResult(activity, logindata);
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
					} else {
						callback.onDHSDKResult(1, 1, serverData);
					}
				}
			}
		});
	}

	/**
	 * The two registration helpers differ only in the second newInstance argument: the SSO path
	 * opens the dialog plainly and the guest path passes true. Both set the callback before
	 * showing.
	 */
	private void checkRegistration(final Activity activity, String accountid, final IDHSDKCallback callback) {
		RegistrationDialog dialog = RegistrationDialog.newInstance(accountid);
		dialog.setCallback(callback);
		dialog.showDialog(activity);
	}

	private void checkRegistrationOrSwitch(final Activity activity, String accountid, final IDHSDKCallback callback) {
		RegistrationDialog dialog = RegistrationDialog.newInstance(accountid, true);
		dialog.setCallback(callback);
		dialog.showDialog(activity);
	}

	/**
	 * 登陆
	 */
	@Override
	public void login(final Activity activity, final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		// LoginManager's stored result decides the route. With a token, a missing region clears
		// the login state and calls login again; with a region, auto-login runs.
		DHPlatformLoginResult result = LoginManager.currentLoginResult(mActivity);
		DHLogger.d("login", 2, false, "login result is  " + (result == null ? "null" : "no null"));
		if (null != result && !TextUtils.isEmpty(result.token)) {
			DHLogger.d("login", 2, false, "login result no null ");
			if (TextUtils.isEmpty(result.region)) {
				LoginManager.changeLoginState(mActivity, false);
				DHLogger.d("login", 2, false, "login  region  is null  ");
				// The second pass sees the login state that the line above cleared.
				login(mActivity, mDhsdkCallback);
			} else {
				DHLogger.d("login", 2, false, "login  region  exist  triggerAutoLogin");
				// On success the login state is recorded before the caller hears of it. Any
				// failure, whatever its request code, opens the sign-in dialog instead of reaching
				// the caller.
				triggerAutoLogin(mActivity, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int request, int result, String data) {
						if (result == 0) {
							LoginManager.changeLoginState(activity, true);
							mDhsdkCallback.onDHSDKResult(request, result, data);
						} else {
							DHLogger.d("login", 2, false, "login error" + data);
							showSigninCrossDialog(activity, null, mDhsdkCallback);
						}
					}
				});
			}
		} else {
			// Without a stored token, the dialog shows unless the login state is set and
			// auto-login is on. In that one case the stored account is tried, and this branch does
			// not call changeLoginState on success itself.
			if (!LoginManager.isLogin(activity)) {
				DHLogger.d("login", 2, false, "login  isLogin  false ");
				showSigninCrossDialog(activity, null, mDhsdkCallback);
			} else if (LoginManager.isAutoLogin(activity)) {
				triggerAutoLogin(mActivity, mDhsdkCallback);
			} else {
				showSigninCrossDialog(activity, null, mDhsdkCallback);
			}
		}
	}

	/**
	 * 主动打开登录界面
	 */
	@Override
	public void openLogin(Activity activity, IDHSDKCallback dhsdkCallback) {
		// Goes straight to the sign-in dialog, with no stored-account check.
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		showSigninCrossDialog(mActivity, null, mDhsdkCallback);
	}

	/**
	 * Success shows the float ball before the callback. A failure whose text parses as
	 * GuestLoginData is routed by its result: 5 reopens sign-in with the bound channels and 20
	 * without them, both reporting to mDhsdkCallback rather than callback. Other failures pass
	 * through, and only request 1 is handled.
	 */
	private void triggerAutoLogin(final Activity activity, final IDHSDKCallback callback) {
		autoLogin(activity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				if (request == 1) {
					if (result == 0) {
						showFloat(activity);
						callback.onDHSDKResult(request, result, data);
					} else {
						GuestLoginData logindata = DHJsonUtils.fromJson(data, GuestLoginData.class);
						if (logindata != null) {
							switch (logindata.result) {
							case 5:
								DHPlatform2dhunion.this.showSigninCrossDialog(activity, logindata.bindChannel, mDhsdkCallback);
								break;
							case 20:
								DHPlatform2dhunion.this.showSigninCrossDialog(activity, null, mDhsdkCallback);
								break;
							default:
								callback.onDHSDKResult(request, result, data);
								break;
							}
						} else {
							callback.onDHSDKResult(request, result, data);
						}
					}
				}
			}
		});
	}

	/**
	 * "guest" is handled here without a registry lookup. In oversea mode updateUnion runs before
	 * any branch. "esoul" logs in directly and saves the inner union's data verbatim; other
	 * channels go through the SSO server check. In domestic mode "renberex" logs in directly
	 * without updateUnion, and only other channels update the union and use SSO.
	 */
	@Override
	public void login(Activity activity, final String channelName, final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		if (mUnion == null) {
			// 未初始化
			callback.onDHSDKResult(1, 1, "fail to init platform");
		} else if ("guest".equals(channelName)) {
			guestLogin(activity, callback);
		} else {
			// The registry lookup checks the name here; the channel itself is then driven through
			// unionImpl below.
			IDHPlatformUnion unionImpl = ChannelRegistry.getUnion(channelName);
			if (unionImpl == null) {
				// 未定义channelName
				callback.onDHSDKResult(1, 1, "login type not defined");
			} else {
				switch (mMode) {
				case OVERSEA:
					mUnion.updateUnion(unionImpl);
					if ("esoul".equals(channelName)) {
						// The caller gets the channel's own request and result codes unchanged;
						// only a request 1 success is saved and shows the float ball.
						unionImplLogin(unionImpl, mActivity, new IDHSDKCallback() {
							@Override
							public void onDHSDKResult(int request, int result, String data) {
								if (request == 1 && result == 0) {
									// 海外版登录成功则保存登陆结果
									ChannelRegistry.saveLoginResult(mActivity, data);
									showFloat(mActivity);
								}
								mDhsdkCallback.onDHSDKResult(request, result, data);
							}
						});
					} else {
						ssoLogin(activity, callback, unionImpl);
					}
					break;
				case DOMESTIC:
					if ("renberex".equals(channelName)) {
						unionImplLogin(unionImpl, mActivity, new IDHSDKCallback() {
							@Override
							public void onDHSDKResult(int request, int result, String data) {
								if (request == 1 && result == 0) {
									// 国内版登录成功则保存登陆结果
									ChannelRegistry.saveLoginResult(mActivity, data);
									showFloat(mActivity);
								}
								mDhsdkCallback.onDHSDKResult(request, result, data);
							}
						});
					} else {
						mUnion.updateUnion(unionImpl);
						ssoLogin(activity, callback, unionImpl);
					}
					break;
				default:
					callback.onDHSDKResult(1, 1, "dh_mode not set");
					break;
				}
			}
		}
	}

	/**
	 * Channel sign-in is only a first step. Its success triggers the server check, while any other
	 * result, whatever its request code, becomes a request 1 failure carrying the channel's data.
	 */
	private void ssoLogin(final Activity activity, final IDHSDKCallback callback, IDHPlatformUnion unionImpl) {
		unionImplLogin(unionImpl, activity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				Log.d("request:" + request + ", resultCode:" + result + ", data:" + data);
				if (request == 1 && result == 0) {
					ssoLoginCheck(activity, callback);
				} else {
					callback.onDHSDKResult(1, 1, data);
				}
			}
		});
	}

	/**
	 * Asks the SDK config to verify the login for the channel id from ChannelRegistry, with an
	 * empty extra argument. Success shows the float ball and returns the checked result as JSON.
	 */
	private void ssoLoginCheck(final Activity activity, final IDHSDKCallback callback) {
		int channelId = ChannelRegistry.getChannelId(activity);
		DHPlatform.getInstance().getSDKCfg().checkLogin(activity, channelId, "", new LoginCallback() {
			@Override
			public void onResult(DHPlatformLoginResult dhsdkResult) {
				showFloat(activity);
				callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(dhsdkResult));
			}

			@Override
			public void onFailed(int errorNo, String strMsg) {
				// 判断授权失败的result，尝试注册->登陆
				JSONObject jobj = DHJsonUtils.fromJson(strMsg);
				if (jobj != null) {
					int result = jobj.optInt("result");
					// 20 is the same register-then-login code used by guest login; the failure
					// JSON itself carries the uid and token used after registration.
					if (result == 20) {
						ssoRegisterAndLogin(activity, callback, strMsg, jobj);
					} else {
						callback.onDHSDKResult(1, 1, strMsg);
					}
				} else {
					callback.onDHSDKResult(1, 1, strMsg);
				}
			}
		});
	}

	/**
	 * A loading dialog covers the linked-info query and is dismissed on every result. The link
	 * dialog opens only when the query succeeds and the answer allows binding; otherwise the
	 * query's own request 24 result, success included, goes to the caller.
	 */
	@Override
	public void link(Activity activity, final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		final DHLoadingDialog dialog = new DHLoadingDialog(activity);
		dialog.showDialog();
		this.queryLinkedInfo(mActivity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				dialog.dismissDialog();
				if (request == 24 && result == 0) {
					GuestLoginData logindata = DHJsonUtils.fromJson(data, GuestLoginData.class);
					if (logindata != null && logindata.canBind) {
						LinkedInfo[] infos = logindata.bindChannel;
						showLinkDialog(mActivity, infos, mDhsdkCallback);
					} else {
						mDhsdkCallback.onDHSDKResult(request, result, data);
					}
				} else {
					mDhsdkCallback.onDHSDKResult(request, result, data);
				}
			}
		});
	}

	private void showLinkDialog(Activity activity, LinkedInfo[] infos, IDHSDKCallback callback) {
		// This local hides the field, so the link dialog never touches the sign-in dialog's cached
		// list.
		String[] logintype = null;
		switch (mMode) {
		case OVERSEA:
			// An empty bindChannels falls back to google and facebook; a value without a pipe,
			// such as "google", becomes a one-entry array. Modes other than 0 and 1 leave the
			// array null and fail with request 23.
			String type = DHFramework.getInstance().getConf(activity).DATA.getString("bindChannels", "");
			if (TextUtils.isEmpty(type)) {
				type = "google|facebook";
			}
			Log.d("logintype: " + type);
			if (type.contains("|")) {
				logintype = type.split("\\|");
			} else {
				logintype = new String[] { type };
			}
			break;
		case DOMESTIC:
			logintype = new String[] { "qq", "wechat", "renberex" };
			break;
		}
		if (logintype != null) {
			DHLinkDialog dialog = DHLinkDialog.newInstance(logintype);
			dialog.setDHSDKCallback(23, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int request, int result, String data) {
					// Only a request 23 success shows the float ball; every result is passed on
					// when callback is not null.
					if (request == 23 && result == 0) {
						showFloat(activity);
					}
					if (callback != null) {
						callback.onDHSDKResult(request, result, data);
					}
				}
			});
			dialog.setLinkedAccount(infos);
			dialog.showDialog(activity, "dh_guest_link_dialog");
		} else {
			callback.onDHSDKResult(23, 1, "no link type defined");
		}
	}

	/**
	 * Oversea mode splits "dh_signinType" on "|". An empty setting yields a single empty entry,
	 * not null. Domestic mode fills the field only the first time and passes "renberex" as extra.
	 * Any other mode keeps whatever the field already holds; if that is null, the call fails with
	 * request code 1.
	 */
	private void showSigninCrossDialog(final Activity activity, LinkedInfo[] infos, final IDHSDKCallback callback) {
		String extra = "";
		switch (mMode) {
		case OVERSEA:
			String type = DHFramework.getInstance().getConf(activity).DATA.getString("dh_signinType", "");
			// For "google|facebook" the split gives two entries. The pipe is escaped because split
			// takes a regular expression, in which a bare pipe matches the empty string.
			if (type.contains("|")) {
				logintype = type.split("\\|");
			} else {
				logintype = new String[] { type };
			}
			break;
		case DOMESTIC:
			if (logintype == null) {
				logintype = DHPlatform2dianhun.getInstance().getLoginType();
			}
			extra = "renberex";
			break;
		}
		if (logintype != null) {
			DHSigninUnionDialog dialog = DHSigninUnionDialog.newInstance(logintype, extra);
			dialog.setDHSDKCallback(1, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int request, int result, String data) {
					// Only a success reaches the caller: it is saved, the login state is set and
					// the float ball is shown first. Any other result reopens the same dialog with
					// the same linked info once the old one is removed, so the caller never
					// receives a failure from the dialog itself.
					if (request == 1 && result == 0) {
						// LoginManager is the store that the no-argument login reads back on its
						// next call, not ChannelRegistry.
						LoginManager.saveLoginResult(activity, data);
						LoginManager.changeLoginState(activity, true);
						showFloat(activity);
						if (callback != null) {
							callback.onDHSDKResult(request, result, data);
						}
					} else {
						// Posting to the main looper defers the reopen until this callback has
						// returned; the new dialog reuses the tag "dhunion_cross_dialog".
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								activity.getFragmentManager().executePendingTransactions();
								showSigninCrossDialog(activity, infos, callback);
							}
						});
					}
				}
			});
			dialog.setLinkedAccount(infos);
			dialog.showDialog(activity, "dhunion_cross_dialog");
		} else {
			callback.onDHSDKResult(1, 1, "no logintype defined");
		}
	}

	/**
	 * Checks run in this order: init, channel, then login. The stored login is loaded into
	 * mLoginResult first, so direct "esoul" or "renberex" logins, which only save to storage,
	 * count as logged in.
	 */
	@Override
	public void link(Activity activity, final String channelName, final IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
		getCurrentLoginResult(activity);
		IDHPlatformUnion unionImpl = ChannelRegistry.getUnion(channelName);
		if (mUnion == null) {
			// 未初始化
			callback.onDHSDKResult(23, 1, "fail to init platform");
		} else if (unionImpl == null) {
			// 未定义channelName
			callback.onDHSDKResult(23, 1, "link type not defined");
		} else if (mLoginResult == null) {
			// 未登录
			callback.onDHSDKResult(23, 1, "login null");
		} else {
			switch (mMode) {
			case OVERSEA:
				mUnion.updateUnion(unionImpl);
				if ("esoul".equals(channelName)) {
					// Direct esoul linking uses the registry entry's own link, and only its
					// request 23 success shows the float ball.
					guestLinkEsoul(activity, unionImpl, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int request, int result, String data) {
							if (request == 23 && result == 0) {
								showFloat(activity);
							}
							if (callback != null) {
								callback.onDHSDKResult(request, result, data);
							}
						}
					});
				} else {
					loginLinkSso(activity, callback, unionImpl);
				}
				break;
			case DOMESTIC:
				if ("renberex".equals(channelName)) {
					// Domestic renberex linking goes through the inner union's link rather than
					// the registry entry.
					guestLinkRenberex(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int request, int result, String data) {
							if (request == 23 && result == 0) {
								showFloat(activity);
							}
							if (callback != null) {
								callback.onDHSDKResult(request, result, data);
							}
						}
					});
				} else {
					mUnion.updateUnion(unionImpl);
					loginLinkSso(activity, callback, unionImpl);
				}
				break;
			default:
				callback.onDHSDKResult(1, 1, "dh_mode not set");
				break;
			}
		}
	}

	private void guestLinkEsoul(Activity activity, IDHPlatformUnion union, IDHSDKCallback callback) {
		union.link(activity, "esoul", callback);
	}

	private void guestLinkRenberex(final Activity activity, final IDHSDKCallback callback) {
		mUnion.link(activity, "renberex", callback);
	}

	/**
	 * Signs in with the channel to obtain its credentials, then posts the link. A link failure
	 * whose answer parses as JSON also signs the channel back out, while non-JSON failure text,
	 * such as a network message, leaves it signed in. Every link result reaches callback.
	 */
	private void loginLinkSso(final Activity activity, final IDHSDKCallback callback, final IDHPlatformUnion unionImpl) {
		unionImplLogin(unionImpl, activity, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int resultCode, String data) {
				Log.d("request:" + request + ", resultCode:" + resultCode + ", data:" + data);
				if (request == 1 && resultCode == 0) {
					doLink(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int request, int result, String data) {
							if (request == 23) {
								if (result == 1) {
									JSONObject jobj = DHJsonUtils.fromJson(data);
									if (jobj != null) {
										unionImpl.logout(activity, new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(int request, int result, String data) {
												Log.d("request:" + request + ", result:" + result + "data:" + data);
											}
										});
									}
								} else {
									showFloat(activity);
								}
							}
							callback.onDHSDKResult(request, result, data);
						}
					});
				} else {
					// A failed channel sign-in is reported as request 23, not with the channel's
					// own code.
					DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_link", activity));
					callback.onDHSDKResult(23, 1, data);
				}
			}
		});
	}

	/**
	 * Every channel login in this class passes through here.
	 */
	private void unionImplLogin(IDHPlatformUnion unionImpl, final Activity activity, final IDHSDKCallback callback) {
		unionImpl.login(activity, callback);
	}

	private void doLink(final Activity activity, final IDHSDKCallback callback) {
		// The channel sign-in refilled the shared result: the account to link comes back from storage.
		getCurrentLoginResult(activity);
		// Precondition: mLoginResult is not null. link with a channel name checks this before any
		// path can reach here.
		DHAPI.guestLinkSso(activity, ChannelRegistry.getChannelId(activity), mLoginResult.accountid, mLoginResult.token, mLoginResult.memo, DHPlatform.getInstance().getSDKCfg().linkParam, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jObj = DHJsonUtils.fromJson(t);
				// result starts at 0, so an answer that is not JSON falls to the generic
				// "dh_err_link" message below.
				int result = 0;
				if (jObj != null) {
					result = jObj.optInt("result");
					if (result == 1) {
						// 成功
						int uid = jObj.optInt("uid");
						String uname = jObj.optString("uname");
						String token = jObj.optString("token");
						String memo = jObj.optString("memo");
						String loginType = jObj.optString("logintype");
						String region = jObj.optString("region");
						DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
						loginResult.clear();
						loginResult.logintype = loginType;
						loginResult.token = token;
						loginResult.memo = memo;
						loginResult.region = region;
						// Guests keep the uid as guestid and the name as mobileinfo; other
						// accounts use accountid and account. For example, LoginType_Quick_Visitor
						// with uid 7 sets guestid to "7" and does not set accountid.
						if (loginType.equals("LoginType_Quick_Visitor")) {
							loginResult.mobileinfo = uname;
							loginResult.guestid = "" + uid;
						} else {
							loginResult.accountid = "" + uid;
							loginResult.account = uname;
						}
						// The result object is updated, but this method writes nothing to storage.
						callback.onDHSDKResult(23, 0, DHJsonUtils.toJson(loginResult));
						return;
					}
				}
				String name;
				// Negative codes pick a specific message; for example -3 shows
				// "dh_err_link_has_linked". A JSON answer with any other result besides 1, 0
				// included, shows the generic one.
				switch (result) {
				case -1:// 无法登录
					name = "dh_err_link_not_login";
					break;
				case -2:// 已经创建
					name = "dh_err_link_has_created";
					break;
				case -3:// 已经绑定
					name = "dh_err_link_has_linked";
					break;
				case -4:// 绑定的账号已存在
					name = "dh_err_link_has_account";
					break;
				case -5:// 达到最大绑定次数
					name = "dh_err_link_to_max";
					break;
				default:
					name = "dh_err_link";
					break;
				}
				DHUIHelper.ShowToast(activity, DHResourceUtils.getString(name, activity));
				callback.onDHSDKResult(23, 1, t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DHUIHelper.showConnectionFailed(activity, strMsg);
				callback.onDHSDKResult(23, 1, strMsg);
			}
		});
	}

	/**
	 * Needs a stored login: getCurrentLoginResult both checks for it and refills mLoginResult,
	 * whose accountid and token are sent. Result 1 gives a request 24 success with the raw answer,
	 * which link then parses for canBind and bindChannel.
	 */
	@Override
	public void queryLinkedInfo(final Activity activity, final IDHSDKCallback callback) {
		DHPlatformLoginResult result = getCurrentLoginResult(activity);
		if (result != null) {
			DHAPI.queryLinkedInfo(activity, mLoginResult.accountid, mLoginResult.token, String.valueOf(mLoginResult.region), new DHHttpCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject jobj = DHJsonUtils.fromJson(t);
					if (jobj != null) {
						int result = jobj.optInt("result");
						if (result == 1) {
							callback.onDHSDKResult(24, 0, t);
						} else {
							callback.onDHSDKResult(24, 1, t);
						}
					} else {
						callback.onDHSDKResult(24, 1, t);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					callback.onDHSDKResult(24, 1, strMsg);
				}
			});
		} else {
			callback.onDHSDKResult(24, 1, "please login first");
		}
	}

	/**
	 * Forwarded unchanged; only the uninitialised case is answered here, with request 22.
	 */
	@Override
	public void realNameAuth(Activity activity, IDHSDKCallback dhsdkCallback) {
		if (mUnion != null) {
			mUnion.realNameAuth(activity, dhsdkCallback);
		} else {
			dhsdkCallback.onDHSDKResult(22, 1, "not init platform");
		}
	}

	/**
	 * Forwarded with the caller's callback, so pay results carry the inner union's codes.
	 */
	@Override
	public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, final IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if (mUnion != null) {
			mUnion.pay(activity, dhsdkPayInfo, dhsdkCallback);
		} else {
			dhsdkCallback.onDHSDKResult(2, 1, "init fail");
		}
	}

	/**
	 * The float ball is hidden only for request 4 with success. The login state, stored and in
	 * memory, is cleared only on success, and only after the caller is notified.
	 */
	@Override
	public void logout(final Activity activity, IDHSDKCallback dhsdkCallback) {
		Log.d("logout");
		isLogout = true;
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if (mUnion != null) {
			mUnion.logout(mActivity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int result, int resultCode, String data) {
					// The first argument, named result here, is the request code that
					// hideFloatBallAfterLogout compares with 4.
					hideFloatBallAfterLogout(result, resultCode);
					mDhsdkCallback.onDHSDKResult(result, resultCode, data);
					if (resultCode == 0) {
						LoginManager.changeLoginState(activity, false);
						DHPlatform.getInstance().getSDKCfg().clearCache();
						mLoginResult = null;
					}
				}
			});
		} else {
			dhsdkCallback.onDHSDKResult(4, 1, "init fail");
		}
	}

	private void hideFloatBallAfterLogout(int result, int resultCode) {
		// Also requires dh_center through showCenter, so with the center off, logout never touches
		// the float ball.
		if (showCenter() && result == 4 && resultCode == 0) {
			FloatBallManager.getInstance(mActivity).hide();
		}
	}

	/**
	 * A pure guest gets no user center. The center comes from the mode's registry entry rather
	 * than mUnion, and modes other than 0 and 1 open nothing.
	 */
	@Override
	public void openUserCenter(Activity activity) {
		if (!isPureGuestLogin()) {
			switch (mMode) {
			case OVERSEA:
				ChannelRegistry.getUnion("dh").openUserCenter(activity);
				break;
			case DOMESTIC:
				ChannelRegistry.getUnion("renberex").openUserCenter(activity);
				break;
			}
		}
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if (mUnion != null) {
			mUnion.exit(activity, dhsdkCallback);
		} else {
			// Without an inner union the exit is reported as a request 3 success, unlike the other
			// uninitialised entry points, which report failure.
			dhsdkCallback.onDHSDKResult(3, 0, "exit game");
		}
	}

	@Override
	public void showFloat(Activity activity) {
		// All three must hold: dh_center on, the SDK config logged in, and a login type other than
		// the quick visitor one.
		if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin() && !isPureGuestLogin()) {
			FloatBallManager.getInstance(activity).show(activity);
		}
	}

	/**
	 * Compares the SDK config's result with the logintype that updateGuestLoginResult writes for
	 * guests.
	 */
	private boolean isPureGuestLogin() {
		return DHPlatform.getInstance().getSDKCfg().getLoginResult().logintype.equals("LoginType_Quick_Visitor");
	}

	@Override
	public void hideFloat(Activity activity) {
		if (showCenter()) {
			FloatBallManager.getInstance(activity).hide();
		}
	}

	@Override
	public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
		// No callback is made when there is no inner union.
		if (mUnion != null) {
			mUnion.querySkus(activity, skus, callback);
		}
	}

	/**
	 * The lifecycle and intent hooks below forward to the inner union only when one exists;
	 * onResume and onPause also show and hide the float ball whether or not it does.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mUnion != null) {
			mUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (mUnion != null) {
			mUnion.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mUnion != null) {
			mUnion.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed(Activity activity) {
		if (mUnion != null) {
			mUnion.onBackPressed(activity);
		}
	}

	@Override
	public void onCreate(Activity activity) {
		if (mUnion != null) {
			mUnion.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (mUnion != null) {
			mUnion.onStart(activity);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		if (mUnion != null) {
			mUnion.onRestart(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (mUnion != null) {
			mUnion.onResume(activity);
		}
		showFloat(activity);
	}

	@Override
	public void onPause(Activity activity) {
		if (mUnion != null) {
			mUnion.onPause(activity);
		}
		hideFloat(activity);
	}

	@Override
	public void onStop(Activity activity) {
		if (mUnion != null) {
			mUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		// clear() runs on the object taken from the SDK config before the reference is dropped.
		// After this, mUnion is null and entry points behave as before init, while mMode and the
		// cached sign-in list keep their values.
		if (mUnion != null) {
			mUnion.onDestroy(activity);
		}
		if (mLoginResult != null) {
			mLoginResult.clear();
		}
		mLoginResult = null;
		isLogout = false;
		mActivity = null;
		mDhsdkCallback = null;
		mUnion = null;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public IDHSDKCallback getDHSDKCallback() {
		return mDhsdkCallback;
	}

	/**
	 * After registration succeeds, the login result is built from the failed check's JSON, with no
	 * new server call. uid is read as a number for the dialog and as text for the result, the
	 * caller is notified before the float ball shows, and nothing is saved to storage.
	 */
	private void ssoRegisterAndLogin(final Activity activity, final IDHSDKCallback callback, final String strMsg, final JSONObject jobj) {
		checkRegistration(activity, "" + jobj.optInt("uid"), new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int request, int result, String data) {
				if (request == 1) {
					if (result == 0) {
						mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
						mLoginResult.clear();
						mLoginResult.token = jobj.optString("token");
						mLoginResult.sign = jobj.optString("sign", "");
						mLoginResult.memo = jobj.optString("memo", "");
						mLoginResult.region = jobj.optString("region");
						mLoginResult.timestamp = jobj.optString("timestamp");

						String loginType = jobj.optString("logintype", "");
						mLoginResult.logintype = loginType;
						String accountid = jobj.optString("uid", "");
						String account = jobj.optString("uname", "");
						if (loginType.equals("LoginType_Quick_Visitor")) {
							mLoginResult.mobileinfo = account;
							mLoginResult.guestid = accountid;
						} else {
							mLoginResult.accountid = accountid;
							mLoginResult.account = account;
						}
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
						showFloat(activity);
					} else {
						// A failed registration returns the original check message, not the
						// dialog's data.
						DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
						callback.onDHSDKResult(1, 1, strMsg);
					}
				}
			}
		});
	}

	@Override
	public void checkRealName(Activity activity, IDHSDKCallback dhsdkCallback) {
		// Unlike realNameAuth, an uninitialised platform gets no callback here at all.
		Log.d("method  checkRealName  " + (mUnion == null ? "mUnion is null " : mUnion.getClass().getCanonicalName()));
		if (mUnion != null) {
			mUnion.checkRealName(activity, dhsdkCallback);
		}

	}

	@Override
	public void exec(Activity activity, String cmd, IDHUnionSDKCallback callback) {
		// cmd is JSON whose event_type selects the action; only "accountChange" is handled, and
		// any other non-empty event_type returns without calling callback. An empty event_type, or
		// invalid JSON, is reported through onFailure, the latter with the exception text.
		try {
			JSONObject object = new JSONObject(cmd);
			if (null != object) {
				String event_type = object.optString("event_type");
				if (!TextUtils.isEmpty(event_type)) {
					switch (event_type) {
					case "accountChange":
						accountChange(activity, cmd, callback);
						break;

					default:
						break;
					}
				} else {
					if (callback != null) {
						callback.onFailure(null, 0, " event_type is null ");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(null, 0, e.toString());
			}
		}

	}

	/**
	 * 切换账号
	 */
	private void accountChange(final Activity activity, String cmd, final IDHUnionSDKCallback callback) {
		// The quick sign-in only decides which sign-in dialog to show: result 5 passes the bound
		// channels, and any other result, success included, shows it without them.
		DHAPI.quickSignin(activity, new DHHttpCallBack<String>(activity) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				GuestLoginData data = DHJsonUtils.fromJson(t, GuestLoginData.class);
				if (data != null) {
					if (data.data != null) {
						switch (data.result) {
						case 5:
							DHPlatform2dhunion.this.showSigninCrossDialog(activity, data.bindChannel, new IDHSDKCallback() {

								@Override
								public void onDHSDKResult(int request, int resultCode, String data) {
									// The dialog's request code is dropped: result 0 becomes
									// onSuccess with the login JSON, and anything else becomes
									// onFailure with the text "error " in front.
									if (resultCode == 0) {
										if (callback != null) {
											callback.onSuccess(data);
										}
									} else {
										if (callback != null) {
											callback.onFailure(null, 0, "error " + data);
										}
									}
								}
							});
							break;
						default:
							DHPlatform2dhunion.this.showSigninCrossDialog(activity, null, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int request, int resultCode, String data) {
									if (resultCode == 0) {
										if (callback != null) {
											callback.onSuccess(data);
										}
									} else {
										if (callback != null) {
											callback.onFailure(null, 0, "error " + data);
										}
									}
								}
							});
							break;
						}
					}
				}
				// An answer without data is taken as a failed request: the sign-in shows all the same.
				if (data == null || data.data == null) {
					onFailure(null, 0, t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure still shows the sign-in dialog, without bound channels, and
				// maps its result the same way.
				DHPlatform2dhunion.this.showSigninCrossDialog(activity, null, new IDHSDKCallback() {
					@Override
					public void onDHSDKResult(int request, int resultCode, String data) {
						if (resultCode == 0) {
							if (callback != null) {
								callback.onSuccess(data);
							}
						} else {
							if (callback != null) {
								callback.onFailure(null, 0, "error " + data);
							}
						}
					}
				});
			}
		});

	}


}
