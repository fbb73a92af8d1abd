/*
 * Reads the app's own version name from the package manager.
 */
package com.cydavio.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(AppUtil.class, e.getMessage());
            // After logging the error, returns an empty string rather than null when the package
            // is not found.
            return "";
        }
    }
}
