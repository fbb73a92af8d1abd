/*
 * A receiver tied to one file. When a download-complete broadcast arrives and the file exists, it
 * unregisters itself and asks the system to open the file with an app for its MIME type.
 */
package com.cydavio.park.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 网页文件下载完成后打开该文件
 */
public class DownloadBroadcast extends BroadcastReceiver {

    private final File mFile;

    public DownloadBroadcast(File file) {
        mFile = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any completed download triggers this; the check is whether the file exists, not the
        // download id, so the receiver stays registered until it does.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || !mFile.exists()) {
            return;
        }
        // The receiver goes away after the first match, so the file opens once; this requires it
        // to have been registered on this context.
        context.unregisterReceiver(this);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", mFile)
                : Uri.fromFile(mFile);
        // Example: "report.pdf" gives "pdf" and then "application/pdf"; an unknown extension gives
        // a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(mFile.getName());
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // NEW_TASK is needed because the context may not be an activity; the read grant lets the
        // viewer open the content URI.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(open);
    }
}
