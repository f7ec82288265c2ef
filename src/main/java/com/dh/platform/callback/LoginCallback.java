package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * Answer of a channel login checked at the account server.
 */
public interface LoginCallback {
	void onResult(DHPlatformLoginResult result);

	void onFailed(int errorNo, String strMsg);
}
