/*
 * Declares static native methods that the Java side calls to hand events and results to native
 * code. They cover touch, key, motion and sensor input, network and location changes, login and
 * binding results, sharing, gamepad connection, ping statistics and other SDK callbacks. Two
 * methods read the screen scale factors back from native code. JNI resolves each method by class
 * name, method name and signature, so renaming one, moving the class or changing a parameter list
 * breaks the link. Calling any method before the native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.renberex.xgame;

import com.renberex.xgame.util.SDKConstants;

public class JavaNativeCalls {
    public static  native void onTouchEvent(int type ,int id, float x,float y );
    public static  native void onKeyBack();
    public static  native void onDBMChanged(String name, String value);
    /**
     * The SDKConstants enums are passed as Java objects, so native code must read them through JNI
     * rather than as integers.
     */
    public static  native void onUpdateKeyValue(SDKConstants.KeyState st, SDKConstants.KeyCodes keyCode );
    public static  native void onUpdateMotionValue(float x , float y);
    public static  native void onSensorChanged(float rx,float ry,float rz);
    public static  native void onUpdateGPSLocation();
    public static  native void onNetworkStatusChanged();
    public static  native void onWindowLostFocus();
    /**
     * Hands a Java Runnable object to native code, which receives a reference to it.
     */
    public static  native void RunOnNativeThread( Runnable runnable);
    public static  native void DHLoginResult(String strCode);
    public static  native void DHLogoutResult(int retCode);



    /**
     * These are the only native methods here that return a value; the X and Y scales are fetched
     * separately.
     */
    public static  native float getScreenScaleX();
    public static  native float getScreenScaleY();
    public static  native void onStartSpeedNotify(int code, int proxyLaunched);
    public static  native void OnReciveLocation(int code, float latitude, float longitude, String accuracy);
    public static  native void onInviteResult(int retCode);
    public static  native void onLikeResult(int retCode);
    public static  native void onSetQuickLoginCodePwd(String error);
    public static  native void onGetQuickLoginCode(String url);
    public static  native void onCheckQuickLoginCode(String status);
    public static  native void onScanResult(String result);
    public static  native void onBindResult(int retCode);
    public static  native void onBindQuickLoginCode(String uuid);
    public static  native void onShareResult(String resultCode);
    public static  native void onConnectedGamePad();
    public static  native void onDisconnectedGamePad();
    public static  native void onUpdateRockerValue(float x, float y, SDKConstants.RockerType type );
    public static  native void BaiduVoiceInfo(int code, String info);
    public static  native void onLinkedStatus(int status);
    public static  native void onLinkedInfo(int command, String topic, String message);
    public static  native void onQuerySkusInfo(int code, String result);
    /**
     * Passes one ping result: min, max, avg and mdev as floats, and the sent and received packet
     * counts as longs.
     */
    public static  native void onPingResult(int requestId, String host, float min, float max, float avg, float mdev, long sendPackets, long receivePackets);
    public static  native void onLeBianFinish();
    public static  native void onLeBianFailed(int errCode);

    public static native void onRespWeChatSubscribeMessage(String templateId, String scene, String action, String openId, int errCode);

}
