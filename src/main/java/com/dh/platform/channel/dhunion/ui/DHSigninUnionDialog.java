/*
 * Shows a sign-in dialog with three routes: a list of channel rows, an optional extra-channel
 * button, and a quick-start guest login. Row taps log in through DHPlatform2dhunion, while the
 * extra button calls the channel's registered union directly. Both routes report back through
 * CrossLoginCallback, which on code 1 and subCode 0 calls callbackOk and closes the dialog. A
 * guest login that fails with result 5 loads the returned bound channels into infos and redraws
 * the hint. The hint and the quick-start link are shown as alternatives, depending on whether
 * infos is empty.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.manager.LoginManager;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {
    /**
     * A null or empty value hides the extra button.
     */
    private String mExtraChannel;
    private String[] mChannels;

    private TextView hintTv;
    private TextView quick;

    /**
     * Linked accounts that come either from setLinkedAccount or from a failed guest login. The
     * extra button uses them to find saved account details, and showHideLinkedInfo uses them to
     * pick between the hint and quick start.
     */
    private LinkedInfo[] infos;

    /**
     * The "channels" and "extraChannel" keys must match the ones onCreate reads.
     */
    public static DHSigninUnionDialog newInstance(@NonNull String[] channels, @NonNull String extraChannel) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        bundle.putString("extraChannel", extraChannel);
        DHSigninUnionDialog signin = new DHSigninUnionDialog();
        signin.setArguments(bundle);
        return signin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取出保存的值
        Bundle bundle = getArguments();
        // With no arguments, both fields stay null, which leaves an empty list and a hidden extra
        // button.
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
            mExtraChannel = bundle.getString("extraChannel");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the base dialog unchanged; cancel-on-outside-touch is not set here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, "dh_signin_union_dialog");
        showHideHead(View.GONE, View.GONE, View.GONE);

        ListView list = (ListView) DHUIHelper.findViewById(view, "dh_signin_list", mCtx);

        Button extra = (Button) DHUIHelper.findViewById(view, "dh_signin_extra", mCtx);

        // The listener below is still attached to the hidden button, and the guard at its start
        // handles an empty channel.
        if (TextUtils.isEmpty(mExtraChannel)) {
            extra.setVisibility(View.GONE);
        }
        extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing activity or an empty channel gives a failure toast and hides the
                // dialog.
                Activity ctx = getShowActivity();
                if (ctx == null || DHTextUtils.isEmpty(mExtraChannel)) {
                    showSigninFail(mCtx);
                    hideDialog();
                    return;
                }

                // "esoul" always uses the plain login. Other extra channels first look in infos
                // for a "renberex" entry whose account details they can pass on.
                if("esoul".equals(mExtraChannel)) {
                    // The dialog is hidden, not dismissed, before login starts; CrossLoginCallback
                    // dismisses it on success.
                    hideDialog();
                    ChannelRegistry.getUnion(mExtraChannel).login(ctx, new CrossLoginCallback("esoul"));
                } else {
                    // Reached for channels other than "esoul". With no linked accounts at all, the
                    // plain login path at the end is used.
                    if (infos != null && infos.length > 0) {
                        int len = infos.length;

                        // The first "renberex" entry wins because of the break.
                        String account = "";
                        String accountid = "";
                        for (int i = 0; i < len; i++) {
                            if ("renberex".equals(infos[i].channel)) {
                                account = infos[i].account;
                                accountid = infos[i].accountid;

                                break;
                            }
                        }
                        hideDialog();

                        // Both values must be non-empty. For example, account "a1" and accountid
                        // "77" give params "?account=a1&accountid=77". If either value is missing,
                        // the plain login is used instead.
                        if (!DHTextUtils.isEmpty(account) && !DHTextUtils.isEmpty(accountid)) {
                            String params = "?account=" + account + "&accountid=" + accountid;
                            //有绑定帐号则直接使用绑定帐号登录
                            ChannelRegistry.getUnion(mExtraChannel).login(ctx, params, new CrossLoginCallback(mExtraChannel));
                        } else {
                            //无渠道帐号则使用重新登录的方式
                            ChannelRegistry.getUnion(mExtraChannel).login(ctx, new CrossLoginCallback(mExtraChannel));
                        }
                    } else {
                        // No linked-account data, so the union is asked for an ordinary login.
                        hideDialog();
                        ChannelRegistry.getUnion(mExtraChannel).login(ctx, new CrossLoginCallback(mExtraChannel));
                    }
                }

            }
        });

        final SigninAdapter signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        ArrayList<String> channels = new ArrayList<>();
        // Same filter as in the link dialog: names that are empty or have no registered union are
        // skipped.
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel) && ChannelRegistry.getUnion(channel) != null) {
                    channels.add(channel);
                }
            }
        }

        // Both the adapter and the click listener are installed only when at least one channel is
        // valid.
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            list.setAdapter(signinAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String channel = signinAdapter.getItem(position);

                    Activity ctx = getShowActivity();
                    // Unlike the extra button, a failure here leaves the dialog on screen.
                    if (ctx == null || DHTextUtils.isEmpty(channel)) {
                        showSigninFail(mCtx);
                        return;
                    }

                    // The channel name is captured in the callback so each login reports through
                    // its own instance.
                    DHPlatform2dhunion.getInstance().login(ctx, channel, new CrossLoginCallback(channel));
                }
            });
        } else {
            // With no rows, the separator between the list and the extra button is hidden.
            View line = DHUIHelper.findViewById(view, "dh_extra_line", mCtx);
            line.setVisibility(View.GONE);
        }

        hintTv = (TextView) DHUIHelper.findViewById(view, "dh_link_hint", mCtx);
        // quick must be found before showHideLinkedInfo runs, because that method toggles its
        // visibility.
        quick = (TextView) DHUIHelper.findViewById(view, "dh_quick_start", mCtx);
        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx is final so the anonymous guest-login callback can use it for saving the
                // login.
                final Activity ctx = getShowActivity();
                if (ctx == null) {
                    showSigninFail(mCtx);
                    hideDialog();
                    return;
                }
                DHPlatform2dhunion.getInstance().guestLogin(ctx, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int code, int subCode, String content) {
                        // 1: 登录请求
                        if (code == 1) {
                            // On success, the steps run in order: report the result, save it, mark
                            // the user logged in, then close the dialog.
                            if (subCode == 0) {
                                //回调登录成功的结果
                                callbackOk(code, content);
                                //保存登录信息
                                LoginManager.saveLoginResult(ctx, content);
                                //切换登录状态
                                LoginManager.changeLoginState(ctx, true);
                                dismissDialog();
                            } else {
                            	// Only result 5 is handled. Its bindChannel array replaces infos,
                            	// so the hint appears and quick start is hidden. Other failures
                            	// leave the dialog as it is.
                            	GuestLoginData logindata = DHJsonUtils.fromJson(content, GuestLoginData.class);
                            	if(logindata != null && logindata.result == 5) {
                            		setLinkedAccount(logindata.bindChannel);
                            		showHideLinkedInfo(infos);
                            	}
                            }
                        }
                    }
                });
            }
        });

        // Draws the initial state from whatever setLinkedAccount stored before the view was built.
        showHideLinkedInfo(infos);
        return view;
    }

    /**
     * Each instance remembers the channel it was created for.
     */
    private class CrossLoginCallback implements IDHSDKCallback {
        String mChannel;

        public CrossLoginCallback(String channel) {
            mChannel = channel;
        }

        @Override
        public void onDHSDKResult(int code, int subCode, String content) {
            // 1: 登录请求
            if (code != 1) {
                return;
            }
            if (subCode == 0) {
                //回调渠道登录成功的结果
                callbackOk(code, content);
                dismissDialog();
            } else {
                //失败
                isForceClose(content);
            }
        }
    }

    /**
     * Row adapter for the sign-in list. It keeps the layout id so getView can inflate rows itself.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            resId = resource;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            View item = DHUIHelper.findViewById(view, "dh_signin_cross_item", mCtx);
            TextView channelName = (TextView) DHUIHelper.findViewById(view, "dh_signin_channel", mCtx);
            String channel = getItem(position);
            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(getActivity());
                // The background uses the "dh_signin_<channel>_bg" drawable. Only the "esoul" row
                // also gets a text label.
                item.setBackgroundResource(DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx));
                // hide renberex
                if ("esoul".equals(channel)) {
                    channelName.setText(DHResourceUtils.getString("dh_signin_" + channel, mCtx));
                } else {
                    channelName.setText("");
                }
            }
            return view;
        }
    }

    /**
     * Shows the linked-channel hint when infos has entries and hides quick start at the same time;
     * otherwise it does the reverse. For example, two entries give two resource strings joined by
     * a space, placed into dh_err_link_login.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        String hint = "";
        if(infos != null && infos.length > 0) {
            hintTv.setVisibility(View.VISIBLE);
            int len = infos.length;
            for(int i = 0; i<len; i++) {
                hint = hint + getLinkHint(getActivity(), infos[i].channel) + " ";
            }
            hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login",getActivity()),hint.trim()));
            quick.setVisibility(View.GONE);
        } else {
            hintTv.setVisibility(View.GONE);
            quick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the string resource "dh_signin_" plus the channel name.
     */
    private String getLinkHint(Context context, String linkedChannel) {
        String channel = "dh_signin_"+linkedChannel;
        return DHResourceUtils.getString(channel,context);
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail",ctx));
    }

    //显示登录账号信息
    private void showHintAccount(String type, String result) {
        // If the view still exists, hides the login layout, shows the welcome layout with the
        // channel type and account, then dismisses after a delay. If the view is gone, it
        // dismisses at once.
        View view = getView();
        if (view != null) {
            LinearLayout layoutLogin = (LinearLayout) DHUIHelper.findViewById(view, "layout_login", mCtx);
            layoutLogin.setVisibility(View.GONE);

            LinearLayout layoutWelcome = (LinearLayout) DHUIHelper.findViewById(view, "layout_welcome", mCtx);
            layoutWelcome.setVisibility(View.VISIBLE);

            TextView hint_channel = (TextView) DHUIHelper.findViewById(view, "hint_channel", mCtx);
            hint_channel.setText(type);//直接显示渠道类型
            TextView hint_account = (TextView) DHUIHelper.findViewById(view, "hint_account", mCtx);

            // The account text is read from the JSON login result.
            DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(result, DHPlatformLoginResult.class);
            hint_account.setText(loginResult.account);

            // Posted to the main looper so that dismissDialog runs on the UI thread 3000 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 3000);

        } else {
            dismissDialog();
        }
    }

    /**
     * Also called from the guest-login failure path. When called from outside, it must happen
     * before onCreateView for the initial hint to use it.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }
}
