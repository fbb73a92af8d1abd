/*
 * A pass-through activity with no UI. handleIntent hands WeChat's payment response to onResp,
 * which maps errCode to one of three broadcast codes. The activity then finishes at once.
 */
package com.cydavio.park.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cydavio.library.activity.BaseUtils;
import com.cydavio.park.common.BroadcastCode;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信把支付结果交给本页，本页以广播告知WBNextActivity(1成功，2失败，3取消)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 maps to success and -2 to cancel; any other value, such as -1, maps to error.
        BaseUtils.sendBroadcast(this, resp.errCode == 0 ? BroadcastCode.WXPAY_SUCCESS_CODE : resp.errCode == -2 ? BroadcastCode.WXPAY_CANCEL_CODE : BroadcastCode.WXPAY_ERR_CODE);
    }
}
