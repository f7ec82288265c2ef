/*
 * A dialog naming the last sign-in platform that closes itself after two seconds unless the player
 * taps change. Tapping change stops the timer, calls change() and dismisses; cancelling stops the
 * timer and calls cancle(). onDismiss hands dismiss() to the listener at most once.
 */
package com.dh.platform.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.types.ChannelType;

/**
 * Shows the platform the player last signed in with for two seconds; the player may change
 * account meanwhile. The listener hears change() before dismiss().
 */
public class HistoryAccountDialog extends DHPlatformBaseDialog {

	public interface HistoryDialogListener extends DialogControl {
		void change();
	}

	private HistoryDialogListener mListener;
	private CountDownTimer timer;

	public static HistoryAccountDialog newInstance(int type) {
		HistoryAccountDialog dialog = new HistoryAccountDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		dialog.setArguments(args);
		return dialog;
	}

	public void setListener(HistoryDialogListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, false, "dh_signin_history_dialog");
		// The stored type id maps to a channel name, e.g. 2 gives facebook; an unknown id gives an
		// empty name.
		String name = new ChannelType.LoginType(getArguments().getInt("type")).getChannel();
		TextView nameView = (TextView) DHUIHelper.findViewById(view, "dh_signin_name", mCtx);
		nameView.setText(Html.fromHtml(getString(DHResourceUtils.getStringId("dh_sigin_history_logining", mCtx), name)));
		DHUIHelper.findViewById(view, "dh_signin_change", mCtx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is stopped first so it cannot fire a second dismissal.
				timer.cancel();
				if (mListener != null) {
					mListener.change();
				}
				dismissDialog();
			}
		});
		// Ticks each second but acts only on finishing, 2000 ms after the start.
		timer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				dismissDialog();
			}
		}.start();
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stopping the timer keeps it from dismissing after the cancel.
		timer.cancel();
		if (mListener != null) {
			mListener.cancle();
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is cleared before super.onDismiss, so a repeated dismissal cannot call
		// dismiss() twice.
		HistoryDialogListener listener = mListener;
		mListener = null;
		super.onDismiss(dialog);
		if (listener != null) {
			listener.dismiss();
		}
	}
}
