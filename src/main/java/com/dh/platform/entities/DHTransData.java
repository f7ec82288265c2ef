/*
 * One order as stored and sent by DHTransService. The object is turned into JSON once for the
 * stored list and once more to become the query parameters of the report, so its fields travel
 * under their own names.
 */
package com.dh.platform.entities;

/**
 * An order to report to the order URL; DHTransService sends it, retrying retryCount times.
 */
public class DHTransData {
	/**
	 * Identifies the order in the store; DHTransService removes each stored entry whose dhorder
	 * matches once the server accepts the report.
	 */
	public String dhorder;
	/**
	 * Passed to the HTTP call as its retry count.
	 */
	public int retryCount;
	public String currency;
	public String remark;
	public int region;
	private String gameid;
	private String areaid;
	private String userid;
	private String username;
	private String roleid;
	private String proid;
	private String proname;
	private String pronum;
	private String price;
	private String channel;
	private String memo;
	private String sdkmemo;
	private String payurl;

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setSdkmemo(String sdkmemo) {
		this.sdkmemo = sdkmemo;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	/**
	 * The only getter: the service sends the report to this URL.
	 */
	public String getPayurl() {
		return payurl;
	}

	@Override
	public String toString() {
		return "dhorder:" + dhorder + ", gameid:" + gameid + ", userid:" + userid + ", proid:" + proid
				+ ", price:" + price + ", channel:" + channel + ", region:" + region;
	}
}
