// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (the share service is not
// rebuilt here): the picture of a share, an address or a bitmap, which only a platform app would read.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String mSource;

    public UMImage(Context context, Bitmap bitmap) {
        mSource = bitmap == null ? "no bitmap" : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public UMImage(Context context, String url) {
        mSource = url;
    }

    @Override
    public String toString() {
        return mSource;
    }
}
