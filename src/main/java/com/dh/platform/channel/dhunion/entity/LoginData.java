package com.dh.platform.channel.dhunion.entity;

/**
 * The account in a guest sign-in answer; timestamp is the token's expiry in seconds.
 */
public class LoginData {

    public long id;

    public String account;

    public String accountview;

    public String token;

    public String mobileinfo;

    public long timestamp;

    public String sign;

    public String region;
}
