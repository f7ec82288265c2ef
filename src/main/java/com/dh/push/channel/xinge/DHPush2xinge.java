/*
 * Bridges push calls to the XG push SDK. init turns on SDK debug output when the dh_eng config
 * flag is set and registers the device, reporting init success or failure from the registration
 * callback. Tags map to setTag and deleteTag, while aliases are handled by registering again under
 * an account name. startPush and closePush only log and store the context.
 */
package com.dh.push.channel.xinge;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.push.BasePushChannel;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class DHPush2xinge extends BasePushChannel {

    private static DHPush2xinge instance = new DHPush2xinge();
    private Context mContext;
    private IDHSDKCallback mDhsdkCallback;

    private DHPush2xinge() {

    }

    public static DHPush2xinge getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, final IDHSDKCallback resultListener) {
        Log.d("xinge init");
        mContext = activity.getApplicationContext();
        mDhsdkCallback = resultListener;
        // A missing dh_eng key makes Bundle.getBoolean return false, which leaves debug output
        // off.
        boolean eng = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng");
        XGPushConfig.enableDebug(mContext, eng);
        XGPushManager.registerPush(mContext, new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("注册成功，设备token为：" + data);
                // The init caller's listener, even if setTags or setAlias ran before
                // registration finished.
                resultListener.onDHSDKResult(0, 0, "init ok");

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("注册失败，错误码：" + errCode + ",错误信息：" + msg);
                // Status 1 signals the failure to the init caller, while errCode and msg are only
                // logged.
                resultListener.onDHSDKResult(0, 1, "init fail");

            }
        });

    }

    @Override
    public void startPush(Context context) {
        Log.d("信鸽无此方法");
        mContext = context;
    }

    @Override
    public void closePush(Context context) {
        Log.d("信鸽无此方法");
        mContext = context;
    }

    @Override
    public void setTags(Context context, ArrayList<String> tags,
                        IDHSDKCallback resultListener) {
        mDhsdkCallback = resultListener;
        mContext = context;
        for (String str : tags) {
            XGPushManager.setTag(mContext, str);
            Log.d("set tag , " + str);
        }
        // Operation 7 is reported as a success as soon as the setTag calls are issued, without
        // waiting for the SDK's tag callbacks; an empty list also reports success.
        mDhsdkCallback.onDHSDKResult(7, 0,
                "Set tags success");
    }

    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        mContext = context;
        for (String str : tags) {
            XGPushManager.deleteTag(mContext, str);
            Log.d("del tag , " + str);
        }
    }

    @Override
    public void setAlias(Context context, String alias,
                         IDHSDKCallback resultListener) {
        mDhsdkCallback = resultListener;
        mContext = context;
        Log.d("set alias , " + alias);
        // The alias is passed as the account in a new registerPush call, so setting an alias
        // registers the device again.
        XGPushManager.registerPush(context, alias);
        mDhsdkCallback.onDHSDKResult(7, 0,
                "Set alias success");
    }

    @Override
    public void delAlias(Context context, String alias) {
        mContext = context;
        // Removing an alias registers again with the account "*" whatever alias was passed; the
        // alias argument is only logged.
        XGPushManager.registerPush(context, "*");
        Log.d("del alias , " + alias);
    }
}
