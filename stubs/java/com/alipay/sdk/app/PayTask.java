// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the pay service is not rebuilt here):
// every payment answers unpaid, resultStatus "6001" (the user left the payment), unless a test has
// called setPaid(true), which makes it answer paid, resultStatus "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether later payV2 calls answer paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** The result map of a payment: resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
