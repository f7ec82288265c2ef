// Stand-in for the QQ Wallet SDK's OpenApiFactory: nothing is paid; the wallet answers "user cancelled" (retCode -1) to the app's callback scheme.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean execApi(PayApi api) {
                if (!api.checkParams()) {
                    return false;
                }
                Uri answer = new Uri.Builder().scheme(api.callbackScheme).authority("openpay")
                        .appendQueryParameter("appId", appId)
                        .appendQueryParameter("serialNumber", api.serialNumber)
                        .appendQueryParameter("retCode", "-1")
                        .appendQueryParameter("retMsg", "user cancelled")
                        .build();
                final Intent intent = new Intent(Intent.ACTION_VIEW, answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The wallet can only answer an app that handles its callback scheme.
                        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                            context.startActivity(intent);
                        }
                    }
                });
                return true;
            }
        };
    }
}
