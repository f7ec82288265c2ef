package com.dh.framework.callback;

import android.content.Context;

import com.dh.logsdk.log.Log;

/**
 * Answers of DHHttpUtils, delivered on the main thread. The answer body is passed as T, so T is
 * String.
 */
public abstract class DHHttpCallBack<T> {

    protected final Context mContext;

    public DHHttpCallBack() {
        this(null);
    }

    public DHHttpCallBack(Context context) {
        mContext = context;
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status of a non-2xx answer, or 0 when no answer came (t holds the cause).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.w("http fail, errorNo:" + errorNo + ", msg:" + strMsg + (t == null ? "" : ", " + t));
    }
}
