// Stand-in for the Facebook Android SDK's LikeView: a plain view in the like dialog's layout.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
