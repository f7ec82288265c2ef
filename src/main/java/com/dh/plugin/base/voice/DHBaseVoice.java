/*
 * Lists what a voice plugin must provide, all abstract: start-up and two lifecycle hooks, config
 * loading, joining team or national rooms, mic and speaker switches, message and translation
 * modes, recording, upload, download and playback of clips, and speech-to-text. init, room entry
 * and mode changes answer through a callback; the switches and the recording and playback stops
 * return an int; the rest return nothing.
 */
package com.dh.plugin.base.voice;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.common.DHBasePlugin;

import java.util.HashMap;

public abstract class DHBaseVoice extends DHBasePlugin {

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public abstract void onResume(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void loadConfig(HashMap<String, String> data);

	public abstract void enterModeTeamRoom(String roomName, IDHSDKCallback callback);

	public abstract void enterModeNationalRoom(String roomName, String role, IDHSDKCallback callback);

	public abstract void quitRoom(String roomName);

	public abstract int openMic();

	public abstract int openSpeaker();

	public abstract int closeMic();

	public abstract int closeSpeaker();

	public abstract void enterModeMessage(IDHSDKCallback callback);

	public abstract void enterModeTranslation(IDHSDKCallback callback);

	public abstract int startRecording(String filePath);

	public abstract int stopRecording();

	public abstract void uploadRecording(String filePath);

	public abstract void downloadRecordedFile(String fileId, String filePath);

	public abstract void playRecordedFile(String filePath);

	public abstract int stopPlayFile();

	public abstract void speechToText(String fileId, String targetLanguage);
}
