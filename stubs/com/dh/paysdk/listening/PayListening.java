// Stand-in for the maker's pay SDK (com.dh.paysdk): the payment listener.
package com.dh.paysdk.listening;

import com.dh.paysdk.entities.PayCallBackInfo;

public abstract class PayListening {

    public void OnSuccess(PayCallBackInfo info) {
    }

    public void OnFailure(int errorNo, String strMsg) {
    }
}
