/*
 * Wraps the Android SpeechRecognizer, bound to the Baidu VoiceRecognitionService, behind static
 * entry points that native code can call. The wrappers act through one shared instance, held in
 * s_kBaiduSDK. Each instance method posts its recognizer call to the UI thread through the main
 * activity, so calls run in the order they are posted, after OnLoad's creation step. The instance
 * is also the recognizer's RecognitionListener. onResults takes the best hypothesis and hands it
 * to the native thread through JavaNativeCalls.BaiduVoiceInfo.
 */
package com.renberex.xgame.sdk;

import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.baidu.speech.VoiceRecognitionService;
import com.renberex.xgame.JavaNativeCalls;
import com.renberex.xgame.XGameMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 百度语音SDK
 */
public class XGameBaiduSDK implements RecognitionListener {
    private static final String TAG = "XgameBaiduSDK";
    /**
     * The one shared instance; it is null while unloaded, and every static wrapper checks it
     * before acting.
     */
    private static XGameBaiduSDK s_kBaiduSDK = null;
    /**
     * It is assigned only inside the UI runnable posted by OnLoad, so it stays null until that
     * runnable has run.
     */
    private SpeechRecognizer speechRecognizer = null;//必须要在UI线程调用

    void OnLoad() {
        Log.d(TAG, "OnLoad Begin.....");
        // 在UI线程中创建语音识别器并注册回调，在此之后便可使用语音服务了。
        XGameMainActivity.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "OnLoad runOnUiThread Begin.....");
                // Passing this ComponentName selects the Baidu service instead of the platform's
                // default recognition service.
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(XGameMainActivity.mainActivity, new ComponentName(XGameMainActivity.mainActivity, VoiceRecognitionService.class));//必须要在UI线程调用
                // s_kBaiduSDK was assigned by BaiduyuyingOnLoad before OnLoad was called, so the
                // listener registered here is this instance.
                speechRecognizer.setRecognitionListener(s_kBaiduSDK);//必须要在UI线程调用
                Log.d(TAG, "OnLoad runOnUiThread End.....");
            }

        });
        Log.d(TAG, "OnLoad End.....");
    }


    void UnLoad() {
        Log.d(TAG, "UnLoad Begin.....");
        // 释放资源
        XGameMainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "UnLoad runOnUiThread Begin.....");
                // Destroy runs on the UI thread, after any start or stop already posted, because
                // the queue runs in posting order.
                speechRecognizer.destroy();
                Log.d(TAG, "UnLoad runOnUiThread End.....");
            }
        });

        Log.d(TAG, "UnLoad End.....");
    }


    void StartRecord() {
        Log.d(TAG, "StartRecord Begin.....");
        XGameMainActivity.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d(TAG, "StartRecord runOnUiThread Begin.....");
                // The intent carries no extras, because bindParams adds none, so the recognizer
                // runs on its own defaults.
                Intent intent = new Intent();
                bindParams(intent);
                speechRecognizer.startListening(intent);
                Log.d(TAG, "StartRecord runOnUiThread End.....");
            }

        });

        Log.d(TAG, "StartRecord End.....");
    }

    // 不设置额外参数，使用SDK默认配置
    void bindParams(Intent intent) {
    }

    void StopRecord() {
        Log.d(TAG, "StopRecord Begin.....");
        XGameMainActivity.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "StopRecord runOnUiThread Begin.....");
                // This ends audio capture; the outcome then arrives through onResults or onError.
                speechRecognizer.stopListening();
                Log.d(TAG, "StopRecord runOnUiThread End.....");
            }

        });

        Log.d(TAG, "StopRecord End.....");
    }


    //回调事件
    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d(TAG, "onBufferReceived.....");
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, "onEndOfSpeech.....");
    }

    @Override
    public void onError(int error) {
        // Known codes get a Chinese label before the number, so ERROR_NETWORK logs as "网络问题:" plus
        // its value; any unlisted code logs only ":" and the number.
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("网络问题");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
        }
        sb.append(":" + error);
        Log.e(TAG, "百度语音识别失败：....." + sb.toString());
    }

    @Override
    public void onResults(Bundle results) {
        Log.d(TAG, "onResults.....");
        // The list is ordered best first, so index 0 below is the top hypothesis.
        final ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // 获取最好的结果
        final String kMsg = nbest.get(0);
        Log.d(TAG, "识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));

        // The raw "origin_result" JSON is only logged. If parsing fails, the raw text is logged
        // instead, and delivery of kMsg still goes ahead.
        String json_res = results.getString("origin_result");
        try {
            // 识别结果Json
            Log.d(TAG, "origin_result=\n" + new JSONObject(json_res).toString(4));
        } catch (Exception e) {
            Log.e(TAG, "origin_result=[warning: bad json]\n" + json_res);
        }

        // 交由Native线程处理本次返回结果
        JavaNativeCalls.RunOnNativeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "NativeThread onResults.....");

                    // The first argument is always 0 here, and the text is the top hypothesis. Any
                    // exception is swallowed so that it does not reach the native thread's loop.
                    JavaNativeCalls.BaiduVoiceInfo(0, kMsg);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d(TAG, "onPartialResults.....");
    }

    /**
     * 事件回调
     *
     * @param eventType
     * @param params
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
        // Only event type 12 is handled; all other event types are ignored.
        switch (eventType) {
            case 12: //引擎切换事件
                // engine_type: 0 在线, 其它 离线
                int type = params.getInt("engine_type");
                Log.d(TAG, "*引擎切换至" + (type == 0 ? "在线" : "离线"));
                break;
        }
    }

    // ==========调用接口定义=========//

    /**
     * 百度语音
     *
     * @param activity
     */
    public static void BaiduyuyingOnLoad(NativeActivity activity) {
        // Repeated calls do nothing until BaiduyuyingUnLoad. All the other wrappers are no-ops
        // until this has run.
        if (s_kBaiduSDK == null) {
            Log.d(TAG, "BaiduyuyingOnLoad.....");
            // The instance is stored before OnLoad runs, so the listener that the UI runnable
            // reads is already this object.
            s_kBaiduSDK = new XGameBaiduSDK();
            s_kBaiduSDK.OnLoad();
        }
    }

    public static void BaiduyuyingUnLoad() {
        if (s_kBaiduSDK != null) {
            Log.d(TAG, "BaiduyuyingUnLoad.....");
            // UnLoad only posts the destroy step; the reference is cleared right after, while that
            // step may still be pending.
            s_kBaiduSDK.UnLoad();
            // A later BaiduyuyingOnLoad builds a new recognizer.
            s_kBaiduSDK = null;
        }
    }

    public static void BaiduyuyingStartRecord() {
        // If the SDK is not loaded, the call does nothing and logs nothing.
        if (s_kBaiduSDK != null) {
            Log.d(TAG, "BaiduyuyingStartRecord.....");
            s_kBaiduSDK.StartRecord();
        }
    }

    public static void BaiduyuyingStopRecord() {
        // Like the start wrapper, this does nothing when the SDK is unloaded.
        if (s_kBaiduSDK != null) {
            Log.d(TAG, "BaiduyuyingStopRecord.....");
            s_kBaiduSDK.StopRecord();
        }
    }
}
