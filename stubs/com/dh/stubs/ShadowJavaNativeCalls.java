// Stand-in for the native engine's side of JavaNativeCalls: RunOnNativeThread runs the task, every other call is printed.
package com.dh.stubs;

import com.renberex.xgame.JavaNativeCalls;
import com.renberex.xgame.util.SDKConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call the Java side makes into the engine prints "engine <- name(args)" and is kept in
 * calls(); the screen scales are 1.
 */
@Implements(JavaNativeCalls.class)
public class ShadowJavaNativeCalls {

    private static final List<String> CALLS = new ArrayList<String>();

    public static synchronized List<String> calls() {
        return new ArrayList<String>(CALLS);
    }

    public static synchronized void reset() {
        CALLS.clear();
    }

    private static void engine(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        call.append(')');
        synchronized (ShadowJavaNativeCalls.class) {
            CALLS.add(call.toString());
        }
        System.out.println("engine <- " + call);
    }

    @Implementation
    protected static void onTouchEvent(int type,int id, float x,float y) {
        engine("onTouchEvent", type, id, x, y);
    }

    @Implementation
    protected static void onKeyBack() {
        engine("onKeyBack");
    }

    @Implementation
    protected static void onDBMChanged(String name, String value) {
        engine("onDBMChanged", name, value);
    }

    @Implementation
    protected static void onUpdateKeyValue(SDKConstants.KeyState st, SDKConstants.KeyCodes keyCode) {
        engine("onUpdateKeyValue", st, keyCode);
    }

    @Implementation
    protected static void onUpdateMotionValue(float x, float y) {
        engine("onUpdateMotionValue", x, y);
    }

    @Implementation
    protected static void onSensorChanged(float rx,float ry,float rz) {
        engine("onSensorChanged", rx, ry, rz);
    }

    @Implementation
    protected static void onUpdateGPSLocation() {
        engine("onUpdateGPSLocation");
    }

    @Implementation
    protected static void onNetworkStatusChanged() {
        engine("onNetworkStatusChanged");
    }

    @Implementation
    protected static void onWindowLostFocus() {
        engine("onWindowLostFocus");
    }

    @Implementation
    protected static void RunOnNativeThread(Runnable runnable) {
        runnable.run();
    }

    @Implementation
    protected static void DHLoginResult(String strCode) {
        engine("DHLoginResult", strCode);
    }

    @Implementation
    protected static void DHLogoutResult(int retCode) {
        engine("DHLogoutResult", retCode);
    }

    @Implementation
    protected static float getScreenScaleX() {
        engine("getScreenScaleX");
        return 1f;
    }

    @Implementation
    protected static float getScreenScaleY() {
        engine("getScreenScaleY");
        return 1f;
    }

    @Implementation
    protected static void onStartSpeedNotify(int code, int proxyLaunched) {
        engine("onStartSpeedNotify", code, proxyLaunched);
    }

    @Implementation
    protected static void OnReciveLocation(int code, float latitude, float longitude, String accuracy) {
        engine("OnReciveLocation", code, latitude, longitude, accuracy);
    }

    @Implementation
    protected static void onInviteResult(int retCode) {
        engine("onInviteResult", retCode);
    }

    @Implementation
    protected static void onLikeResult(int retCode) {
        engine("onLikeResult", retCode);
    }

    @Implementation
    protected static void onSetQuickLoginCodePwd(String error) {
        engine("onSetQuickLoginCodePwd", error);
    }

    @Implementation
    protected static void onGetQuickLoginCode(String url) {
        engine("onGetQuickLoginCode", url);
    }

    @Implementation
    protected static void onCheckQuickLoginCode(String status) {
        engine("onCheckQuickLoginCode", status);
    }

    @Implementation
    protected static void onScanResult(String result) {
        engine("onScanResult", result);
    }

    @Implementation
    protected static void onBindResult(int retCode) {
        engine("onBindResult", retCode);
    }

    @Implementation
    protected static void onBindQuickLoginCode(String uuid) {
        engine("onBindQuickLoginCode", uuid);
    }

    @Implementation
    protected static void onShareResult(String resultCode) {
        engine("onShareResult", resultCode);
    }

    @Implementation
    protected static void onConnectedGamePad() {
        engine("onConnectedGamePad");
    }

    @Implementation
    protected static void onDisconnectedGamePad() {
        engine("onDisconnectedGamePad");
    }

    @Implementation
    protected static void onUpdateRockerValue(float x, float y, SDKConstants.RockerType type) {
        engine("onUpdateRockerValue", x, y, type);
    }

    @Implementation
    protected static void BaiduVoiceInfo(int code, String info) {
        engine("BaiduVoiceInfo", code, info);
    }

    @Implementation
    protected static void onLinkedStatus(int status) {
        engine("onLinkedStatus", status);
    }

    @Implementation
    protected static void onLinkedInfo(int command, String topic, String message) {
        engine("onLinkedInfo", command, topic, message);
    }

    @Implementation
    protected static void onQuerySkusInfo(int code, String result) {
        engine("onQuerySkusInfo", code, result);
    }

    @Implementation
    protected static void onPingResult(int requestId, String host, float min, float max, float avg, float mdev, long sendPackets, long receivePackets) {
        engine("onPingResult", requestId, host, min, max, avg, mdev, sendPackets, receivePackets);
    }

    @Implementation
    protected static void onLeBianFinish() {
        engine("onLeBianFinish");
    }

    @Implementation
    protected static void onLeBianFailed(int errCode) {
        engine("onLeBianFailed", errCode);
    }

    @Implementation
    protected static void onRespWeChatSubscribeMessage(String templateId, String scene, String action, String openId, int errCode) {
        engine("onRespWeChatSubscribeMessage", templateId, scene, action, openId, errCode);
    }
}
