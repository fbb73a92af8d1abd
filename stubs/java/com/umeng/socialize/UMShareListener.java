// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareListener (the share service is not
// rebuilt here): the outcome of ShareAction.share(), reported on the main thread.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
