/*
 * Read-only holder of a pay request. It has getters and no setters, so its fields get values only
 * when it is built from the game's JSON.
 */
package com.dh.platform.entities;

/**
 * The game's pay request, parsed from its JSON.
 */
public class DHPlatformPayInfo {
	private String uid;
	private String uname;
	/**
	 * Area and role ids are ints here, while DHTransData carries them as strings.
	 */
	private int areaId;
	private int roleId;
	private String proId;
	private String proName;
	private int proNum;
	/**
	 * Price and quantity are whole numbers here, but DHTransData carries them as strings.
	 */
	private int price;
	private String currency;
	private String memo;
	private String remark;
	private String cpOrderId;
	/** Channel pay parameters as JSON. */
	private String sdk_memo;
	/** -1: not given. */
	private int region = -1;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getProId() {
		return proId;
	}

	public String getProName() {
		return proName;
	}

	public int getProNum() {
		return proNum;
	}

	public int getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getMemo() {
		return memo;
	}

	public String getRemark() {
		return remark;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getSdk_memo() {
		return sdk_memo;
	}

	public int getRegion() {
		return region;
	}
}
