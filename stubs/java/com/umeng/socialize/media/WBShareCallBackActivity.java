// Stand-in for the Umeng share SDK's com.umeng.socialize.media.WBShareCallBackActivity (the share
// service is not rebuilt here): the Weibo app opens it with a share's answer; with no Weibo app there
// is no answer to hand on, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
