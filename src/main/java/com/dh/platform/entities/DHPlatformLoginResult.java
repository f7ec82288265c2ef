/*
 * Holds one login's fields as strings that start empty; clear() resets every field to empty, so a
 * cleared result and a new one look the same. A login counts as present only when token is
 * non-empty, and toString leaves out token and sign.
 */
package com.dh.platform.entities;

import com.dh.framework.utils.DHTextUtils;

public class DHPlatformLoginResult {
	public String account = "";
	public String accountid = "";
	public String token = "";
	public String accountview = "";
	public String guestid = "";
	public String mobileinfo = "";
	public String logintype = "";
	public String sign = "";
	/** Expiry of the token, Unix seconds. */
	public String timestamp = "";
	public String memo = "";
	public String region = "";
	public String bindChannel = "";

	public void clear() {
		account = "";
		accountid = "";
		token = "";
		accountview = "";
		guestid = "";
		mobileinfo = "";
		logintype = "";
		sign = "";
		timestamp = "";
		memo = "";
		region = "";
		bindChannel = "";
	}

	public boolean isLogin() {
		return !DHTextUtils.isEmpty(token);
	}

	@Override
	public String toString() {
		return "accountid:" + accountid + ", account:" + account + ", logintype:" + logintype + ", region:" + region;
	}
}
