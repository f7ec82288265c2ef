/*
 * Routes game SDK calls to a channel-specific IDHPlatformUnion chosen by the configured channel
 * name. Most public methods first run checkReady. It requires initialized framework configuration
 * with a non-empty dh_channelName and lazily loads the union through ChannelRegistry; on failure
 * it reports code 1 with that method's API number. Calls are posted to the activity's UI thread,
 * and wrapping callbacks log results, save login or link data, and then relay the result to the
 * caller. init also sets up logging and starts a background consume service once, until exit
 * resets that state.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogBaseInfo;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.types.ChannelType;
import com.dh.platform.config.SdkConfig;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.manager.LoginManager;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.utils.DHTransService;
import com.dh.plugin.base.platform.DHBasePlatform;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * An eager singleton: platformUnion stays null until a checkReady succeeds, and it is then reused
 * for the rest of the process.
 */
public class DHPlatform extends DHBasePlatform {

	/**
	 * Set only by loadPlatform and never cleared. openUserCenter, showFloat, hideFloat and
	 * reservatMethod use it without checkReady, so they rely on an earlier checked call having
	 * loaded it.
	 */
	private IDHPlatformUnion platformUnion;
	private SdkConfig sdkCfg;
	private static DHPlatform instance = new DHPlatform();
	
	public static DHPlatform getInstance() {
		return instance;
	}

	private DHPlatform() {
		sdkCfg = new SdkConfig();
	}

	public SdkConfig getSDKCfg() {
		return sdkCfg;
	}

	@Override
	public void initApplication(Application app) {
		// The Application serves as the context for reading configuration, and with no callback a
		// failed check is silent.
		if (checkReady(app, 0, null)) {
			platformUnion.initApplication(app);
		}
	}

	@Override
	public void setGameUserInfo(Activity act, String typeStr ,String gameUserInfo) {
		Log.d("type:" + typeStr + ";gameUserInfo: " + gameUserInfo);
		if (checkReady(act, 0, null)) {
			DHPlatformGameUserInfo user = DHJsonUtils.fromJson(
					gameUserInfo, DHPlatformGameUserInfo.class);
			// A null parse result stops the call before the union sees it.
			if (null == user) {
				Log.e("gameUserInfo不能为空");
				return;
			}
			platformUnion.setGameUserInfo(act,typeStr, user);
		}
	}

	/**
	 * Static, so shared by the process. init creates the pool and exit shuts it down, while
	 * consumeStarted keeps init from starting the consume service twice.
	 */
	private static ExecutorService transThreadPool = null;
	private static boolean consumeStarted = false;
	private Activity mActivity;
	@Override
	public void init(final Activity act, final IDHSDKCallback callback) {
		mActivity = act;
		if (checkReady(act, 0, callback)) {
		
			// The dh_eng metadata flag selects the logger type, 1 when true and 0 otherwise, and
			// the channel name is attached to the log setup below.
			DHFramework.DHConfig conf = DHFramework.getInstance().getConf(act);
			String channel = conf.DATA.getString("dh_channelName");
			boolean loggable = DHMetaDataUtils.getBoolean(act, "dh_eng");
			
			// Registers the channel name and the union's SDK version as extra log values, and
			// writes log files under the external cache directory.
			DHLogInit.builder()
			.context(act)
			.tag("DHUnion")
			.loggerType(loggable ? 1 : 0)
			.errorHandle(2)
			.baseInfo(DHLogBaseInfo.class)
			.url("https://sdk-log.example/")
			.put("channel_name", channel)
			.put("channel_sdk_version", platformUnion.sdkVersion())
			.fileDirectory(DHUtils.getExternalCacheDir(act).toString())
			.build();
			
			Log.d("isStartConsume:" + consumeStarted);
			// Only the first init after startup, or after exit, creates the pool and starts
			// DHTransService with the query-and-consume action.
			if (!consumeStarted) {
				if (null == transThreadPool)
					transThreadPool = Executors.newCachedThreadPool();

				try {
					Intent startConsumer = new Intent(act, DHTransService.class);
					startConsumer.setAction("action.dh.queryandconsume");
					act.startService(startConsumer);
				} catch (Exception e) {
					new DHException(e).log();
				}

				consumeStarted = true;
			}
			// If init is already on the UI thread this runs at once; otherwise the union's init
			// and its callback run after this method returns.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.init(act, callback);
				}
			});
		}
	}
 
	/**
	 * apiNull is the API number echoed on failure: 1 login, 2 pay, 3 exit, 4 logout, 20 querySkus,
	 * 22 realNameAuth, 23 link, 24 queryLinkedInfo, and 0 for lifecycle calls. Config is checked
	 * before loading, so an uninitialized framework reports "init params fail" and never asks the
	 * registry.
	 */
	private boolean checkReady(Context act, int apiNull, IDHSDKCallback callback) {
		
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(act);
		String channel = conf.DATA.getString("dh_channelName");
		
		if (!isConfigValid(conf,channel)) {
			if (callback != null) {
				callback.onDHSDKResult(apiNull, 1, "init params fail");
			}
		} else if (!loadPlatform(channel)) {
			if (callback != null) {
				callback.onDHSDKResult(apiNull, 1, "fail to init platform");
			}
		} else {
			return true;
		}
		
		return false;
	}

	/**
	 * The registry is asked only while the field is null.
	 */
	private boolean loadPlatform(String channelName) {
		if (null == platformUnion)
			platformUnion = ChannelRegistry.getUnion(channelName);

		// The loaded class name must contain the channel name. For example, channel "abc" accepts
		// a class named com.x.abc.Union. A rejected object stays stored, so later checks test that
		// same object again instead of asking the registry.
		if (null != platformUnion && platformUnion.getClass().getName().contains(channelName))
			return true;

		return false;
	}

	private boolean isConfigValid(DHFramework.DHConfig conf, String channel) {
		return conf.isInit() &&  !DHTextUtils.isEmpty(channel);
	}

	@Override
	public void login(final Activity act, final IDHSDKCallback dhsdkCallback) {
		if (checkReady(act, 1, dhsdkCallback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.login(act, new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int api, int errorCode, String data) {
							// Only API 1 results are handled here. Failures log an error and send
							// an Event_Login event, with the channel name read again from config.
							if (api == 1) {
								if (errorCode != 0) {
									DHLogger.e("login", 5, true, "login fail " + data);
									String channel = DHFramework.getInstance().getConf(act).DATA.getString("dh_channelName");
									DHLogAgent.getInstance().onEvent(act, "Event_Login", "channel:" + channel , "fail:" + data);
								} else {
									// On success the accountview field is removed before the data
									// is saved and relayed, so the caller never gets it. Data that
									// is not JSON passes through unchanged.
									JSONObject json = DHJsonUtils.fromJson(data);
									if(json!=null)
									{
										json.remove("accountview");
										data = json.toString();
									}
									LoginManager.saveLoginResult(act,data);
									DHLogger.d("login", 5, true, "login success " + " data: " +data);
								}
							}
							if (dhsdkCallback != null) {
								dhsdkCallback.onDHSDKResult(api, errorCode, data.toString());
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	public void login(final Activity act, final String channelName, final IDHSDKCallback dhsdkCallback) {
		if (checkReady(act, 1, dhsdkCallback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.login(act, channelName, new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int api, int errorCode, String data) {
							if (api == 1) {
								if (errorCode == 0) {
									// The raw result is recorded with ChannelRegistry before
									// accountview is stripped, so that stored copy still holds the
									// field.
									ChannelRegistry.saveLoginInfo(act, data);
									
									JSONObject json = DHJsonUtils.fromJson(data);
									if(json!=null)
									{
										json.remove("accountview");
										data = json.toString();
									}
									LoginManager.saveLoginResult(act,data);
									DHLogger.d("login", 5, true, "login success " + " data: " +data);
								} else {
									// A failed login clears the account_id logger field before the
									// error is logged.
									DHLogger.addInfo("account_id", "");
									DHLogger.e("login", 5, true, "login fail " + data);
									DHLogAgent.getInstance().onEvent(act, "Event_Login", "sso channel:" + channelName , "fail:" + data);
								}
							}
							if (dhsdkCallback != null) {
								dhsdkCallback.onDHSDKResult(api, errorCode, data);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void logout(final Activity act, final IDHSDKCallback dhsdkCallback) {
		if (checkReady(act, 4, dhsdkCallback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.logout(act, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int api, int errorCode,
								String data) {
							// Only a successful API 4 result clears saved login info, by storing
							// an empty string. The result is relayed to the caller either way.
							if (api == 4
									&& errorCode == 0) {
								ChannelRegistry.saveLoginInfo(act, "");
							}
							DHLogger.d("logout", 3, true, data);
							if (dhsdkCallback != null) {
								dhsdkCallback.onDHSDKResult(api, errorCode, data);
							}
						}						
					});
				}
			});
		}
	}

	@Override
	public boolean clearLogin(Activity activity) {
		Log.d("clearLogin");
		// No checkReady, so this works even when no union could be loaded.
		return ChannelRegistry.clearLogin(activity);
	}
	
	@Override
	public void checkRealName(Activity act, IDHSDKCallback callback) {
		// A plain null check replaces checkReady, so with no union the callback is never called.
		if(platformUnion != null)
		{
			platformUnion.checkRealName(act,callback);
		}
	}
	@Override
	public void realNameAuth(final Activity act, final IDHSDKCallback callback) {
		Log.d("realNameAuth");
		// API 22. The caller's callback goes straight to the union without wrapping.
		if (checkReady(act, 22, callback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.realNameAuth(act, callback);
				}
			});
		}
	}
	
	@Override
	public void link(final Activity act, final String channelName, final IDHSDKCallback callback) {
		Log.d("link");
		if (checkReady(act, 23, callback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.link(act, channelName, new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int api, int errorCode, String data) {
							if (api == 23) {
								if (errorCode == 0) {
									DHLogger.d("link", 5, true, "link channel:" + channelName + " success:" + data);
									// A successful link overwrites saved login info with the link
									// result, as a login does.
									ChannelRegistry.saveLoginInfo(act, data);
								} else {
									DHLogger.e("link", 5, true, "link channel:" + channelName + " fail:" + data);
									DHLogAgent.getInstance().onEvent(act, "Event_Login", "link channel:" + channelName , "fail:" + data);
								}
							}
							if (callback != null) {
								callback.onDHSDKResult(api, errorCode, data);
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	public void queryLinkedInfo(final Activity act, final IDHSDKCallback callback) {
		Log.d("queryLinkedInfo");
		// API 24. The callback is passed through unwrapped, so nothing is logged here.
		if (checkReady(act, 24, callback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.queryLinkedInfo(act, callback);
				}
			});
		}
	}
	
	@Override
	public void link(final Activity act, final IDHSDKCallback callback) {
		Log.d("link");
		if (checkReady(act, 23, callback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.link(act, new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int api, int errorCode, String data) {
							if (api == 23) {
								if (errorCode == 0) {
									DHLogger.d("link", 5, true, "link success:" + data);
									ChannelRegistry.saveLoginInfo(act, data);
								} else {
									DHLogger.e("link", 5, true, "link fail:" + data);
									DHLogAgent.getInstance().onEvent(act, "Event_Login", "link" , "fail:" + data);
								}
							}
							if (callback != null) {
								callback.onDHSDKResult(api, errorCode, data);
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	public void openUserCenter(final Activity act) {
		Log.d("openUserCenter");
		// There is no readiness check here or in showFloat and hideFloat; the call goes straight
		// to the union on the UI thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.openUserCenter(act);
			}
		});
	}

	@Override
	public void showFloat(final Activity act) {
		Log.d("showFloat");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.showFloat(act);
			}
		});
	}

	@Override
	public void hideFloat(final Activity act) {
		Log.d("hideFloat");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.hideFloat(act);
			}
		});
	}
	
	@Override
	public void querySkus(final Activity act, final ArrayList<String> skuIds, final IDHSDKCallback callback) {
		Log.d("querySkus:" + skuIds);
		if (checkReady(act, 20, callback)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.querySkus(act, skuIds,new IDHSDKCallback() {
						
						@Override
						public void onDHSDKResult(int api, int errorCode, String data) {
							// The caller is notified before the failure event is logged, and the
							// event includes the requested SKU list.
							if (callback != null) {
								callback.onDHSDKResult(api, errorCode, data);
							}
							if (api == 20 && errorCode != 0) {
								DHLogAgent.getInstance().onEvent(act, "Event_Pay", "querySkus" , "fail:" + data + ", raw list:" + skuIds);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void pay(final Activity act, final String payInfo,final IDHSDKCallback dhsdkCallback) {
		Log.d("payInfo: " + payInfo);
		if (checkReady(act, 2, dhsdkCallback)) {
			final DHPlatformPayInfo pay = DHJsonUtils.fromJson(
					payInfo, DHPlatformPayInfo.class);
			// Pay goes on only for parsed info with a non-empty uid and a positive price. For
			// example, price 0 is answered with API 2, code 1, "fail to get pay info".
			if (pay != null && !DHTextUtils.isEmpty(pay.getUid()) && pay.getPrice()>0) {
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						platformUnion.pay(act,pay,new IDHSDKCallback() {
							
							@Override
							public void onDHSDKResult(int api, int errorCode, String data) {
								if (dhsdkCallback != null) {
									dhsdkCallback.onDHSDKResult(api, errorCode, data);
								}
								if (api == 2) {
									if (errorCode != 0) {
										// The failure event records the saved login channel and
										// the login type name, both read from ChannelRegistry.
										int loginchannel = ChannelRegistry.getLoginChannel(act);
										String type = new ChannelType.LoginType(ChannelRegistry.getLoginType(act)).getChannel();
										DHLogAgent.getInstance().onEvent(act, "Event_Pay", "login type:" + type + ", channel:" + loginchannel , "fail:" + data);
										DHLogger.e("pay", 5, true, "pay channel:" + loginchannel + " fail:" + data);
									} else {
										DHLogger.d("pay", 5, true, "pay success");
									}
								}
							}
						});
					}
				});
			} else if (dhsdkCallback != null) {
				dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
			}
		}
	}

	@Override
	public void exit(final Activity act,final IDHSDKCallback dhsdkCallback) {
		// Reset before checkReady, so the pool is shut down even when the union cannot be loaded,
		// and a later init builds a new pool and starts the service again.
		consumeStarted = false;
		releaseTransThreadPool();
		Log.d("shut down trans thread pool");
		if (checkReady(act, 3, dhsdkCallback)) {
			Log.v("exit");
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.exit(act,dhsdkCallback);
				}
			});
		}
	}


	/**
	 * The command is dropped without notice when no pool exists, as before init or after release.
	 */
	public void executeTransThread(Runnable command) {
		if (null != transThreadPool && !transThreadPool.isTerminated())
			transThreadPool.execute(command);
	}

	public void releaseTransThreadPool() {
		if (null != transThreadPool) {
			// shutdownNow interrupts running tasks and discards queued ones. Nulling the field
			// lets the next init create a fresh pool.
			transThreadPool.shutdownNow();
			transThreadPool = null;
		}
	}

	@Override
	public void onCreate(Activity act) {
		// Lifecycle forwards pass no callback, so a failed check skips the union silently.
		if (checkReady(act, 0, null)) {
			Log.v("onCreate");
			platformUnion.onCreate(act);
		}
	}
	
	@Override
	public void onStart(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onStart");
			platformUnion.onStart(act);
		}
	}

	

	@Override
	public void onResume(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onResume");
			platformUnion.onResume(act);
		}
	}

	@Override
	public void onPause(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onPause");
			platformUnion.onPause(act);
		}
	}

	@Override
	public void onStop(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onStop");
			platformUnion.onStop(act);
		}
	}

	@Override
	public void onDestroy(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onDestroy");
			platformUnion.onDestroy(act);
		}
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		if (checkReady(act, 0, null)) {
			Log.v("onActivityResult, requestCode:"+requestCode+", resultCode"+resultCode+", data:"+data);
			platformUnion.onActivityResult(act, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onNewIntent(Activity act, Intent intent) {
		if (checkReady(act, 0, null)) {
			Log.v("onNewIntent");
			platformUnion.onNewIntent(act,intent);
		}
	}

	@Override
	public void onBackPressed(Activity act) {
		if (checkReady(act, 0, null)) {
			Log.v("onBackPressed");
			platformUnion.onBackPressed(act);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// No context is given here to read config, so this only requires that a union was already
		// loaded.
		if (platformUnion != null) {
			Log.v("onConfigurationChanged");
			platformUnion.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public String sdkVersion() {
		// Reports "0" while no union is loaded.
		return platformUnion != null ? platformUnion.sdkVersion() : "0";
	}

	@Override
	public float pluginVersion() {
		// A fixed value, independent of the loaded union.
		return 3.54F;
	}

	@Override
	public void reservatMethod(final String methodName,final String params,final IDHSDKCallback callback) {
		// No checkReady. The caller's callback runs first, and then the result is logged as an
		// error when errorCode is nonzero, otherwise as debug.
		DHLogger.d(methodName, 5, false, "begin  invoke "+methodName);
		platformUnion.reservatMethod(methodName, params, new IDHSDKCallback() {
			
			@Override
			public void onDHSDKResult(int api, int errorCode, String data) {
				if (callback != null) {
					callback.onDHSDKResult(api, errorCode, data);
				}
				if (errorCode != 0) {
					DHLogger.e(methodName, 5, true, "begin  invoke result "+data);
				} else {
					DHLogger.d(methodName, 5, true, "begin  invoke result "+data);
				}
			}
		});
	}

	@Override
	public void exec(Activity activity, String protocol,IDHUnionSDKCallback	call) {
		// Skips the union entirely and routes the protocol through PluginsManager's reflective
		// plugin lookup.
		PluginsManager.dispatchPlugin(activity, protocol, call);
	}

}
