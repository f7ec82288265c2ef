/*
 * Delivers a result: data on success, else cause, number and message.
 */
package com.dh.callback;

public interface IDHUnionSDKCallback {
	void onSuccess(String data);

	void onFailure(Throwable t, int errorNo, String strMsg);
}
