package com.dh.server;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's address and the app config request. The address is the saved
 * "dh_server_url" preference when there is one, else the manifest meta-data of that name.
 */
public class DHServer {

    public static final String KEY_SERVER_URL = "dh_server_url";

    private static final DHServer INSTANCE = new DHServer();

    private String mServerUrl = "";

    private DHServer() {
    }

    public static DHServer getInstance() {
        return INSTANCE;
    }

    public void initPortAddress(Context context) {
        String url = DHSPUtils.getInstance(context).getString(KEY_SERVER_URL, "");
        if (DHTextUtils.isEmpty(url)) {
            url = DHFramework.getInstance().getConf(context).DATA.getString(KEY_SERVER_URL, "");
        }
        if (url == null) {
            url = "";
        }
        if (url.length() > 0 && !url.endsWith("/")) {
            url = url + "/";
        }
        if (!url.equals(mServerUrl)) {
            Log.d("account server: " + url);
        }
        mServerUrl = url;
    }

    /**
     * The base URL, ending in "/", read fresh from the setting; "" when none is set.
     */
    public String getServerUrl(Context context) {
        initPortAddress(context);
        return mServerUrl;
    }

    public void initAppCfg(Context context, DHHttpCallBack<String> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", "" + DHMetaDataUtils.getInt(context, "dh_appId"));
        DHHttpUtils.get(context, DHUrl.appCfgUrl(context), params, callBack);
    }
}
