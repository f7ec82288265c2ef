// Stand-in for the QQ Wallet SDK's IOpenApi.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    boolean execApi(PayApi api);
}
