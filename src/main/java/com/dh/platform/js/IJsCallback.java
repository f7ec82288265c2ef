package com.dh.platform.js;

/**
 * What a web page asks of the view that shows it.
 */
public interface IJsCallback {
	void onBack();

	void webClose();
}
