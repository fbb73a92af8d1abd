// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the pay service is not rebuilt here).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False when the request cannot be handed to the WeChat app. */
    boolean sendReq(PayReq req);
}
