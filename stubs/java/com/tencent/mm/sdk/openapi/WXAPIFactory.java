// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the pay service is not
// rebuilt here): this device has no WeChat app, so registration and every payment request fail
// (false) and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
