/*
 * Builds a one-line device description from Build.MODEL and the Android release string.
 */
package com.cydavio.park.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class SystemUtil {

    /**
     * 手机型号与系统版本，形如 "Pixel 5 Android 11"
     */
    public static String showSystemParameter() {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
