/*
 * Shows a bottom-anchored, full-width dialog that lists payment channel ids and forwards the
 * chosen one to a registered platform union for payment. newInstance puts the ids into the
 * arguments. The result callback and the pay info are handed in through setCallback and setPayInfo
 * before showDialog, and setRetainInstance keeps them on the same instance across configuration
 * changes. Results reach the callback as type 2, with code 0 for success and code 1 for failure or
 * cancel. A failed payment only shows a toast and leaves the list open for another choice.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.types.ChannelType;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelRegistry;

/**
 * 渠道列表
 */
public class DHPayListFragment extends DialogFragment {

    /**
     * The array may be null; the adapter then shows an empty list.
     */
    public static DHPayListFragment newInstance(String[] paytype) {
        DHPayListFragment fragment = new DHPayListFragment();
        Bundle args = new Bundle();
        args.putStringArray("channels", paytype);
        fragment.setArguments(args);
        return fragment;
    }

    private PayListAdapter mAdapter;
    private ListView mListView;
    private IDHSDKCallback mCallback;
    private DHPlatformPayInfo mPayInfo;
    private Context ctx;
    private View mContainer;
    private String[] mChannels;

    /*
     * 生命周期
     */
    @Override
    public void onAttach(Activity activity) {
        // setLanguage is applied to the host activity before the base attach runs. It is applied
        // again in onResume, on configuration changes and before each row is bound.
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance over configuration changes, so mPayInfo and mCallback, which are not
        // in the arguments, survive a rotation.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            mChannels = args.getStringArray("channels");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ctx comes from the inflater and is only set here, so resource lookups that use it must
        // run after the view is created.
        ctx = inflater.getContext();
        View rootView = inflater.inflate(DHResourceUtils.getLayout("dh_pay_list_dialog", ctx), container, false);
        mContainer = rootView.findViewById(DHResourceUtils.getId("dh_pay_list_container", ctx));
        // A tap on the container outside the list counts as a cancel: the callback gets code 1
        // with "user cancel" and the dialog is dismissed. Dismissing this way does not go through
        // onCancel, so the failure is reported only once.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("onClick cancel container");
                callbackFail("user cancel");
                dismissDialog();
            }
        });
        mListView = (ListView)rootView.findViewById(DHResourceUtils.getId("dh_pay_list", ctx));
        View canB = rootView.findViewById(DHResourceUtils.getId("dh_pay_cancel_btn", ctx));
        canB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("onClick cancel button");
                callbackFail("user cancel");
                dismissDialog();
            }
        });
        mAdapter = new PayListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Each entry must be a decimal integer string; it becomes a PayChannel whose
                // getChannel name is the key for the ChannelRegistry lookup.
                String channel = mAdapter.getItem(position);
                ChannelType.PayChannel pay = new ChannelType.PayChannel(Integer.valueOf(channel));
                String channelName = pay.getChannel();
                IDHPlatformUnion channelUnion = ChannelRegistry.getUnion(channelName);
                final Activity activity = getActivity();
                // Without a host activity no payment can start, so the dialog just closes without
                // any callback.
                if (activity == null) {
                    dismissDialog();
                } else if (channelUnion != null && mPayInfo != null) {
                    channelUnion.pay(activity, mPayInfo, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int type, int code, String result) {
                            // Only type 2 results are handled. On success the outer callback gets
                            // the result before the dialog is dismissed. On failure the toast
                            // appears and mCallback is not called, so the user can pick another
                            // channel or cancel.
                            if (type == 2) {
                                if (code == 0) {
                                    callbackOk(result);
                                    dismissDialog();
                                } else {
                                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
                                }
                            }
                        }
                    });
                } else {
                    // Reached when no union is registered for the channel name or when setPayInfo
                    // was never called.
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_pay", activity));
                }
            }
        });

        // 不显示标题栏，让布局显示在底部
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background, bottom gravity and dh_anim_bottom style make the dialog
        // appear as a bottom sheet. Tapping outside or pressing back cancels it, which leads to
        // onCancel.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // 设置Dialog点击外部可取消
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("dh_anim_bottom", ctx);
        this.setCancelable(true);
        return rootView;
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");
        // After a restore with no activity or no pay info the list cannot pay, so it is closed at
        // once.
        if (getActivity() == null || mPayInfo == null) {
            dismissDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("onCancelDialog");
        // Covers back presses and outside touches; explicit dismissDialog calls do not reach here.
        callbackFail("user cancel");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart");
        // The width is widened on every start so the dialog spans the screen width.
        adapterSize();
    }

    /**
     * 调整大小
     */
    public void adapterSize() {
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    /*
     * 动作
     */

    public void callbackOk(String result) {
        Log.d("callbackOk: " + result);
        if (mCallback != null) {
            // Success is reported as type 2, code 0; callbackFail uses the same type with code 1.
            // Both do nothing when no callback is set.
            mCallback.onDHSDKResult(2, 0, result);
        }
    }

    public void callbackFail(String result) {
        Log.d("callbackFail: " + result);
        if (mCallback != null) {
            mCallback.onDHSDKResult(2, 1, result);
        }
    }

    public void showDialog(Activity activity) {
        show(activity.getFragmentManager(), "dh_pay_list_fragment");
    }

    public void dismissDialog() {
        // Uses the state-loss variant so that a dismiss from a late payment callback does not
        // throw after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public void setCallback(IDHSDKCallback callback) {
        this.mCallback = callback;
    }

    public void setPayInfo(DHPlatformPayInfo info) {
        mPayInfo = info;
    }

    /*
     * 适配器设置
     */
    private class PayListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null channel array yields zero rows, and getItem returns null in the same case.
            return mChannels == null ? 0 : mChannels.length;
        }

        @Override
        public String getItem(int position) {
            return mChannels == null ? null : mChannels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = getActivity();
            final PayListHolder holder;
            // New rows are inflated once and their views cached in a PayListHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(activity, DHResourceUtils.getLayout("dh_pay_list_item", activity), null);
                holder = new PayListHolder();
                holder.payItem = convertView.findViewById(DHResourceUtils.getId("dh_pay_list_item", activity));
                holder.payImg = (ImageView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_img", activity));
                holder.payTitle = (TextView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_title", activity));
                holder.payDesc = (TextView) convertView.findViewById(DHResourceUtils.getId("dh_pay_item_desc", activity));
                convertView.setTag(holder);
            } else {
                holder = (PayListHolder) convertView.getTag();
            }
            String channel = getItem(position);
            // For a channel name n, the icon, title and description come from the resources
            // dh_pay_n_icon, dh_pay_n and dh_pay_n_desc.
            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(activity);
                ChannelType.PayChannel pay = new ChannelType.PayChannel(Integer.valueOf(channel));
                String channelName = pay.getChannel();
                int drawId = DHResourceUtils.getDrawable("dh_pay_" + channelName + "_icon", activity);
                holder.payImg.setImageResource(drawId);
                holder.payTitle.setText(DHResourceUtils.getString("dh_pay_" + channelName, activity));
                holder.payDesc.setText(DHResourceUtils.getString("dh_pay_" + channelName + "_desc", activity));
            }
            return convertView;
        }

        class PayListHolder {
            View payItem;
            ImageView payImg;
            TextView payTitle;
            TextView payDesc;
        }
    }

}
