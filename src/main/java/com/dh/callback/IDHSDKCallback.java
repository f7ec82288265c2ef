package com.dh.callback;

/**
 * resultCode is 0 for success and 1 for failure.
 */
public interface IDHSDKCallback {
	void onDHSDKResult(int requestCode, int resultCode, String data);
}
