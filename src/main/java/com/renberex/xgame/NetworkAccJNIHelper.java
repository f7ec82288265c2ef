/*
 * Exposes static forwarders so callers can reach the NetworkAccHelper singleton without holding an
 * instance. Each method calls getInstance() and passes its String argument straight through, in
 * the order the caller uses.
 */
package com.renberex.xgame;

import com.renberex.xgame.sdk.NetworkAccHelper;

public class NetworkAccJNIHelper {

    public static void init(String data) {
        NetworkAccHelper.getInstance().init(data);
    }

    public static void setUserName(String data) {
        NetworkAccHelper.getInstance().setUserName(data);
    }

    public static void setObserver() {
        NetworkAccHelper.getInstance().setObserver();
    }

    public static void startSpeed(String data) {
        NetworkAccHelper.getInstance().startSpeed(data);
    }

    public static void goFront() {
        NetworkAccHelper.getInstance().goFront();
    }

    public static void goBack() {
        NetworkAccHelper.getInstance().goBack();
    }

    public static void stopMNA(String data) {
        NetworkAccHelper.getInstance().stopMNA(data);
    }

    public static void endSpeed(String data) {
        NetworkAccHelper.getInstance().endSpeed(data);
    }

    /**
     * Returns the helper's int result unchanged.
     */
    public static int isQosWork() { return NetworkAccHelper.getInstance().isQosWork(); }

    public static void queryKartin(String data) { NetworkAccHelper.getInstance().queryKartin(data);}

}
