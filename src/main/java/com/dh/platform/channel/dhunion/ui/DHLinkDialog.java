/*
 * Shows a dialog listing channels that the current account can be linked to, and starts a link
 * request when a row is tapped. newInstance puts the channel names into the arguments, onCreate
 * reads them back, and onCreateView keeps only the names that ChannelRegistry can resolve. A tap
 * is refused with a toast if the channel already appears in the linked-account array, which
 * setLinkedAccount must supply before the view is built. The shared CrossLoginCallback reports a
 * successful link through callbackOk and closes the dialog; any other result goes to isForceClose.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHLinkDialog extends DHPlatformBaseDialog {

    private TextView hintTv;
    private String[] mChannels;


    /**
     * Accounts already linked to this user. Null or empty means none. It is read by hasLinked and
     * showHideLinkedInfo. It is not kept in the arguments Bundle, so only the live instance holds
     * it.
     */
    private LinkedInfo[] infos;

    /**
     * The "channels" key must match the one onCreate reads.
     */
    public static DHLinkDialog newInstance(@NonNull String[] channels) {
        //将数据存入Bundle
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels",channels);
        DHLinkDialog dialog = new DHLinkDialog();
        //将Bundle存入对话框
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取出保存的值
        Bundle bundle = getArguments();
        if(bundle != null){
            // If there are no arguments, mChannels stays null, and onCreateView then builds an
            // empty list.
            mChannels = bundle.getStringArray("channels");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, "dh_link_dialog");
        showHideHead(View.VISIBLE, View.GONE, View.GONE);
        // One callback instance serves every row tap in this dialog.
        CrossLoginCallback callback = new CrossLoginCallback();
        ListView list = (ListView) DHUIHelper.findViewById(view,"dh_link_list", mCtx);

        final SigninAdapter signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        ArrayList<String> channels = new ArrayList<>();
        // Drops empty names and names that have no registered union. For example, {"esoul", "",
        // "x"} with "x" unregistered becomes ["esoul"].
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel) && ChannelRegistry.getUnion(channel) != null) {
                    channels.add(channel);
                }
            }
        }

        // When no channel survives the filter, the list gets no adapter and no click listener, so
        // it shows nothing.
        if(channels.size()>0) {
            signinAdapter.addAll(channels);

            list.setAdapter(signinAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String channel = signinAdapter.getItem(position);

                    // Without an activity to show on, or with a blank row, a sign-in failure toast
                    // is shown and the dialog closes.
                    Activity ctx = getShowActivity();
                    if (ctx == null || DHTextUtils.isEmpty(channel)) {
                        showSigninFail(mCtx);
                        dismissDialog();
                        return;
                    }
                    // An already-linked channel only shows a toast, and the dialog stays open so
                    // another row can be picked.
                    if(hasLinked(channel)) {
                        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_linked",mCtx));
                        return;
                    }

                    // The outcome arrives later in CrossLoginCallback, which decides whether the
                    // dialog closes.
                    DHPlatform2dhunion.getInstance().link(getActivity(), channel, callback);
                }
            });
        }

        // hintTv must be found before showHideLinkedInfo runs, because that method uses it
        // directly.
        hintTv = (TextView) DHUIHelper.findViewById(view,"dh_link_hint", mCtx);

        showHideLinkedInfo(infos);

        return view;
    }

    private class CrossLoginCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int code, int subCode, String content) {
            // 23: 帐号绑定请求
            if (code == 23) {
                // Only code 23 is handled; all other codes are ignored. subCode 0 means success,
                // and every other subCode is passed to isForceClose.
                if (subCode == 0) {
                    //成功
                    Activity activity = getActivity();
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
                    callbackOk(code, content);
                    dismissDialog();
                } else {
                    isForceClose(content);
                }
            }
        }
    }

    /**
     * Each linked channel adds the "dh_signin_" + channel string and a space. For example "esoul"
     * and "renberex" use keys "dh_signin_esoul" and "dh_signin_renberex"; the trimmed, space-joined
     * text fills the dh_err_link_login format.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        String hint = "";
        // A null or empty array hides the hint line completely.
        if(infos != null && infos.length > 0) {
            hintTv.setVisibility(View.VISIBLE);
            int len = infos.length;
            for(int i = 0; i<len; i++) {
                hint = hint + getLinkHint(getActivity(), infos[i].channel) + " ";
            }
            hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login",getActivity()),hint.trim()));
        } else {
            hintTv.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the string resource "dh_signin_" plus the channel name, using the given context.
     */
    private String getLinkHint(Context context, String linkedChannel) {
        String channel = "dh_signin_"+linkedChannel;
        return DHResourceUtils.getString(channel,context);
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail",ctx));
    }

    /**
     * Linear scan with an exact, case-sensitive match. The caller has already rejected an empty
     * channel, so channel is not null here.
     */
    private boolean hasLinked(String channel) {
        if(infos != null && infos.length > 0) {
            int len = infos.length;
            for(int i = 0; i<len; i++) {
                if(channel.equals(infos[i].channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must be called before the view is created. A later call changes hasLinked but does not
     * redraw the hint.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    /**
     * Keeps the row layout id so that getView can inflate rows itself.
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
            // Recycled rows are reused, so every visible field is set again below for each
            // non-empty channel.
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            View item = DHUIHelper.findViewById(view,"dh_signin_cross_item", mCtx);
            TextView channelName = (TextView) DHUIHelper.findViewById(view,"dh_signin_channel", mCtx);
            String channel = getItem(position);
            if (!DHTextUtils.isEmpty(channel)) {
                // Applies the language setting before the row's strings and drawables are
                // resolved.
                DHUIHelper.setLanguage(getActivity());

                // With dh_mode 0 only "esoul" gets a label; in any other mode only "renberex" does.
                // All other rows show just the "dh_link_<channel>_bg" drawable.
                int mode = DHFramework.getInstance().getConf(getContext()).DATA.getInt("dh_mode");

                if (mode == 0) {
                    //隐藏其他平台(只保留E率)
                    if ("esoul".equals(channel)) {
                        channelName.setText(DHResourceUtils.getString("dh_link_" + channel, mCtx));
                    }else{
                        channelName.setText("");
                    }
                }else {
                    if ("renberex".equals(channel)) {
                        channelName.setText(DHResourceUtils.getString("dh_link_" + channel, mCtx));
                    } else {
                        channelName.setText("");
                    }
                }
                // Because empty names were filtered out, every row reaches this line and gets its
                // background replaced, even when it is a recycled view.
                item.setBackgroundResource(DHResourceUtils.getDrawable("dh_link_" + channel + "_bg", mCtx));
            }
            return view;
        }
    }

}
