/*
 * Shows a dialog without a title or background that holds only a progress spinner and cannot be
 * cancelled. showDialog and dismissDialog move to the main thread through runOnMain. Each does
 * nothing when the dialog is already in the wanted state, and logs instead of throwing if the
 * window refuses.
 */
package com.dh.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

/**
 * A spinner that blocks the screen while a request runs. Both methods may be called from any thread.
 */
public class DHLoadingDialog extends Dialog {

    public DHLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes it; only dismissDialog does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // Showing on a finishing activity would fail for lack of a valid window, so that
                // case is skipped.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (!isShowing()) {
                    try {
                        show();
                    } catch (Exception e) {
                        Log.w("loading dialog show fail: " + e);
                    }
                }
            }
        });
    }

    public void dismissDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Log.w("loading dialog dismiss fail: " + e);
                    }
                }
            }
        });
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs at once; from another thread it is queued, so a show
        // and then a dismiss posted from one thread keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            DHFramework.MAINLOOP_HANDLER.post(task);
        }
    }
}
