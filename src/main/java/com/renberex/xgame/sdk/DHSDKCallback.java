/*
 * Receives SDK results and routes each one by request code to the native game side, posting every
 * native callback through JavaNativeCalls.RunOnNativeThread. onDHSDKResult turns a type of zero
 * into the success flag for handleResult, whose switch picks login, account query, linking,
 * product list, logout or exit handling. Login and query share handleLogin, which parses the JSON
 * response and reports either the extracted fields or an empty failure result. Each posted task
 * catches exceptions and reports failure instead, and the static isInit flag records whether the
 * init request succeeded.
 */
package com.renberex.xgame.sdk;

import android.util.Log;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHSPUtils;
import com.renberex.xgame.JavaNativeCalls;
import com.renberex.xgame.XGameMainActivity;
import com.renberex.xgame.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSDKCallback implements IDHSDKCallback {
	private static final String TAG = "DHUnion";

	public static String uid = "";
	public static String uname = "";

	/**
	 * Set only by request code zero: true when that result arrived with type zero.
	 */
	public static boolean isInit = false;

	@Override
	public void onDHSDKResult(int code, int type, String response) {

		Log.e(TAG, "AA onDHSDKResult: ," + code + ", " + type + ", " + response);
		// The type is passed both as resultCode and, compared with zero, as the success flag; for
		// example code 1 with type 0 becomes a successful login.
		handleResult(code, type, response, type == 0);
	}

	/**
	 * Reports linked status 1 when isLogined, otherwise 0; if the native call throws, it is
	 * retried with 0.
	 */
	private void handleLink(boolean isLogined, final String info) {
		if (isLogined) {
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						JavaNativeCalls.onLinkedStatus(1);
					} catch (Exception e) {
						e.printStackTrace();
						JavaNativeCalls.onLinkedStatus(0);
					}
				}
			});
		}else {
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						JavaNativeCalls.onLinkedStatus(0);
					} catch (Exception e) {
						e.printStackTrace();
						JavaNativeCalls.onLinkedStatus(0);
					}
				}
			});
		}
	}

	private void handleLogin(boolean isLogined, final String info, final String tag){
		
		// Read through AppUtil with 1058 and 1 as fallback arguments; both values go to every
		// login callback, failure ones included.
		final int channelID = AppUtil.getMetaInt("dh_channelId", 1058);
		final int verifyRegion = AppUtil.getMetaInt("dh_mode", 1);
		
		// Stored login type from the SDK preferences with -2 as the fallback, forwarded unchanged
		// to doNativeCallLogin.
		final int kIntLoginType = DHSPUtils.getInstance(XGameMainActivity.mainActivity).getInt("loginType", -2);
		JSONObject jObj;
		try {
			// A response that is not a JSON object reports failure to the native side and returns
			// early, so the code below always has a parsed object.
			jObj = new JSONObject(info);
		} catch (JSONException e) {
			Log.d(TAG, "DHSDK DUMP..............................");
			e.printStackTrace();
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only the tags LOGIN and QUERY produce a callback; any other tag posts a
						// task that does nothing.
						if(tag.equals("LOGIN")){
							XGameSDKHelper.getInstance().doNativeCallLogin(0, "", "", "", "", "", channelID, 1, verifyRegion, "", "", 0, kIntLoginType, 0, "");
						}else if(tag.equals("QUERY")){
							JavaNativeCalls.onLinkedInfo(0, "", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(tag.equals("LOGIN")){
							XGameSDKHelper.getInstance().doNativeCallLogin(0, "", "", "", "", "", channelID, 1, verifyRegion, "", "", 0, kIntLoginType, 0, "");
						}else if(tag.equals("QUERY")){
							JavaNativeCalls.onLinkedInfo(0, "", "");
						}
					}
				}
			});
			return;
		}
		if(isLogined){
			// The opt getters return an empty string, zero or false for missing keys instead of
			// throwing, so absent fields reach the native side as empty values.
			final String kLoginType = jObj.optString("logintype");
			final String kGuestID = jObj.optString("guestid");
			final String kAccountID = jObj.optString("accountid");
			final String kMobileInfo = jObj.optString("mobileinfo");
			final String kAccount = jObj.optString("account");
			final String kToken = jObj.optString("token");
			
			final String tempBindChannel = jObj.optString("bindChannel");
			final int result = jObj.optInt("result");
			final boolean canBind = jObj.optBoolean("canBind");
			final long  timestamp = jObj.optLong("timestamp");
			final String sign = jObj.optString("sign");
			final String regionIDStr = jObj.optString("region");
			
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.d(TAG, "NativeThread onResults.....");
						if(tag.equals("LOGIN")){
							// An empty or non-numeric region makes Integer.valueOf throw; the
							// catch below then reports a failed login with region 1 but still
							// passes the parsed result code, e.g. region "" leads to
							// doNativeCallLogin(0, ..., result, ...).
							int regionID = Integer.valueOf(regionIDStr);
							XGameSDKHelper.getInstance().doNativeCallLogin(1, kLoginType, kToken, kAccountID, kGuestID, kMobileInfo, channelID, regionID, verifyRegion, kAccount, tempBindChannel, result, kIntLoginType, timestamp, sign);
						}else if(tag.equals("QUERY")){
							// The native side gets the bind flag as the text "true" or "false",
							// not as a boolean.
							String bind = "false";
							if (canBind) {
								bind = "true";
							}
							String bindChannel = tempBindChannel;
							if( bindChannel == null){
								bindChannel = "null";
							}
							JavaNativeCalls.onLinkedInfo(1, bindChannel, bind);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(tag.equals("LOGIN")){
							XGameSDKHelper.getInstance().doNativeCallLogin(0, "", "", "", "", "", channelID, 1, verifyRegion, "", "", result, kIntLoginType, 0, "");
						}else if(tag.equals("QUERY")){
							JavaNativeCalls.onLinkedInfo(1, "", "");
						}
					}
				}
			});
		}else{
			// On an unsuccessful result only the result code is taken from the JSON and forwarded
			// with empty login fields.
			final int result = jObj.optInt("result");
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(tag.equals("LOGIN")){
							XGameSDKHelper.getInstance().doNativeCallLogin(0, "", "", "", "", "", channelID, 1, verifyRegion, "", "", result, kIntLoginType, 0, "");
						}else if(tag.equals("QUERY")){
							JavaNativeCalls.onLinkedInfo(0, "", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(tag.equals("LOGIN")){
							XGameSDKHelper.getInstance().doNativeCallLogin(0, "", "", "", "", "", channelID, 1, verifyRegion, "", "", result, kIntLoginType, 0, "");
						}else if(tag.equals("QUERY")){
							JavaNativeCalls.onLinkedInfo(0, "", "");
						}
					}
				}
			});
		}
		
	}

	/**
	 * On success the SDK's raw response string goes to the native side unparsed; failure, or an
	 * exception from the native call, sends status 0 with an empty string.
	 */
	private void handleSkus(boolean isSuccess, final String result) {
		if (isSuccess) {
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						JavaNativeCalls.onQuerySkusInfo(1, result);
					} catch (Exception e) {
						e.printStackTrace();
						JavaNativeCalls.onQuerySkusInfo(0, "");
					}
				}
			});
		} else {
			JavaNativeCalls.RunOnNativeThread(new Runnable() {
				@Override
				public void run() {
					try {
						JavaNativeCalls.onQuerySkusInfo(0, "");
					} catch (Exception e) {
						e.printStackTrace();
						JavaNativeCalls.onQuerySkusInfo(0, "");
					}
				}
			});
		}
	}

	/**
	 * requestCode selects the action, resultCode is the raw SDK type and result is the precomputed
	 * success flag; codes 2 and 6 only log, and unknown codes reach the default log line.
	 */
	public void handleResult(int requestCode, int resultCode, final String jsonData, boolean result) {
		
		System.err.println("handleResult====1");
		switch (requestCode) {
		case 0:
			System.err.println("handleResult====2");
			isInit = result;
			break;
		case 3:
			System.err.println("handleResult====3");
			// Exit runs only when resultCode is zero, whatever the result flag says.
			if (resultCode == 0) {
				XGameSDKHelper.getInstance().exitGame();
			}
			break;
		case 1:
			System.err.println("handleResult====4");
			handleLogin(result, jsonData,"LOGIN");
			break;
		case 2:
			System.err.println("handleResult====8");
			break;
		case 4:
			System.err.println("handleResult====5");
			// The logout outcome goes to the native side as 1 for success or 0 for failure.
			if (result) {
				System.err.println("handleResult====6");
				JavaNativeCalls.RunOnNativeThread(new Runnable() {
					@Override
					public void run() {
						System.err.println("DHLogoutResult====1");
						try {
							System.err.println("DHLogoutResult====1");
							JavaNativeCalls.DHLogoutResult(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				System.err.println("handleResult====7");
				JavaNativeCalls.RunOnNativeThread(new Runnable() {
					@Override
					public void run() {
						try {
							System.err.println("DHLogoutResult====0");
							JavaNativeCalls.DHLogoutResult(0);
						} catch (Exception e) {

						}
					}
				});
			}
			break;
		
		case 5:
			System.err.println("handleResult====9");
			String resultStr = "";
			if (result) {
				resultStr += "play ok: ";
			} else {
				resultStr += "play fail: ";
			}
			resultStr += jsonData + "\n";
			break;
		case 6:
			System.err.println("handleResult====10");
			break;
		case 20:
			handleSkus(result, jsonData);
			break;

		case 23:
			handleLink(result, jsonData);
			break;
		// Code 24 reuses handleLogin with the QUERY tag, so it reports through onLinkedInfo rather
		// than doNativeCallLogin.
		case 24:
			handleLogin(result, jsonData,"QUERY");
			break;
		default:
			System.err.println("handleResult====11");

		}
	}
}
