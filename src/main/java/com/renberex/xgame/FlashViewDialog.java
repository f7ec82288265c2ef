/*
 * Shows a full-screen splash dialog that cannot be cancelled, whose visible content is a logo set
 * as the window background and picked by publish version and region. Callers create it with
 * newInstance, show it with showDialog and close it with dismissDialog. Both the show and the
 * close path allow state loss, so they still work after the host activity has saved its state. The
 * navigation and status bars are hidden when the view is created and again 200 ms after each
 * resume. The host must be an XGameMainActivity, which onAttach casts and stores once.
 */
package com.renberex.xgame;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renberex.xgame.lvs.R;
import com.renberex.xgame.util.AppUtil;
import com.excelliance.open.ResUtil;

import java.lang.reflect.Field;

public class FlashViewDialog extends DialogFragment {

    private XGameMainActivity mActivity = null;

    private boolean onAttach = false;

    /**
     * Stores resName in the arguments Bundle under the key "res", so it survives fragment
     * re-creation.
     */
    public static FlashViewDialog newInstance(String resName) {
        Bundle args = new Bundle();
        args.putString("res", resName);
        FlashViewDialog fragment = new FlashViewDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Sets the private DialogFragment fields that show() normally sets, so later dismiss logic
        // treats this fragment as shown; if reflection fails, the trace is printed and the commit
        // below still runs.
        try {
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss does not throw when the activity has already saved its state;
        // the trade-off is that the add can be lost if the activity is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void showDialog(FragmentManager fragMgr, String tag) {
        this.showAllowingStateLoss(fragMgr, tag);
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The flag makes the cast and store happen only once, because on newer platforms the
        // Context overload also calls this Activity overload; a host that is not XGameMainActivity
        // throws ClassCastException.
        if (!onAttach) {
            mActivity = (XGameMainActivity) activity;
            onAttach = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!onAttach) {
            mActivity = (XGameMainActivity) context;
            onAttach = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, to take effect; the translucent
        // theme lets the background drawable fill the screen with no title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the dialog has no content view and only
        // the window background below is visible.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        int publishIndex = AppUtil.getPublishVersion();
        // Publish version 1754 or 1755 selects logo_japan and 1765 selects logo_thai; any other
        // value falls through to the ResUtil.isCN() check, which picks logo_cn or logo_us.
        if (publishIndex == 1755 || publishIndex == 1754) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.logo_japan);
        } else if (publishIndex == 1765) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.logo_thai);
        } else {
            if (ResUtil.isCN()) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.logo_cn);
            } else {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.logo_us);
            }
        }
        // Together with setCancelable(false), neither a touch outside nor the back key closes the
        // splash, so dismissDialog is the only way to close it.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Clearing dim and blur keeps the content behind the dialog from being darkened or
        // blurred.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getArguments().getString("res");
        hideNavBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a second hideNavBar call 200 ms later, on the Handler of the thread that runs
        // onResume, so the bars are hidden again after the window has been shown.
        executeDelayed();
    }

    private void executeDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideNavBar();
            }
        }, 200);
    }

    /**
     * Every step is null-checked, so a call before the dialog or its window exists does nothing;
     * any exception is printed and not rethrown.
     */
    private void hideNavBar() {
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window win = dialog.getWindow();
                if (win != null) {
                    View view = win.getDecorView();
                    if (view != null) {
                        int currentApiVersion = Build.VERSION.SDK_INT;
                        // From KitKat on, immersive sticky mode is used. From Ice Cream Sandwich
                        // up to KitKat, only low profile and hidden navigation are set, so the
                        // bars return on the next user touch.
                        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                            view.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
