package com.dh.platform.channel.dhunion.entity;

/**
 * A channel linked to the account, for example {"channel":"renberex","account":"a","accountid":"7"}.
 */
public class LinkedInfo {

    public String channel;

    public String account;

    public String accountid;
}
