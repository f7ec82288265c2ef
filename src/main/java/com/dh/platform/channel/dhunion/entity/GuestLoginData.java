package com.dh.platform.channel.dhunion.entity;

/**
 * The server's answer to a guest sign-in or a linked-info query: result 1 success, 5 the account
 * has linked channels (bindChannel), 20 registration needed; canBind tells if more can be linked.
 */
public class GuestLoginData {

    public int result;

    public LoginData data;

    public LinkedInfo[] bindChannel;

    public boolean canBind;
}
