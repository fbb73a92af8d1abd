/*
 * Connectivity checks based on the active network that ConnectivityManager reports.
 */
package com.cydavio.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
@SuppressWarnings("deprecation")
public class NetworkUtil {

    /**
     * Returns false when there is no active network or it is not connected.
     */
    public static boolean isNetworkAvaiable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile or other non-Wi-Fi network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Uses the application context, so the service lookup is not tied to an activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
