/*
 * One float ball per process, created in the activity it is shown in and reused while that
 * activity stays the same. The click listener is kept apart from the view, so a ball built later
 * still gets it.
 */
package com.dh.platform.widget.floatball;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dh.framework.utils.DHResourceUtils;

/**
 * The float ball over the game: a small button at the top left of the activity that opens the
 * user center (or whatever its click listener does).
 */
public class FloatBallManager {
	private static FloatBallManager instance = new FloatBallManager();

	private View.OnClickListener mListener;
	private ImageView mBall;

	public static FloatBallManager getInstance(Context context) {
		return instance;
	}

	public void init(Activity activity, View.OnClickListener listener) {
		setOnClickListener(activity, listener);
	}

	public void setOnClickListener(Activity activity, View.OnClickListener listener) {
		mListener = listener;
		if (mBall != null) {
			mBall.setOnClickListener(listener);
		}
	}

	public void show(Activity activity) {
		// A ball from another activity is hidden and replaced by a new one, added to this
		// activity's decor view.
		if (mBall == null || mBall.getContext() != activity) {
			hide();
			mBall = new ImageView(activity);
			mBall.setImageResource(DHResourceUtils.getDrawable("dh_float_ball", activity));
			mBall.setOnClickListener(mListener);
			// 48 dp in pixels, e.g. 96 px at density 2.0.
			int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
			((ViewGroup) activity.getWindow().getDecorView()).addView(mBall,
					new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
		}
		// Also reached when the ball already exists, so show undoes an earlier hide.
		mBall.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mBall != null) {
			mBall.setVisibility(View.GONE);
		}
	}
}
