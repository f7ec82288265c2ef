/*
 * Drives the GCloud voice engine through the GVoiceNative wrapper. init stores the activity and
 * callback and initializes the engine on the UI thread; loadConfig creates the wrapper and
 * initializes it with the configured app id and key and an MD5 of the user id. Room, message,
 * upload, download, play and speech-to-text requests post their native call to the UI thread,
 * report failures through the last stored callback as result 1 with a per-request code, and poll
 * once on success. A one-thread scheduler also polls every 3 seconds between onResume and onStop.
 */
package com.dh.voice.channel.gvoice;

import android.app.Activity;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.logsdk.log.Log;
import com.dh.voice.IDHVoiceUnion;
import com.dh.voice.scheme.GVoiceScheme;
import com.dh.voice.utils.VoiceLogReporter;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DHVoice2gvoice extends IDHVoiceUnion
{
    private static DHVoice2gvoice mDHVoice2gvoice = new DHVoice2gvoice();

    /**
     * Null until loadConfig; the voice operations check it first and report an error or return -1
     * while it is null.
     */
    private GVoiceNative mGvoice;
    Activity mActivity;
    /**
     * Overwritten by init and by each enterMode call; quit, upload, download, play and
     * speech-to-text have no callback parameter and report through whichever callback was stored
     * last.
     */
    IDHSDKCallback mCallback;

    /**
     * MD5 of the user id last passed to loadConfig; a matching id skips native init, so repeat
     * calls for the same user do nothing.
     */
    String openId = "";
    /**
     * Set to the requested mode before the UI task runs, so it changes even when setMode then
     * fails; -1 until the first enterMode call.
     */
    int mMode = -1;
    static final int MODE_TEAM = 0;
    static final int MODE_NATIONAL = 1;
    static final int MODE_MESSAGE = 2;
    static final int MODE_TRANSLATION = 3;
    /**
     * Time of the last successful team or national join request, formatted by
     * VoiceLogReporter.formatTime.
     */
    String joinTime = "";
    /**
     * Epoch milliseconds of the last start and stop that returned 0; failed calls leave them
     * unchanged.
     */
    long startRecordTime = 0;
    long stopRecordTime = 0;


    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> pollHandle;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    /**
     * Synchronized so start and cancel from different threads do not race on pollHandle. true
     * cancels any existing schedule before starting a new one, so two onResume calls in a row
     * still leave one timer; false only cancels.
     */
    public synchronized void schedulePoll(boolean isPoll)
    {
        if(isPoll)
        {
            if(pollHandle!=null)
            {
                pollHandle.cancel(true);
                pollHandle = null;
                Log.d("first cancel schedule");
            }
            // First tick after 1 second, then every 3 seconds at a fixed rate.
            pollHandle = scheduler.scheduleAtFixedRate(pollTask, 1, 3, TimeUnit.SECONDS);
            Log.d("start schedule");
        }
        else {
            if(pollHandle!=null)
            {
                pollHandle.cancel(true);
                pollHandle = null;
                Log.d("cancel schedule");
            }
        }
    }

    private DHVoice2gvoice() {
    }

    public static DHVoice2gvoice getInstance()
    {
        return mDHVoice2gvoice;
    }
    @Override
    public String sdkVersion()
    {
        return "1.1.3";
    }

    //初始化
    @Override
    public void init(Activity activity, IDHSDKCallback callback)
    {
        // Every later method that posts to the UI thread uses this activity, so init must come
        // first.
        mActivity = activity;
        mCallback = callback;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                GCloudVoiceEngine.getInstance().init(
                        mActivity.getApplicationContext(), mActivity);
                if(mCallback != null){
                    // Reported with request code 0 and result 0 after the engine's init call
                    // returns on the UI thread.
                    mCallback.onDHSDKResult(0, 0, "init gvoice result");
                }

            }
        });


    }

    //配置
    @Override
    public synchronized void loadConfig(HashMap<String, String> data)
    {
        // Created once and reused; later calls only reach the user check below.
        if (mGvoice == null){
            mGvoice = GVoiceNative.getInstance();
        }
        // Skipped for null data and for the same user: the MD5 of the new userId is compared with
        // the stored openId, so only a changed user triggers native init.
        if(data != null && !openId.equals(DHSecurityUtils.getMd5(data.get("userId")))){
            // App id and key come from the framework's config bundle under the GVoiceScheme keys,
            // read through the activity stored by init.
            Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
            final String appId = bundle.getString(GVoiceScheme.GVoiceKeys.APP_ID);
            final String appKey = bundle.getString(GVoiceScheme.GVoiceKeys.APP_KEY);

            // Updated before the UI task runs, so a second call for the same user that arrives
            // before the native init has run is already skipped.
            openId = DHSecurityUtils.getMd5(data.get("userId"));
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int ret = mGvoice.init(appId, appKey, openId);
                    Log.d("gvoice native init result:"+ret);
                }
            });

        }

    }

    @Override
    public void onResume(Activity activity)
    {
        // Before loadConfig this does nothing, so the poll timer is only started by a resume that
        // follows config.
        if(mGvoice != null){
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mGvoice.onResume();
                    schedulePoll(true);
                }
            });
        }


    }

    @Override
    public void onStop(Activity activity){
        if(mGvoice != null){
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mGvoice.onStop();
                    schedulePoll(false);
                }
            });
        }
    }

    /**
     * Called from the scheduler thread and right after each successful request, so results are
     * polled without waiting up to 3 seconds for the next tick; the native poll always runs on the
     * UI thread.
     */
    public void poll(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGvoice.poll();
            }
        });

    }

    /**
     * Returns true and reports result 1 with the caller's request code when loadConfig has not
     * created the wrapper yet.
     */
    private boolean notInit(int requestCode, IDHSDKCallback callback){
        if(mGvoice == null){
            if(callback !=null) {
                callback.onDHSDKResult(requestCode, 1, "gvoice not prepare");
            }
            return true;
        }
        return false;
    }
    /**
     * Returns true only if the wrapper exists and the native mode switch returns 0; any other
     * status is reported as result 1 under the given request code.
     */
    private boolean setMode(String mode, int requestCode, IDHSDKCallback callback){
        if(notInit(requestCode, callback)){
            return false;
        }
        //设置操作模式
        int iRet = mGvoice.setMode(mode);
        if (iRet != 0)
        {
            if(callback != null) {
                callback.onDHSDKResult(requestCode, 1, "mode is not supported");
            }
            return false;
        }
        return true;
    }

    //进入小队房间，实时模式
    @Override
    public void enterModeTeamRoom(final String roomName, IDHSDKCallback callback)
    {
        // mCallback and mMode are set on the caller's thread before the task is posted, so a later
        // request can replace the callback before this one reports.
        mCallback = callback;
        mMode = MODE_TEAM;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Request code 8; when setMode returns false it has already reported a missing
                // wrapper or an unsupported mode.
                if(setMode("realtime",8,mCallback)) {
                    int iRet = mGvoice.joinTeamRoom(roomName, 0);
                    if (iRet != 0) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(8, 1, "enter team room failed:" + iRet);
                        }
                    } else {
                        joinTime = VoiceLogReporter.formatTime(System.currentTimeMillis());
                        poll();
                    }
                }

            }
        });
    }
    //进入国战房间，实时模式
    @Override
    public  void enterModeNationalRoom(final String roomName, final String role, IDHSDKCallback callback)
    {
        mCallback = callback;
        mMode = MODE_NATIONAL;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Same flow as the team room under request code 9, with the role passed to the
                // native join.
                if (setMode("realtime", 9, mCallback)) {
                    int iRet = mGvoice.joinNationalRoom(roomName, role, 0);
                    if (iRet != 0) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(9, 1, "enter national room failed:" + iRet);
                        }
                    } else {
                        joinTime = VoiceLogReporter.formatTime(System.currentTimeMillis());
                        poll();
                    }
                }
            }
        });
    }
    //退出房间
    @Override
    public void quitRoom(final String roomName)
    {
        // Unlike the enterMode calls, this checks the wrapper before posting, using request code
        // 10 and the stored callback.
        if(notInit(10, mCallback)){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int iRet = mGvoice.quitRoom(roomName, 0);
                if (iRet != 0)
                {
                    if (mCallback != null) {
                        mCallback.onDHSDKResult(10, 1, "quit room failed:" + iRet);
                    }
                }else{
                    poll();
                }

            }
        });
    }

    //开麦
    @Override
    public int openMic()
    {
       // Runs on the caller's thread rather than the UI thread and returns the native status, or
       // -1 before loadConfig.
       return mGvoice == null ? -1 : mGvoice.openMic();

    }

    //开扬声器
    @Override
    public int openSpeaker()
    {
       return mGvoice == null ? -1 : mGvoice.openSpeaker();

    }

    //闭麦
    @Override
    public int closeMic()
    {
        return mGvoice == null ? -1 : mGvoice.closeMic();
    }

    //关扬声器
    @Override
    public int closeSpeaker()
    {
        return mGvoice == null ? -1 : mGvoice.closeSpeaker();

    }

    //进入消息模式
    @Override
    public void enterModeMessage(IDHSDKCallback callback)
    {
        mCallback = callback;
        mMode = MODE_MESSAGE;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (setMode("messages", 13, mCallback)) {
                    int iRet = mGvoice.applyMessageKey(0);
                    if (iRet != 0) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(13, 1, "enter message failed:" + iRet);
                        }
                    } else {
                        poll();
                    }
                }

            }
        });
    }
    //进入翻译模式
    @Override
    public void enterModeTranslation(IDHSDKCallback callback)
    {
        mCallback = callback;
        mMode = MODE_TRANSLATION;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Makes the same message key request as message mode, but sets MODE_TRANSLATION,
                // the only mode speechToText accepts; request code 14.
                if (setMode("translation", 14, mCallback)) {
                    int iRet = mGvoice.applyMessageKey(0);
                    if (iRet != 0) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(14, 1, "enter translation failed:" + iRet);
                        }
                    } else {
                        poll();
                    }
                }

            }
        });
    }

    //开始录制文件
    @Override
    public int startRecording(String filePath)
    {
       int result;
        if(mGvoice != null) {
            // Synchronous; startRecordTime is stamped only when the native call returns 0, and -1
            // means loadConfig has not run.
            result = mGvoice.startRecording(filePath);
            if (result == 0) {
                startRecordTime = System.currentTimeMillis();
            }
        } else {
            result=-1;
        }
        return result;


    }

    //停止录制文件
    @Override
    public int stopRecording()
    {
        int result;
        if(mGvoice != null) {
            result = mGvoice.stopRecording();
            if(result == 0){
                stopRecordTime = System.currentTimeMillis();
            }
        }else{
            result = -1;
        }
        return result;

    }

    //上传文件
    @Override
    public void uploadRecording(final String filePath)
    {
        // Upload, download, play and speech-to-text follow one pattern: check the wrapper, post
        // the native call, then report a non-zero status under codes 15, 16, 17 and 18
        // respectively, or else poll.
        if(notInit(15, mCallback)){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int iRet = mGvoice.uploadRecordedFile(filePath, 0);
                if (iRet != 0){
                    if(mCallback !=null) {
                        mCallback.onDHSDKResult(15, 1, "upload failed:" + iRet);
                    }
                }else{
                    poll();
                }


            }
        });

    }

    //下载文件
    @Override
    public void downloadRecordedFile(final String fileId, final String filePath)
    {
        if(notInit(16, mCallback)){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int iRet = mGvoice.downloadRecordedFile(fileId, filePath, 0);
                if (iRet != 0)
                {
                    if(mCallback!= null) {
                        mCallback.onDHSDKResult(16, 1, "download failed:" + iRet);
                    }
                }else{
                    poll();
                }

            }
        });
    }

    //播放文件
    @Override
    public void playRecordedFile(final String filePath)
    {
        if(notInit(17, mCallback)){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int iRet = mGvoice.playRecordedFile(filePath);
                if (iRet != 0)
                {
                    if(mCallback!=null) {
                        mCallback.onDHSDKResult(17, 1, "play failed:" + iRet);
                    }
                }else{
                    poll();
                }

            }
        });
    }

    //停止播放
    @Override
    public int stopPlayFile()
    {
       return mGvoice == null ? -1 : mGvoice.stopPlayFile();

    }

    //文件转文字
    @Override
    public void speechToText(final String fileId, final String targetLanguage)
    {
        if(notInit(18, mCallback)){
            return;
        }
        // Checked before posting: mMode must come from the last enterModeTranslation call, even if
        // its mode switch failed. After enterModeMessage, for example, mMode is 2 and the report
        // reads "stt mode is wrong mode:2".
        if(mMode != MODE_TRANSLATION){
            if(mCallback != null) {
                mCallback.onDHSDKResult(18, 1, "stt mode is wrong mode:" + mMode);
            }
            return;

        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int iRet = mGvoice.speechToText(fileId, 0, targetLanguage);
                if (iRet != 0)
                {
                    if(mCallback!= null) {
                        mCallback.onDHSDKResult(18, 1, "stt failed:" + iRet);
                    }
                }else{
                    poll();
                }

            }
        });
    }
}
