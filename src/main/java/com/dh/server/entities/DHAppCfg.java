/*
 * Holds the account server's app config as public fields. saveInitInfo copies them into DHSPUtils
 * under fixed keys, and the static getters read those keys back without an instance, giving ""
 * when nothing has been saved.
 */
package com.dh.server.entities;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;

/**
 * The app config the account server gives: its web pages and the app's parameters. The last one
 * received is saved and read back by the static getters.
 */
public class DHAppCfg {

    /**
     * The keys are shared by saveInitInfo and the getters; renaming one strands values already
     * saved under the old name.
     */
    private static final String KEY_CENTER = "dh_cfg_center";
    private static final String KEY_LOG = "dh_cfg_log";
    private static final String KEY_FORGOT_PWD = "dh_cfg_forgot_pwd";
    private static final String KEY_TERMS = "dh_cfg_terms";
    private static final String KEY_APP_PARAM = "dh_cfg_app_param";

    public String userCenterSite;
    public String logSite;
    public String ForgePwdSite;
    public String serviceAgreeSite;
    /**
     * Saved as JSON text through DHJsonUtils; getCurrentServerAppParam returns that text, not an
     * AppItem.
     */
    public AppItem item;

    public static class AppItem {
        public int appid;
        public String appname;
    }

    /**
     * Writes every key on each call, so a later save replaces all values of an earlier one; null
     * fields are passed to setString as they are.
     */
    public void saveInitInfo(Context context) {
        DHSPUtils sp = DHSPUtils.getInstance(context);
        sp.setString(KEY_CENTER, userCenterSite);
        sp.setString(KEY_LOG, logSite);
        sp.setString(KEY_FORGOT_PWD, ForgePwdSite);
        sp.setString(KEY_TERMS, serviceAgreeSite);
        sp.setString(KEY_APP_PARAM, DHJsonUtils.toJson(item));
    }

    public static String getCenterUrl(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_CENTER, "");
    }

    public static String getLogUrl(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_LOG, "");
    }

    public static String getForgotPwdUrl(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_FORGOT_PWD, "");
    }

    public static String getTermsUrl(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_TERMS, "");
    }

    public static String getCurrentServerAppParam(Context context) {
        return DHSPUtils.getInstance(context).getString(KEY_APP_PARAM, "");
    }
}
