/*
 * Declares the FAQ plugin contract: three showFaqs overloads that add an optional config map and
 * tags, plus setUid for passing a user id with extra data.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.plugin.base.IDHPluginSub;

import java.util.HashMap;

public interface IDHFaq extends IDHPluginSub {
	public void showFaqs(Activity activity);

	public void showFaqs(Activity activity, HashMap<String, Object> configMaps);

	public void showFaqs(Activity activity, HashMap<String, Object> configMaps,
			String[] tag);

	public void setUid(String uid, HashMap<String, String> data);
}
