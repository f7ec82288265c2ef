/*
 * Shows a login dialog that lists login channel ids plus an optional guest button, and starts
 * login on the chosen channel through its registered platform union. The id list comes from the
 * arguments and is reordered in onCreate so that id "6" comes last; hasGuest decides whether the
 * guest layer is visible. The guest button runs DHSigninHelper quick sign-in. A list row instead
 * hides this dialog and calls the union's login with a shared CrossLoginCallback. Successful
 * logins reach the base dialog's callbackOk as type 1 and dismiss the dialog.
 */
package com.dh.platform.channel.dh.ui;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.types.ChannelType;
import com.dh.platform.channel.renberex.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.Arrays;

public class DHSigninCrossDialog extends DHPlatformBaseDialog {

    private String[] mChannels;
    /**
     * Defaults to showing the guest button; newInstance(channels) also passes true.
     */
    private boolean hasGuest = true;

    public static DHSigninCrossDialog newInstance(@NonNull String[] channels){
        return newInstance(channels, true);
    }

    public static DHSigninCrossDialog newInstance(@NonNull String[] channels, boolean hasBtnGuest){
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        args.putBoolean("hasGuest", hasBtnGuest);
        DHSigninCrossDialog crossDialog = new DHSigninCrossDialog();
        crossDialog.setArguments(args);
        return crossDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannels = args.getStringArray("channels");
            // Channel "6" is moved to the end while the other entries keep their order, e.g.
            // {"6","1","2"} becomes {"1","2","6"}. Repeated "6"s collapse into one last entry,
            // e.g. {"6","1","6"} becomes {"1","6"}.
            if(mChannels!=null && mChannels.length>0){
                // The first pass only detects whether any "6" exists; without one the array is
                // left as given.
                boolean hasGuest6 = false;
                for(String channel:mChannels){
                    if("6".equals(channel)){
                        hasGuest6=true;
                    }
                }
                String[] guestLast = new String[mChannels.length];
                //把 "6" 放到最后
                if(hasGuest6){
                    int i =0;
                    for(String channel:mChannels){
                        if(!"6".equals(channel)){
                            guestLast[i] = channel;
                            i++;
                        }
                    }
                    // Here i counts the non-"6" entries, so "6" goes into the next slot and copyOf
                    // trims the array to i + 1. For example, {"1","6","6","2"} gives i = 2 and the
                    // result {"1","2","6"}.
                    guestLast[i] = "6";
                    mChannels = Arrays.copyOf(guestLast, i + 1);
                }
            }
            // getBoolean defaults to false, but newInstance always writes this key.
            hasGuest = args.getBoolean("hasGuest");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, "dh_signin_cross_dialog");
        showHideHead(View.GONE, View.GONE, View.GONE);
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        final ListView listView = (ListView) DHUIHelper.findViewById(view, "dh_signin_list", mCtx);
        Button btnGuest = (Button) DHUIHelper.findViewById(view, "dh_signin_guest", mCtx);
        View guestLayer = DHUIHelper.findViewById(view, "dh_guest_layer", mCtx);
        // Hiding the whole guest layer removes the button from view; its click listener is still
        // set.
        if(!hasGuest){
            guestLayer.setVisibility(View.GONE);
        }
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a visible activity quick sign-in cannot start, so only a failure message
                // is shown.
                final Activity act = getShowActivity();
                if(act != null){
                    DHSigninHelper.getInstance().quickSignin(getShowActivity(), new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int type, int code, String result) {
                            // Success reports type 1 and closes the dialog. A failed quick sign-in
                            // shows DHSigninCfg.showQuickFail and leaves the dialog open for
                            // another try.
                            if (1 == type) {
                                if (code == 0) {
                                    callbackOk(type, result);
                                    dismissDialog();
                                } else {
                                    DHSigninCfg.showQuickFail(mCtx, result);
                                }
                            }
                        }
                    });
                }else{
                    DHSigninCfg.showSigninFail(mCtx, "");
                }
            }
        });
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        // The adapter takes the ids in the order set in onCreate, so "6" is listed last.
        if (mChannels != null && mChannels.length > 0) {
            for (String channels : mChannels) {
                signinAdapter.add(channels);
            }
        }
        listView.setAdapter(signinAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String channels = signinAdapter.getItem(i);
                Activity activity = getShowActivity();
                // Row ids must be decimal integer strings; each becomes a LoginChannel whose
                // getChannel name is looked up in ChannelRegistry.
                if(activity != null && !DHTextUtils.isEmpty(channels)){
                    int libChannel = Integer.valueOf(channels);
                    ChannelType.LoginChannel channelType = new ChannelType.LoginChannel(libChannel);
                    String channelName = channelType.getChannel();
                    IDHPlatformUnion channelUnion = ChannelRegistry.getUnion(channelName);
                    if(channelUnion != null){
                        // The dialog is only hidden, not dismissed, while the channel's own login
                        // runs, so CrossLoginCallback can still report through it and close it
                        // later.
                        hideDialog();
                        channelUnion.login(activity, crossLoginCallback);
                    }else{
                        DHSigninCfg.showSigninFail(mCtx, "");
                    }
                }else{
                    DHSigninCfg.showSigninFail(mCtx, "");
                }
            }
        });
        return view;
    }

    /**
     * One instance is shared by every row click, and only type 1 results are handled.
     */
    private class CrossLoginCallback implements IDHSDKCallback{

        @Override
        public void onDHSDKResult(int type, int code, String result) {
            if (type == 1) {
                if (code == 0) {
                    callbackOk(type, result);
                    dismissDialog();
                } else {
                    // A failed channel login is passed with its result text to the base dialog's
                    // isForceClose instead of calling callbackFail directly.
                    isForceClose(result);
                }
            }
        }
    }


    /**
     * list adpter
     */
    private class SigninAdapter extends ArrayAdapter<String>{

        /**
         * The layout id is used when a row has no recycled view; the same id is also passed to
         * ArrayAdapter.
         */
        private final int resId;
        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            this.resId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(mCtx);
                rowView = inflater.inflate(resId, parent, false);
            }
            // Row views are looked up on each call rather than cached in a holder.
            View itemView = DHUIHelper.findViewById(rowView, "dh_signin_cross_item", mCtx);
            TextView dh_signin_channel = (TextView) DHUIHelper.findViewById(rowView, "dh_signin_channel", mCtx);
            String channel = getItem(position);
            if(!DHTextUtils.isEmpty(channel)){
                DHUIHelper.setLanguage(getActivity());
                ChannelType.LoginChannel channelType = new ChannelType.LoginChannel(Integer.valueOf(channel));
                channel = channelType.getChannel();
                // For a channel name n, the row background is the drawable dh_signin_n_bg.
                itemView.setBackgroundResource(DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx));
                Log.e("show  login  channel  "+channel);
                // Only the esoul channel gets a text label, taken from dh_signin_esoul. Other rows
                // get empty text, which also clears any text left on a recycled row.
                if("esoul".equals(channel)){
                    String name = DHResourceUtils.getString("dh_signin_" + channel, mCtx);
                    dh_signin_channel.setText(name);
                }else{
                    dh_signin_channel.setText("");
                }
            }
            return rowView;
        }
    }
}
