// Stand-in for the maker's pay SDK (com.dh.paysdk): takes the order and answers, on the main looper, that it was not paid.
package com.dh.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.exception.DHException;
import com.dh.paysdk.listening.PayListening;

public class DHPaySDKHelper {

    private static final String TAG = "DHPaySDK";

    private static DHPaySDKHelper mInstance = new DHPaySDKHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTest;

    private DHPaySDKHelper() {
    }

    public static DHPaySDKHelper getInstance() {
        return mInstance;
    }

    public void setSDKTest(boolean test) {
        mTest = test;
    }

    public void Pay(Activity activity, PayListening listening, CPayInfo info) throws DHException {
        if (info.getAppId() <= 0) {
            throw new DHException("appId not set");
        }
        answerUnpaid(listening, "cp order " + info.getCpOrderId() + ", amount " + info.getAmount());
    }

    public void OpenPay(Activity activity, PayListening listening, PayInfo info) throws DHException {
        if (info.getAppId() <= 0) {
            throw new DHException("appId not set");
        }
        answerUnpaid(listening, "product " + info.getProId() + ", price " + info.getPrice());
    }

    /** No payment is made here: the order is given up. */
    private void answerUnpaid(final PayListening listening, String order) {
        Log.d(TAG, (mTest ? "test " : "") + order + ": not paid");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listening.OnSuccess(new PayCallBackInfo(PayCallBackType.PayGiveUpOrder));
            }
        });
    }
}
