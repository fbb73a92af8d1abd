// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (the share service is not
// rebuilt here): the picture of a share, which only a platform app would read.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }
}
