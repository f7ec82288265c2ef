package com.dh.platform.manager;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelRegistry;
import com.google.gson.Gson;

public class RegionManager {

    public static int getIntCurrentRegion(Context ct){

        return getRegionOfLoginInfo(ct);
    }

    /**
     * Returns -1 when nothing is stored or parsing fails, since toString on a null result throws
     * inside the try, and when the region is missing or not a decimal string.
     */
    private static int getRegionOfLoginInfo(Context ct){
        String logininfo = ChannelRegistry.getLoginResult(ct);
        Gson gson = new Gson() ;
        DHPlatformLoginResult result = null ;
        int region = -1;
        try {
            result = gson.fromJson(logininfo , DHPlatformLoginResult.class) ;
            Log.d("pay order request local logininfo  success  " + result.toString()) ;
            region = Integer.parseInt(result.region);
        } catch ( Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  " ) ;
        }
        return region;
    }
}
