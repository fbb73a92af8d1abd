/*
 * On each connectivity broadcast, starts a system download of the stored version. This happens
 * only when a version is stored, Wi-Fi is connected, no download is running and checkNeedUpdate
 * returns true.
 */
package com.cydavio.park.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.park.bean.Version;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.OnlyouUpdateManager;

/**
 * 网络变化：连上Wi-Fi时，有需要更新且未在下载的版本就开始下载
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Version version = DaoSharedPreferences.getInstance().getVersion();
        // The static isDownloading flag keeps repeated broadcasts from starting a second download.
        if (version == null || !NetworkUtil.isWifiConnected(context) || OnlyouUpdateManager.isDownloading) {
            return;
        }
        OnlyouUpdateManager<Version> updateManager = new OnlyouUpdateManager<>(context, version);
        if (updateManager.checkNeedUpdate()) {
            updateManager.downloadForSys();
        }
    }
}
