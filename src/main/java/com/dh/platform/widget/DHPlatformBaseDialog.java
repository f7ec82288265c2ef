/*
 * Base DialogFragment for the SDK's screens: it inflates a layout chosen by name, wires an
 * optional header (logo, back, close) and reports results to one IDHSDKCallback under a request
 * code. showDialog stores the host in a weak reference and adds the fragment only when no fragment
 * already has that tag. hideDialog, reShowDialog and dismissDialog then act on the dialog, and
 * isHidden tracks a dialog that is hidden but not dismissed. The instance is retained across
 * configuration changes. onDestroyView keeps a retained teardown from reaching onDismiss, which is
 * where the callback, request code, views and host reference are cleared.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

public abstract class DHPlatformBaseDialog extends DialogFragment {
	protected IDHSDKCallback mCallback;
	/**
	 * -1 means no request code. It is the value set by setDHSDKCallback(callback) and restored by
	 * onDismiss.
	 */
	protected int mRequestCode = -1;

	protected ImageButton mBackBtn;
	protected ImageButton mCloseBtn;
	protected ImageView mLogo;
	protected Context mCtx;
	/**
	 * True while the dialog is hidden but still attached. onResume hides it again, and
	 * reShowDialog and dismissDialog accept it in place of isShowing.
	 */
	protected boolean isHidden = false;

	private static final String FORCE_CLOSE = "force close";
	private static final String USER_CANCEL = "user cancel";

	/**
	 * Weak, so a retained fragment does not keep its host activity alive; getShowActivity returns
	 * null once the activity is collected.
	 */
	private WeakReference<Activity> mShowActivity;

	public DHPlatformBaseDialog() {
		Log.v("new DHDialog");
	}

	@Override
	public void onAttach(Activity activity) {
		DHUIHelper.setLanguage(activity);
		super.onAttach(activity);
		mCtx = activity;
		Log.v("onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("onCreate");
		super.onCreate(savedInstanceState);
		// Retaining keeps this instance, with its callback and request code, through rotation; the
		// view and the dialog are still rebuilt.
		setRetainInstance(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.v("onCreateDialog");
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Touches outside do not cancel the dialog, but a cancel from the back key still reaches
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A layout used with hasHead true must contain dh_back and dh_close, because both buttons are
	 * used without a null check.
	 */
	private void initView(View view) {
		mLogo = (ImageView) DHUIHelper.findViewById(view, "dh_logo", mCtx);
		mBackBtn = (ImageButton) DHUIHelper.findViewById(view, "dh_back", mCtx);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
		mCloseBtn = (ImageButton) DHUIHelper.findViewById(view, "dh_close", mCtx);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callbackFail(mRequestCode, FORCE_CLOSE);
				dismissDialog();
			}
		});
	}

	/**
	 * This is not a framework override. Subclasses call it from their own onCreateView, and the
	 * layout name is resolved to an id against mCtx.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean hasHead,
			String dialogLayoutName) {
		Log.v("onCreateView");

		View view = inflater.inflate(DHResourceUtils.getLayout(dialogLayoutName, mCtx), container,
				false);
		if (hasHead) {
			initView(view);
		}
		Window window = getDialog().getWindow();
		/**
		 * 设置 window 透明效果
		 */
		if (window != null) {
			// With a transparent window background, only the inflated layout's own background
			// shows.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		return view;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, String dialogLayoutName) {
		return onCreateView(inflater, container, true, dialogLayoutName);
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.v("onViewStateRestored");
		// A restored instance whose host reference is gone closes itself. Its dialog is not
		// showing before onStart, so it is dismissed without the isShowing check.
		if (getShowActivity() == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHUIHelper.setLanguage(mCtx);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("onStart");
	}

	@Override
	public void onResume() {
		DHUIHelper.setLanguage(mCtx);
		super.onResume();
		Log.v("onResume");
		// DialogFragment.onStart shows the dialog again, so a dialog that was hidden before the
		// pause is hidden once more here.
		if(isHidden){
			hideDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v("onSaveInstance");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("onStop");
	}

	@Override
	public void onDestroyView() {
		// A retained instance's dialog is dismissed here only to tear down its window, so no
		// onDismiss follows: mCallback and mRequestCode survive rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
		Log.v("onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("onDetach");
	}

	/**
	 * Takes View visibility constants. Each part is skipped when its view was never found or has
	 * been cleared by onDismiss.
	 */
	protected void showHideHead(int backVisible, int closeVisible, int labelVisible) {
		if (mBackBtn != null) {
			mBackBtn.setVisibility(backVisible);
		}

		if (mCloseBtn != null) {
			mCloseBtn.setVisibility(closeVisible);
		}

		if (mLogo != null) {
			mLogo.setVisibility(labelVisible);

		}
	}

	protected void showHead() {
		showHideHead(View.VISIBLE, View.VISIBLE, View.VISIBLE);
	}

	protected void hideHead() {
		showHideHead(View.GONE, View.GONE, View.GONE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.v("onCancel");
		// Every cancel, from the back key or cancelDialog, reports the user-cancel failure before
		// onDismiss clears the callback.
		callbackFail(mRequestCode, USER_CANCEL);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.v("onDismiss");
		// Resets the instance to its unconfigured state. For results to be reported after a later
		// showDialog, setDHSDKCallback must be called again.
		mCtx = null;
		mLogo = null;
		mBackBtn = null;
		mCloseBtn = null;
		if (mShowActivity != null) {
			mShowActivity.clear();
		}
		mShowActivity = null;
		mCallback = null;
		mRequestCode = -1;
		isHidden = false;
	}

	/**
	 * 设置回调
	 */
	public void setDHSDKCallback(int requestCode, IDHSDKCallback callback) {
		mCallback = callback;
		mRequestCode = requestCode;
	}

	public void setDHSDKCallback(IDHSDKCallback callback) {
		setDHSDKCallback(-1, callback);
	}

	/**
	 * 回调统一
	 */
	protected void callbackOk(int request, String result) {
		Log.d("callbackOk, request:" + request + ", result:" + result);
		if (mCallback != null) {
			// The status passed is 0 for success here and 1 for failure in callbackFail.
			mCallback.onDHSDKResult(request, 0, result);
		}
	}

	protected void callbackFail(int request, String result) {
		Log.d("callbackFail, request:" + request + ", result:" + result);
		// Request code 22 never receives a failure result.
		if (mCallback != null && request != 22) {
			mCallback.onDHSDKResult(request, 1, result);
		}
	}

	public void hideDialog() {
		Dialog dialog = getDialog();
		// Only a showing dialog whose host can still be reached is hidden. hide keeps the window,
		// so onCancel and onDismiss do not run.
		if (dialog != null && dialog.isShowing() && getShowActivity() != null) {
			dialog.hide();
			isHidden = true;
			Log.v("hideDialog");
		}
	}

	public void reShowDialog() {
		Dialog dialog = getDialog();
		// A hidden dialog is not showing: isHidden lets it be shown again.
		if (dialog != null && (dialog.isShowing() || isHidden) && getShowActivity() != null) {
			dialog.show();
			isHidden = false;
			Log.v("reShowDialog");
		}
	}

	public void showDialog(Activity host, String tag) {
		mShowActivity = new WeakReference<Activity>(host);
		host = getShowActivity();
		if (host != null) {
			FragmentManager fm = host.getFragmentManager();
			Fragment alreadyShowFragment = fm.findFragmentByTag(tag);
			// When another fragment already holds this tag, nothing is added; the existing one
			// stays, though this instance has still recorded the host.
			if (alreadyShowFragment != null) {
				Log.d("aleady add:" + alreadyShowFragment);
			} else {
				Log.v("showDialog");
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(this, tag);
				// Allowing state loss lets the add go through after the host has saved its state.
				transaction.commitAllowingStateLoss();
			}
		} else {
			Log.v("not attach to Activity");
		}
	}

	public void dismissDialog() {
		Dialog dialog = getDialog();
		// A hidden dialog can be dismissed. cancelDialog below requires isShowing, so a hidden
		// dialog is never cancelled.
		if (dialog != null && (dialog.isShowing() || isHidden)) {
			Log.v("dismissDialog");
			dismissAllowingStateLoss();
		}
	}

	public void cancelDialog() {
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing()) {
			Log.v("cancelDialog");
			dialog.cancel();
		}
	}

	public Activity getShowActivity() {
		// Null when the dialog was never shown, after onDismiss, or once the activity has been
		// collected.
		Activity host = mShowActivity == null ? null : mShowActivity.get();
		Log.v("host: " + (host == null ? null : host.getLocalClassName()));
		return host;
	}

	public interface DialogControl {
		/** 关闭页面 */
		public void dismiss();

		/** 取消 */
		public void cancle();
	}

	/**
	 * Checks data returned from a child screen. The force-close marker fails the request,
	 * dismisses and returns true; any other value brings back a hidden dialog and returns false.
	 * For example, "force close" leads to callbackFail(mRequestCode, "force close") and then
	 * dismissDialog, while null or "ok" leads only to reShowDialog.
	 */
	protected boolean isForceClose(String data) {
		boolean isForceClose = false;
		if (FORCE_CLOSE.equals(data)) {
			isForceClose = true;
			Log.v(FORCE_CLOSE);
			callbackFail(mRequestCode, data);
			dismissDialog();
		} else {
			reShowDialog();
		}
		return isForceClose;
	}
}
