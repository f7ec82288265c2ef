// Stand-in for the maker's pay SDK (com.dh.paysdk): a CP order.
package com.dh.paysdk.entities;

public class CPayInfo {

    private int appId;
    private int amount;
    private String uid;
    private String cpOrderId;
    private String memo;
    private int mainChannel;
    private int secoChannel;
    private String currency;
    private String region;
    private String remark;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMainChannel(int mainChannel) {
        this.mainChannel = mainChannel;
    }

    public void setSecoChannel(int secoChannel) {
        this.secoChannel = secoChannel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
