// Stand-in for the maker's pay SDK (com.dh.paysdk): the answer to a payment.
package com.dh.paysdk.entities;

public class PayCallBackInfo {

    private final PayCallBackType callBackType;

    public PayCallBackInfo(PayCallBackType callBackType) {
        this.callBackType = callBackType;
    }

    public PayCallBackType getCallBackType() {
        return callBackType;
    }
}
