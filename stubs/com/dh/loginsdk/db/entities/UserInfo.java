// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): a stored user.
package com.dh.loginsdk.db.entities;

public class UserInfo {

    private String uid;
    private String uname;
    private String token;
    private long time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", uname=" + uname + ", time=" + time + "}";
    }
}
