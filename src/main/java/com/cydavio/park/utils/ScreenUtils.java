/*
 * Reads the size from the resources' DisplayMetrics, which follow the current orientation, so
 * width and height swap on rotation.
 */
package com.cydavio.park.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 屏幕分辨率，形如 "1080*1920"（宽*高，像素）
     */
    public static String getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
