/*
 * Immutable pair of an account id and its display name, as DHSigninDBHelper.find reads them from
 * the sign-in table.
 */
package com.dh.platform.channel.esoul.entities;

/**
 * A past guest sign-in kept on the device.
 */
public class DHSigninInfo {
    private String accountid;
    private String accountview;

    public DHSigninInfo(String accountid, String accountview) {
        this.accountid = accountid;
        this.accountview = accountview;
    }

    public String getAccountid() {
        return accountid;
    }

    public String getAccountview() {
        return accountview;
    }
}
