/*
 * Shows a short-lived account banner at the top of an activity's window and removes it after a
 * fixed delay. The constructor stores the activity, its decor view and the display size.
 * showAccountHint builds one row from an optional icon, a welcome string, the channel name and the
 * account text, then puts it in a non-focusable PopupWindow anchored to the decor view. It also
 * posts a delayed dismiss on a Handler. A resource lookup by name that returns 0 is skipped, so a
 * missing drawable or style just leaves the default look. Text sizes and padding are static, so
 * every instance shares them.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class AccountHintPopup {
	Activity mContext;
	ViewGroup decorView;
	public static final int DEFAULT_SIZE = 80;
	String mChannel;
	int screenWidth = 0;
	int screenHeight = 0;

	public AccountHintPopup(Activity context) {
		initDisplay(context);
	}

	private void initDisplay(Activity context) {
		this.mContext = context;
		// The decor view is kept as the popup's anchor, and showAccountHint does nothing at all
		// while it is null.
		decorView = (ViewGroup) mContext.getWindow().getDecorView();
		if (decorView != null) {
			int childCount = decorView.getChildCount();
			Log.d("decorview count = " + childCount);
		}
		WindowManager windowManager = mContext.getWindowManager();
		// These are the pixel sizes of the default display, read once at construction; rotation
		// does not refresh them.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	public static float welcomeTextSize = 20;
	public static float channelTextSize = 20;
	public static float accountTextSize = 18;
	public static int padding = 18;
	String account;

	@SuppressLint("NewApi") public void showAccountHint(final String channel, String account) {

		mChannel = channel;
		this.account = account;
		if (decorView != null) {
			// Only portrait lowers the sizes. The fields are static and are not set back here, so
			// later calls from any instance keep the values last written.
			int orientation = mContext.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				welcomeTextSize = 18;
				channelTextSize = 18;
				accountTextSize = 16;

			}
			LinearLayout tipLayout = new LinearLayout(mContext);
			// Left-to-right is forced so the items keep the same order under right-to-left
			// locales. This call and isDestroyed both need API 17, which is why the method
			// suppresses the NewApi lint check.
			tipLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			tipLayout.setPadding(padding, padding, padding, padding);
			// An id of 0 means no drawable has that name, so the row keeps no background.
			int bgId = DHResourceUtils.getDrawable("dh_hint_account", mContext);
			if (bgId != 0) {
				tipLayout.setBackgroundResource(bgId);
			}
			// 拼写欢迎
			ImageView welcomeImageView = new ImageView(mContext);
			// The 96 x 96 size is in raw pixels and is not scaled by density.
			LayoutParams welcomeImageViewParams = new LayoutParams(96, 96);
			int welcomeImageResId = DHResourceUtils.getDrawable("welcome", mContext);
			if (welcomeImageResId != 0) {
				welcomeImageView.setBackgroundResource(welcomeImageResId);
				tipLayout.addView(welcomeImageView, welcomeImageViewParams);
			}
			TextView welcome = new TextView(mContext);
			welcome.setTextSize(welcomeTextSize);
			String welcomeStr = DHResourceUtils.getString("welcome", mContext);
			// A missing string resource falls back to an empty label.
			if (welcomeStr == null) {
				welcomeStr = "";
			}
			welcome.setText(welcomeStr);
			welcome.setTextColor(Color.parseColor("#000000"));
			LayoutParams welcomeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each item after the first is pushed right by the same padding value, so the four
			// parts are evenly spaced.
			welcomeParams.leftMargin = padding;
			tipLayout.addView(welcome, welcomeParams);

			TextView cnl = new TextView(mContext);
			cnl.setTextSize(channelTextSize);
			cnl.setText(mChannel);
			cnl.setTextColor(Color.parseColor("#000000"));
			LayoutParams cnlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cnlParams.leftMargin = padding;
			tipLayout.addView(cnl, cnlParams);

			TextView accountTv = new TextView(mContext);
			accountTv.setTextSize(accountTextSize);
			accountTv.setText(this.account);
			accountTv.setTextColor(Color.parseColor("#000000"));
			LayoutParams accountTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			accountTvParams.leftMargin = padding;
			tipLayout.addView(accountTv, accountTvParams);
			LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tipLayout.setLayoutParams(tipLayoutParams);
			// Passing false makes the popup non-focusable, so it does not take input focus from
			// the activity underneath.
			final PopupWindow window = new PopupWindow(tipLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			int animStyleResId = DHResourceUtils.getStyle("dh_popwindow_anim_style", mContext);
			Log.d("style  ==  " + String.valueOf(animStyleResId));
			if (animStyleResId != 0) {
				window.setAnimationStyle(animStyleResId);
			}

			// 将窗口定位在顶部居中
			window.showAtLocation(decorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 3000ms消失
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The runnable keeps the popup and the activity until it runs. If the activity
					// was destroyed in the meantime, the dismiss is skipped.
					if (window != null && mContext != null && !mContext.isDestroyed()) {
						window.dismiss();
					}
				}
			}, 3000);
		}
	}
}
