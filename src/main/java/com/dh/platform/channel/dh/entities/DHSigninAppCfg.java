package com.dh.platform.channel.dh.entities;

/**
 * One app's sign-in channels in the server's sign-in config: LoginChannel ids as strings.
 */
public class DHSigninAppCfg {
    public int appid;
    public String[] oauthValue;
}
