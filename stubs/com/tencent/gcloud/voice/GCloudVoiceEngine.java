// Stand-in for the GCloud voice SDK's Java engine (com.tencent.gcloud.voice), which the GVoice native library runs on.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    private Context context;

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    /** 0 once the engine has an application context, as the native library needs. */
    public int init(Context context, Activity activity) {
        this.context = context;
        return context == null ? 1 : 0;
    }
}
