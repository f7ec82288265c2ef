/*
 * Names the config-bundle keys that loadConfig reads for the GVoice app id and key; the Voice
 * subclass adds nothing.
 */
package com.dh.voice.scheme;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

public class GVoiceScheme extends DHScheme {

    public class GVoiceKeys
    {
        public static final String APP_ID = "gvoice_appId";
        public static final String APP_KEY = "gvoice_appKey";

    }

    public class GVoiceSchemeVoice extends DHPluginScheme.Voice
    {

    }
}
