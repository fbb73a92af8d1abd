// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the pay service is not rebuilt here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** False when the request cannot be handed to the WeChat app. */
    boolean sendReq(PayReq req);

    /** Hands the WeChat app's answer in the intent to the handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
