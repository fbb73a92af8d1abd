/*
 * Handles the download-complete broadcast. It ignores other actions and any download whose id
 * differs from the one stored in DaoSharedPreferences. It then builds an OnlyouUpdateManager from
 * the stored version and has it check that download's status.
 */
package com.cydavio.park.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydavio.park.bean.Version;
import com.cydavio.park.db.DaoSharedPreferences;
import com.cydavio.park.utils.OnlyouUpdateManager;

/**
 * 新版本下载完成：由OnlyouUpdateManager查询状态并提示安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = DaoSharedPreferences.getInstance().getDownloadId();
        // A missing id extra reads as -1; downloads with other ids are ignored.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        OnlyouUpdateManager<Version> updateManager = new OnlyouUpdateManager<>(context, DaoSharedPreferences.getInstance().getVersion());
        // The id has to be set before queryDownloadStatus, so that the query targets this
        // download.
        updateManager.setDownloadId(downloadId);
        updateManager.queryDownloadStatus();
    }
}
