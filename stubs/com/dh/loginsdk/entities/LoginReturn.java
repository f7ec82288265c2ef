// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): a signed-in user.
package com.dh.loginsdk.entities;

public class LoginReturn {

    public enum LoginType {
        LoginType_Account, LoginType_Tjl, LoginType_KD
    }

    private final String token;
    private final LoginType loginType;
    private final String guestid;
    private final String mobileInfo;
    private final String account;
    private final String accountId;
    private final String timestamp;
    private final String sign;
    private final String region;

    public LoginReturn(String token, LoginType loginType, String guestid, String mobileInfo, String account,
            String accountId, String timestamp, String sign, String region) {
        this.token = token;
        this.loginType = loginType;
        this.guestid = guestid;
        this.mobileInfo = mobileInfo;
        this.account = account;
        this.accountId = accountId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.region = region;
    }

    public String getToken() {
        return token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getGuestid() {
        return guestid;
    }

    public String getMobileInfo() {
        return mobileInfo;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getRegion() {
        return region;
    }
}
