// Stand-in for the Facebook Android SDK's LikeView: a like button for one object; a tap likes it and broadcasts the update.
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.share.internal.LikeActionController;

public class LikeView extends FrameLayout {

    public enum ObjectType {
        UNKNOWN, OPEN_GRAPH, PAGE;

        public static ObjectType fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
        }
    }

    private final Button button;
    private String objectId;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setText("Like");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        addView(button);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectId == null || !button.isEnabled()) {
                    return;
                }
                // A tap likes only locally, relabelling the button and broadcasting the update;
                // the SDK's LikeView makes the like through Facebook instead.
                button.setText("Liked");
                button.setEnabled(false);
                getContext().sendBroadcast(new Intent(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_UPDATED)
                        .setPackage(getContext().getPackageName())
                        .putExtra(LikeActionController.ACTION_OBJECT_ID_KEY, objectId));
            }
        });
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        button.setText("Like");
        button.setEnabled(true);
    }
}
