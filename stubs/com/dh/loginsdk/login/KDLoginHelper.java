// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): KD authorisation, which signs in a new KD user.
package com.dh.loginsdk.login;

import android.content.Context;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;

public class KDLoginHelper {

    private static KDLoginHelper mInstance = new KDLoginHelper();

    private KDLoginHelper() {
    }

    public static KDLoginHelper getInstance() {
        return mInstance;
    }

    public void authorise(Context context) {
        DHLoginSDKHelper.getInstance().signInNew(context, LoginReturn.LoginType.LoginType_KD);
    }
}
