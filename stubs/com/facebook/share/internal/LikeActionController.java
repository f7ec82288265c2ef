// Stand-in for the Facebook Android SDK's LikeActionController: the names of the like-update broadcast.
package com.facebook.share.internal;

public class LikeActionController {

    public static final String ACTION_LIKE_ACTION_CONTROLLER_UPDATED = "com.facebook.sdk.LikeActionController.UPDATED";
    public static final String ACTION_OBJECT_ID_KEY = "com.facebook.sdk.LikeActionController.OBJECT_ID";
}
