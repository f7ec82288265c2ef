/*
 * Dispatches messages posted to this Handler, on its looper thread, by the int code in msg.what.
 * Depending on the code, it calls the main activity, the XGameSDKHelper singleton, or Android
 * toast and intent APIs. The payload travels in msg.obj as a String or as one of the nested holder
 * classes, and each case casts it to the type it expects. Some codes have a case that does
 * nothing, and codes with no case reach the default branch, which also does nothing.
 */
package com.renberex.xgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.renberex.xgame.sdk.XGameSDKHelper;
import com.renberex.xgame.util.XGameSPUtil;

/**
 * Calls the no-argument Handler constructor, so the thread that creates this handler must have a
 * Looper, and every message is handled on that thread.
 */
public class MessageHandler extends Handler
{

    /**
     * A plain holder with public mutable fields; the repeat setting is carried as the string
     * isRepeatStr, not a boolean.
     */
    public static class NotificationMessage
    {

        public String tickerText;
        public int soundID;
        public String title;
        public String content;
        public long triggerTime;
        public long repeatTime;
        public int notifiID;
        public String isRepeatStr;
        public int preferencesID;

        public NotificationMessage(String tickerText,int soundID,String title,String content,long triggerTime,long repeatTime,int notifiID,String isRepeatStr,int preferencesID)
        {
            this.tickerText = tickerText;
            this.soundID = soundID;
            this.title = title;
            this.content = content;
            this.triggerTime = triggerTime;
            this.repeatTime = repeatTime;
            this.notifiID = notifiID;
            this.isRepeatStr = isRepeatStr;
            this.preferencesID = preferencesID;
        }
    }

    public static class UpdateMessage
    {
        public String url;
        public String apkName;
        public String md5;

        /**
         * The argument order is apkName, url, md5, which differs from the field order, so callers
         * must pass the name first.
         */
        public UpdateMessage(String apkName,String url,String md5)
        {
            this.url = url;
            this.apkName = apkName;
            this.md5 = md5;
        }
    }

    public static class ToastMessage
    {
        public boolean isSavePicture;
        public String text;
        public ToastMessage(String text,boolean isSavePicture)
        {
            this.isSavePicture = isSavePicture;
            this.text = text;
        }
    }

    public static class RateMessage
    {
        public String marketActivityName;
        public String appID;
        public String marketPkgName;

        /**
         * The argument order is marketPkgName, marketActivityName, appID.
         */
        public RateMessage(String marketPkgName, String marketActivityName, String appID)
        {
            this.marketActivityName = marketActivityName;
            this.appID = appID;
            this.marketPkgName = marketPkgName;
        }
    }

    public static class ShareMessage
    {
        public String text;
        public String assetFileName;
        public String filePath;
        /**
         * The second argument, sharePath, is stored in assetFileName.
         */
        public ShareMessage(String filePath, String sharePath, String text)
        {
            this.filePath = filePath;
            this.assetFileName = sharePath;
            this.text = text;
        }
    }

    public static class WebViewMessage {
        public String url;
        public float x;
        public float y;
        public float heigth;
        public float width;
        public float scale;

        /**
         * The constructor takes width before height and stores the height in the field spelled
         * heigth.
         */
        public WebViewMessage(String url, float x, float y, float width, float heigth, float scale) {
            this.url = url;
            this.x = x;
            this.y = y;
            this.width = width;
            this.heigth = heigth;
            this.scale = scale;
        }
    }

    private XGameMainActivity mActivity;

    /**
     * Case labels in handleMessage must be distinct constants, so any new code needs a value not
     * used here; OPEN_ANTI_ADDICTION (2014) and MORE_API (9999) have no case and end up in
     * default.
     */
    public static final int UPDATE_FINSHED = 1000;
    public static final int UPDATE_ING = 1001;
    public static final int PAYMENT_MSG = 1024;
    public static final int LOAD_WEB_MSG = 1026;
    public static final int REMOVE_WEB_MSG = 1025;
    public static final int SAMPLE_SHARE = 1029;
    public static final int SHOW_TOAST = 1031;
    public static final int RATE_APP = 1030;
    public static final int NOTIFY_DELAY = 1032;
    public static final int UPDATE = 1033;
    public static final int ACTIVITY_MSG_NOTIFY = 1027;
    public static final int OPEN_URL = 1028;
    public static final int EXIT_GAME = 1034;
    public static final int RESTART_GAME = 1039;
    public static final int REMOVE_NEW_WEB_MSG = 1040;
    public static final int LOAD_NEW_WEB_MSG = 1041;
    public static final int REDIRECT_NEW_WEB_MSG = 1042;
    public static final int SHOW_FLASH_VIEW_MSG = 1043;
    public static final int CLOSE_FLASH_VIEW_MSG = 1044;
    public static final int ON_KEYBACK = 1045;
    public static final int PRIMARY_CLIP = 1046;

    public static final int OPEN_LOGIN = 1036;
    public static final int OPEN_ANTI_ADDICTION = 2014;

    public static final int OPEN_LOGOUT = 1037;

    public static final int SUBMIT_EXTENG_DATA_MSG = 2048;
    public static final int SET_PUSH_INFO_MSG = 2088;
    public static final int SHARE_SDK_INFO_MSG = 2099;

    public static final int ON_HOME = 1023;

    public static final int MORE_API = 9999;

    public MessageHandler(XGameMainActivity activity)
    {
        this.mActivity = activity;
    }

    /**
     * A wrong obj type for a code throws ClassCastException here on the looper thread.
     */
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case LOAD_NEW_WEB_MSG:
                mActivity.loadNewWebView(msg);
                break;
            case REMOVE_NEW_WEB_MSG:
                mActivity.removeNewWebView();
                break;
            case REDIRECT_NEW_WEB_MSG:
                mActivity.redirectNewWebView(msg);
                break;
            case LOAD_WEB_MSG:
                mActivity.loadWebView(msg);
                break;
            case REMOVE_WEB_MSG:
                mActivity.removeWebView();
                break;
            // Requires a String URL in msg.obj.
            case OPEN_URL:
                handleOpenUrl(msg);
                break;
            case UPDATE_FINSHED:
                XGameSDKHelper.getInstance().onLeBianFinish();
                break;
            // Passes the whole Message to onLeBianFailed, so that method reads its own fields from
            // it.
            case UPDATE_ING:
                XGameSDKHelper.getInstance().onLeBianFailed(msg);
                break;
            case PAYMENT_MSG:
                XGameSDKHelper.getInstance().payment(msg);
                break;
            case OPEN_LOGIN:
                XGameSDKHelper.getInstance().openLogin(msg);
                break;
            case OPEN_LOGOUT:
                XGameSDKHelper.getInstance().openLogout();
                break;
            // These codes, like SHARE_SDK_INFO_MSG, SET_PUSH_INFO_MSG, RESTART_GAME and ON_HOME
            // below, are accepted and consumed with no action.
            case UPDATE:
                break;
            case NOTIFY_DELAY:
                break;
            case ACTIVITY_MSG_NOTIFY:
                break;
            case SAMPLE_SHARE:
                break;
            case RATE_APP:
                break;
            case SHOW_TOAST:
                // Requires a ToastMessage; only its text is used, isSavePicture is not read.
                ToastMessage toastMessage = (ToastMessage) msg.obj;
                Toast toast = Toast.makeText(mActivity, toastMessage.text, Toast.LENGTH_SHORT);
                // Centers the toast, then shifts it 100 pixels down from the center.
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            case SHOW_FLASH_VIEW_MSG:
                mActivity.showFlashViewDialog();
                break;
            case CLOSE_FLASH_VIEW_MSG:
                mActivity.closeFlashViewDialog();
                break;
            case ON_KEYBACK:
                // The exit data is written to preferences under "exit_data" before the SDK back
                // handler runs, so anything that handler triggers can read it; the preferences are
                // opened through the static mainActivity, not mActivity.
                String backExitData = (String) msg.obj;
                XGameSPUtil.getInstance(XGameMainActivity.mainActivity).setString("exit_data", backExitData);
                XGameSDKHelper.getInstance().onKeyBack();
                break;
            case SUBMIT_EXTENG_DATA_MSG:
                XGameSDKHelper.getInstance().submitExtendData(msg);
                break;
            case SHARE_SDK_INFO_MSG:
                break;
            case SET_PUSH_INFO_MSG:
                break;
            case EXIT_GAME:
                String exitData = (String) msg.obj;
                // Same "exit_data" key as the back-key case; it is stored before exitGame so the
                // value is saved before the game shuts down.
                XGameSPUtil.getInstance(XGameMainActivity.mainActivity).setString("exit_data", exitData);
                mActivity.exitGame();
                break;
            case RESTART_GAME:
                break;
            case PRIMARY_CLIP:
                // Requires a String in msg.obj and goes through a static activity method rather
                // than mActivity.
                String clipText = (String) msg.obj;
                XGameMainActivity.setPrimaryClip(clipText);
                break;
            case ON_HOME:
                break;
            default:
                break;
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Neither a null obj nor a missing activity for the intent is
     * caught here, so both exceptions reach handleMessage's caller.
     */
    private void handleOpenUrl(Message msg) {
        String str = (String)msg.obj;
        Uri uri = Uri.parse(str);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(it);
    }
}
