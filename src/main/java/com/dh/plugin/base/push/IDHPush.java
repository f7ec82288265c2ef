/*
 * Declares a push plugin's members: init, turning delivery on and off, and setting or removing an
 * alias and tags. Only init and the two set calls report through a callback; the removals don't.
 */
package com.dh.plugin.base.push;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.ArrayList;

public interface IDHPush extends IDHPluginSub {
	void init(Activity activity, IDHSDKCallback resultListener);

	void startPush(Context context);

	void closePush(Context context);

	void setAlias(Context context, String alias, IDHSDKCallback resultListener);

	void delAlias(Context context, String alias);

	void setTags(Context context, ArrayList<String> tags, IDHSDKCallback resultListener);

	void delTags(Context context, ArrayList<String> tags);
}
