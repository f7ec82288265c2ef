// Stand-in for the maker's emulator SDK (com.dh.emulatorsdk): this is not an emulator, so there is no host player or session.
package com.dh.emulatorsdk;

import android.content.Context;
import android.util.Log;

public class EmulatorLoginHelper {

    private static final String TAG = "DHEmulatorSDK";

    private static EmulatorLoginHelper mInstance = new EmulatorLoginHelper();

    private EmulatorLoginHelper() {
    }

    public static EmulatorLoginHelper getInstance() {
        return mInstance;
    }

    public void getOnlinePlayer(Context context) {
        Log.d(TAG, "not an emulator: no online player");
    }

    public void getPlayerSession(Context context, int sessionid) {
        Log.d(TAG, "not an emulator: no session " + sessionid);
    }
}
