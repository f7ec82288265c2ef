/*
 * Keeps one lazily created instance in a static field, made on the first getInstance call and
 * reused afterwards. Every other method has an empty body, and isQosWork always returns zero.
 */
package com.renberex.xgame.sdk;

public class NetworkAccHelper {

    private static NetworkAccHelper sdkHelper = null;

    public static NetworkAccHelper getInstance() {
        if (sdkHelper == null) {
            sdkHelper = new NetworkAccHelper();
        }
        return sdkHelper;
    }

    public void init(String result) {


    }

    public void setUserName(String result) {


    }

    public void setObserver() {


    }


    public void startSpeed(String result) {


    }

    public void goFront() {


    }

    public void goBack() {


    }

    public void endSpeed(String result) {


    }

    public void stopMNA(String result) {


    }

    public int isQosWork() {


        return 0;
    }

    public void queryKartin(String result) {


    }
}
