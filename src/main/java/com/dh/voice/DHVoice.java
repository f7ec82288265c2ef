/*
 * Singleton entry point of the voice plugin that forwards every call to the DHVoice2gvoice
 * singleton and returns its results unchanged, so all voice state lives there. Callers must call
 * init first, because the channel stores the activity there and later calls post their work to it.
 * loadConfig must come next: until it runs, the mic, speaker, recording and playback calls return
 * -1, and the room, upload, download, play and speech-to-text requests report "gvoice not
 * prepare".
 */
package com.dh.voice;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.voice.DHBaseVoice;
import com.dh.voice.channel.gvoice.DHVoice2gvoice;

import java.util.HashMap;

public class DHVoice extends DHBaseVoice {


    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DHVoice instance = new DHVoice();
    private DHVoice() {
    }

    public static DHVoice getInstance()
    {
        return instance;
    }

    @Override
    public float pluginVersion()
    {
        // This plugin's own version. It is also sent as field 3 of every voice log report (field 6
        // of room logs), so changing it changes those reports.
        return 0.2f;
    }

    @Override
    public String sdkVersion()
    {
        // Reports the channel's GVoice version string, which is separate from pluginVersion.
        return DHVoice2gvoice.getInstance().sdkVersion();
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback)
    {
        DHVoice2gvoice.getInstance().init(activity,callback);

    }

    @Override
    public void onResume(Activity activity)
    {
        DHVoice2gvoice.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity)
    {
        DHVoice2gvoice.getInstance().onStop(activity);
    }

    @Override
    public void loadConfig(HashMap<String, String> data)
    {
        // Must follow init: the channel reads the activity's config and posts the native init to
        // its UI thread.
        DHVoice2gvoice.getInstance().loadConfig(data);
    }

    @Override
    public void enterModeTeamRoom(String roomName, IDHSDKCallback callback)
    {
        DHVoice2gvoice.getInstance().enterModeTeamRoom(roomName,callback);
    }

    @Override
    public void enterModeNationalRoom(String roomName, String role, IDHSDKCallback callback)
    {
        DHVoice2gvoice.getInstance().enterModeNationalRoom(roomName,role,callback);
    }

    @Override
    public void quitRoom(String roomName) {
        DHVoice2gvoice.getInstance().quitRoom(roomName);
    }

    @Override
    public int openMic() {
        // Runs synchronously on the caller's thread and passes back the native status; -1 means
        // loadConfig has not created the native wrapper yet.
        return DHVoice2gvoice.getInstance().openMic();
    }

    @Override
    public int openSpeaker() {
        return DHVoice2gvoice.getInstance().openSpeaker();
    }

    @Override
    public int closeMic() {
        return DHVoice2gvoice.getInstance().closeMic();
    }

    @Override
    public int closeSpeaker() {
        return DHVoice2gvoice.getInstance().closeSpeaker();
    }

    @Override
    public void enterModeMessage(IDHSDKCallback callback) {
        // The mode chosen last decides whether speechToText is accepted; only enterModeTranslation
        // allows it.
        DHVoice2gvoice.getInstance().enterModeMessage(callback);
    }

    @Override
    public void enterModeTranslation(IDHSDKCallback callback) {
        DHVoice2gvoice.getInstance().enterModeTranslation(callback);
    }

    @Override
    public int startRecording(String filePath) {
        return DHVoice2gvoice.getInstance().startRecording(filePath);
    }

    @Override
    public int stopRecording() {
        return DHVoice2gvoice.getInstance().stopRecording();
    }

    @Override
    public void uploadRecording(String filePath) {
        DHVoice2gvoice.getInstance().uploadRecording(filePath);
    }

    @Override
    public void downloadRecordedFile(String fileId, String filePath) {
        DHVoice2gvoice.getInstance().downloadRecordedFile(fileId,filePath);
    }

    @Override
    public void playRecordedFile(String filePath) {
        DHVoice2gvoice.getInstance().playRecordedFile(filePath);
    }

    @Override
    public int stopPlayFile() {
        return DHVoice2gvoice.getInstance().stopPlayFile();
    }

    @Override
    public void speechToText(String fileId, String targetLanguage) {
        DHVoice2gvoice.getInstance().speechToText(fileId,targetLanguage);
    }
}
