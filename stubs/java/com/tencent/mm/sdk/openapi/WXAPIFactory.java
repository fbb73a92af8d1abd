// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the pay service is not
// rebuilt here): it plays the WeChat app's part. sendReq starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer, unpaid (errCode -2: the user left WeChat
// without paying) unless a test has called setPaid(true), which makes it answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String ERR_CODE = "wxapi:errCode";
    private static volatile boolean sPaid;

    /** For tests only: whether later payments answer paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                context.startActivity(new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, sPaid ? 0 : -2)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
