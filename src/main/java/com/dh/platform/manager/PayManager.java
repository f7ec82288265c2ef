/*
 * Builds the order-request payload sent to the server from the pay info and config. The game id
 * comes from dh_appId, the channel from the stored login channel and the URL from DHUrl. The
 * receipt id string fills both dhorder and sdkmemo, numeric fields become strings, and retryCount
 * is fixed at 3.
 */
package com.dh.platform.manager;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHUrl;

public class PayManager {

    public static DHTransData getTransData(Context context, String amazonReceiptId, DHPlatformPayInfo dhsdkPayInfo) {

        final String payurl = DHUrl.getRequestOrderUrl(context);
        final int channelId = ChannelRegistry.getLoginChannel(context);
        final int gameId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        final int areaId = dhsdkPayInfo.getAreaId();
        final String uid = dhsdkPayInfo.getUid();
        final int roleId = dhsdkPayInfo.getRoleId();
        final String proId = dhsdkPayInfo.getProId();
        final int proNum = dhsdkPayInfo.getProNum();
        final int price = dhsdkPayInfo.getPrice();

        DHTransData data = new DHTransData();

        data.dhorder = amazonReceiptId;
        data.setGameid("" + gameId);
        data.setAreaid("" + areaId);
        data.setUserid(uid);
        data.setUsername(dhsdkPayInfo.getUname());
        data.setRoleid("" + roleId);
        data.setProid("" + proId);
        data.setProname(dhsdkPayInfo.getProName());
        data.setPronum("" + proNum);
        data.setPrice("" + price);
        data.setChannel("" + channelId);
        data.setMemo(dhsdkPayInfo.getMemo());
        data.setSdkmemo(amazonReceiptId);

        data.setPayurl(payurl);
        data.retryCount = 3;

        data.currency = dhsdkPayInfo.getCurrency();
        data.remark = dhsdkPayInfo.getRemark();

        int region = dhsdkPayInfo.getRegion();
        // -1 means no region was given; for example, with no dh_mode entry in the config the
        // region becomes the default of 1.
        if (region == -1) {
            region = DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode", 1);
        }
        data.region = region;
        Log.d("request order:" + data.toString());
        return data;
    }

}
