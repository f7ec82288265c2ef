/*
 * Keeps the login channel configuration list for each app and stores settings from it.
 * saveInitInfo scans appList for the first entry with the requested appid, saves that entry's
 * oauthValue array as JSON through DHSigninCfg, and returns the array. savePayTypes stores a pay
 * type string after trimming it.
 */
package com.dh.platform.channel.dh.entities;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.renberex.DHSigninCfg;

public class DHSigninInit {
    //登录渠道
    public DHSigninAppCfg[] appList = null;
    /**
     * Returns null when appList is null or when no appid matches; nothing is saved if the JSON
     * text comes out empty.
     */
    public String[] saveInitInfo(Context ctx,int appid){
        String[] oauthValues = null;
        if (null != appList){
            for (DHSigninAppCfg signinAppCfg : appList){
                int appId = signinAppCfg.appid;
                if(appId == appid){
                    oauthValues = signinAppCfg.oauthValue;
                    String oauthValue_json = DHJsonUtils.toJson(oauthValues);
                    if(!DHTextUtils.isEmpty(oauthValue_json)){
                        Log.d("signinappcfg  oauthValues  " + oauthValue_json);
                        DHSigninCfg.saveOauthValue(ctx,oauthValue_json);
                    }
                    break;
                }
            }
        }
        return oauthValues;
    }

    public void savePayTypes(Context ctx,String ptype){
        if (!DHTextUtils.isEmpty(ptype)) {
            DHSigninCfg.savePayType(ctx, ptype.trim());
        }
    }
}
