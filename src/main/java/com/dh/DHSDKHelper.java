/*
 * Gives the game one shared helper whose Share object ties a Facebook LikeView to a result
 * callback. like() first drops any receiver still waiting, points the view at the object, then
 * registers a broadcast receiver for like-controller updates on the application context. A
 * matching update unregisters that receiver and reports to the callback. mContext and mReceiver
 * are shared by like() and stop(), so only one like is tracked at a time.
 */
package com.dh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.facebook.share.internal.LikeActionController;
import com.facebook.share.widget.LikeView;

/**
 * The SDK's helpers for the game beyond the platform: sharing.
 */
public class DHSDKHelper {

    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static DHSDKHelper instance = new DHSDKHelper();

    private final Share mShare = new Share();

    private DHSDKHelper() {
    }

    public static DHSDKHelper getInstance() {
        return instance;
    }

    public Share getShare() {
        return mShare;
    }

    public static class Share {

        private Context mContext;
        private BroadcastReceiver mReceiver;

        /**
         * Shows the object on the Facebook like button. When the player likes it, request 19
         * answers 0 with the object id. A newer like replaces the one still waiting.
         */
        public void like(LikeView view, final String objectId, int objectType, final IDHSDKCallback callback) {
            Log.d("like " + objectId + " type " + objectType);
            // Unregistering first keeps two receivers from both answering for different objects.
            stop();
            view.setObjectIdAndType(objectId, LikeView.ObjectType.fromInt(objectType));
            // The receiver is registered on the application context, not the view's context, so
            // the registration does not depend on the view's activity.
            mContext = view.getContext().getApplicationContext();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Updates for other object ids are ignored and the receiver stays registered.
                    if (objectId.equals(intent.getStringExtra(LikeActionController.ACTION_OBJECT_ID_KEY))) {
                        // Unregistering before the callback lets the callback start a new like()
                        // without it being undone.
                        stop();
                        callback.onDHSDKResult(19, 0, objectId);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_UPDATED);
            // The exported-flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other
            // apps' broadcasts from reaching this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }

        private void stop() {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }
}
