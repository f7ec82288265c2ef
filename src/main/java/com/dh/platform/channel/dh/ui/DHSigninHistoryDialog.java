/*
 * Shows a waiting dialog that names the last-used login and, after a two-second countdown, logs in
 * again through the same channel unless the user taps change account first. The history type from
 * the arguments selects both the displayed name and the LoginChannel whose registered union
 * performs the login. The countdown and the waiting animation start once view state is restored
 * and stop on change or view destruction. The isStart flag keeps the timer from starting twice.
 * Login results, the change action and a missing channel all dismiss the dialog and report as type
 * 1.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.types.ChannelType;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.List;

public class DHSigninHistoryDialog extends DHPlatformBaseDialog {

    private AnimationDrawable waitingAnim;
    private CountDownTimer timer;
    private boolean isStart = false;
    /**
     * The value -2 marks that no history type was supplied; it matches none of the name cases.
     */
    private int historytype = -2;

    public static DHSigninHistoryDialog newInstance(int historytype){
        DHSigninHistoryDialog dialog = new DHSigninHistoryDialog();
        Bundle args = new Bundle();
        args.putInt("historytype", historytype);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            historytype = args.getInt("historytype", -2);
        }
        View view = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");
        ImageView dh_signin_waiting = (ImageView) DHUIHelper.findViewById(view, "dh_signin_waiting", mCtx);
        dh_signin_waiting.setBackgroundResource(DHResourceUtils.getDrawable("dh_waiting", mCtx));
        // The dh_waiting drawable must be an animation list, since its background is cast to
        // AnimationDrawable.
        waitingAnim = (AnimationDrawable) dh_signin_waiting.getBackground();
        final TextView dh_signin_name = (TextView) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
        setName(dh_signin_name);
        final Button change = (Button) DHUIHelper.findViewById(view, "dh_signin_change", mCtx);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCountDown();
                changeAccount();
            }
        });
        // Counts down 2000 ms with a tick every 1000 ms. The ticks are only logged; onFinish fires
        // the automatic login.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("onTick:  "+millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                // Once the countdown finishes the change button is disabled, so the account can no
                // longer be switched while the login runs.
                change.setEnabled(false);
                Log.v("onFinish");
                historySignin(); //自动登录
            }
        };
        return view;
    }

    private void setName(TextView dh_signin_name){
        String signinName = "";
        // Types 1, 2 and 5 map to fixed provider names. Type 6 uses the account view of the first
        // stored record from DHSigninDBHelper. Any other type leaves the name empty.
        switch (historytype){
            case 1:
                signinName = "Google";
                break;
            case 2:
                signinName = "Facebook";
                break;
            case 5:
                signinName = "Naver";
                break;
            case 6:
                Activity activity = getActivity();
                if(null != activity){
                    List<DHSigninInfo> list = DHSigninDBHelper.getIntance(activity).find(activity);
                    if(null != list && list.size() >= 1){
                        DHSigninInfo signinInfo = list.get(0);
                        signinName = signinInfo.getAccountview();
                    }
                }
                break;
        }
        // Names longer than 10 characters keep their first 11 characters and gain "..."; a
        // 15-character name becomes 11 characters plus the dots.
        if(signinName.length()> 10){
            signinName = signinName.substring(0, 11)+"...";
        }
        // The string resource is a format that takes the name as its argument, and Html.fromHtml
        // applies any markup it contains.
        int logining = DHResourceUtils.getStringId("dh_sigin_history_logining",getActivity());
        dh_signin_name.setText(Html.fromHtml(getString(logining, signinName)));
    }

    private void changeAccount(){
        // The caller sees this as a type 1 failure with the text "change account".
        dismissDialog();
        callbackFail(1,"change account");
    }

    /**
     * 以上次的登录方式自动登录
     */
    private synchronized void historySignin(){

        // Does nothing if the fragment has lost its activity; the dialog then stays open and no
        // callback is made.
        Activity activity = getActivity();
        if (null != activity){
                IDHPlatformUnion channelUnion = getLoginUnion(historytype);
                if (null != channelUnion ){
                    channelUnion.login(activity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int type, int code, String result) {
                            // The dialog is dismissed before the result is forwarded, for both
                            // success and failure.
                            if (type == 1) {
                                dismissDialog();
                                if (code == 0) {
                                    callbackOk(type, result);
                                } else {
                                    callbackFail(type, result);
                                }
                            }
                        }
                    });
                }else{
                    dismissDialog();
                    callbackFail(1, "no login type:" + historytype);
                }
        }
    }

    /**
     * May return null when no union is registered for the mapped channel name.
     */
    private IDHPlatformUnion getLoginUnion(int type){
        ChannelType.LoginChannel channelType = new ChannelType.LoginChannel(type);
        String channelName = channelType.getChannel();
        return ChannelRegistry.getUnion(channelName);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The countdown only starts while an activity is attached, since historySignin needs one
        // to log in.
        if (getActivity() != null) {
            startCountDown();
        }
    }

    private synchronized void startCountDown(){
        // isStart keeps a second restore from restarting a running timer; cancelCountDown clears
        // it.
        if (null != timer && !isStart){
            timer.start();
            isStart = true;
        }
        if (null != waitingAnim && !waitingAnim.isRunning()){
            waitingAnim.start();
        }
    }

    private synchronized void cancelCountDown(){
        if (null != timer && isStart){
            timer.cancel();
            isStart = false;
        }
        if (null != waitingAnim && waitingAnim.isRunning()){
            waitingAnim.stop();
        }
    }

    @Override
    public void onDestroyView() {

        // The timer and animation are stopped before the base teardown. Both references are then
        // cleared, so later start or cancel calls skip them through their null checks.
        cancelCountDown();
        super.onDestroyView();
        timer = null;
        waitingAnim = null;
    }
}
