// Stand-in for the Umeng share SDK's com.umeng.socialize.shareboard.SnsPlatform (the share service is
// not rebuilt here): one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
}
