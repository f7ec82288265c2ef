/*
 * Shows a dialog holding a LikeView, asks the SDK's share component to run a like action on it,
 * and reports the outcome to the native game side. showDialog shows the window first, so onCreate
 * has inflated the layout and set pageLike before the share call uses it. Each result path closes
 * the dialog through dismissDialog, which also notifies XGameSDKHelper. About 200 ms after
 * showing, the window's system bars are hidden.
 */
package com.renberex.xgame.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.renberex.xgame.JavaNativeCalls;
import com.renberex.xgame.lvs.R;
import com.facebook.share.widget.LikeView;

public class LikeDialog extends Dialog {


    private LikeView pageLike;
    private Button closeBtn;

    public LikeDialog(Context context) {
        // Theme 0 lets Dialog fall back to its default theme.
        this(context, 0);
    }

    public LikeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        // A transparent background with no dimming leaves the game visible behind the dialog.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);//transparent
        // Must stay before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        dialogWindow.setDimAmount(0f);
        // Neither the back key nor an outside touch closes it, so closing goes through the close
        // button or the like result handling.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.like_dialog);

        pageLike = (LikeView) findViewById(R.id.like_page);

        closeBtn = (Button) findViewById(R.id.like_dialog_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

    }

    public void showDialog(String type, final int objectType, final String objectId) {
        this.show();
        try {
            DHSDKHelper.getInstance().getShare().like(pageLike, objectId, objectType, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int code, int result, String response) {
                    System.err.println("===========" + code + "==" + result + "==" + response);
                    // Only code 19 with result 0 counts as success and reports 0 to the native
                    // side; any other combination reports 1.
                    if (result == 0 && code == 19) {
                        JavaNativeCalls.RunOnNativeThread(new Runnable() {
                            @Override
                            public void run() {
                                JavaNativeCalls.onLikeResult(0);
                            }
                        });
                    } else {
                        JavaNativeCalls.RunOnNativeThread(new Runnable() {
                            @Override
                            public void run() {
                                JavaNativeCalls.onLikeResult(1);
                            }
                        });
                    }
                    // Runs after the result is posted, closing the dialog whatever the outcome.
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            // If starting the like action throws, the dialog closes at once and failure 1 is
            // reported.
            e.printStackTrace();
            dismissDialog();
            JavaNativeCalls.RunOnNativeThread(new Runnable() {
                @Override
                public void run() {
                    JavaNativeCalls.onLikeResult(1);
                }
            });
        }

        // Runs whether or not the like call threw, so bar hiding is scheduled on every showDialog.
        executeDelayed();
    }

    public void dismissDialog() {
        this.dismiss();
        XGameSDKHelper.getInstance().dismissLikeDialog();
    }

    @SuppressWarnings("deprecation")
	private void executeDelayed() {
        // new Handler() binds to the calling thread's looper, so showDialog needs a thread that
        // has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { 
            	hideNavBar();  
            }
        }, 200);
    }  
    
	/**
	 * Failures are only printed, and the dialog stays usable with its bars visible.
	 */
	private void hideNavBar() { 
		try {
			Window win = getWindow();  
			if(win != null){ 
				View view = win.getDecorView();
				if(view != null){ 
					int sdk_int = Build.VERSION.SDK_INT;  
					// KitKat and later get sticky immersive fullscreen; Ice Cream Sandwich up to
					// KitKat can only dim the bars and hide the navigation bar, and older versions
					// are left unchanged.
					if (sdk_int >= Build.VERSION_CODES.KITKAT) {  
						int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; 
						view.setSystemUiVisibility(flags);  
					} else if (sdk_int >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
						view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
}
