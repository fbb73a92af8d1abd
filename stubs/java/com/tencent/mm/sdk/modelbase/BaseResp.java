// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the pay service is not
// rebuilt here): the WeChat app's answer, 0 when paid, -2 when the user cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
