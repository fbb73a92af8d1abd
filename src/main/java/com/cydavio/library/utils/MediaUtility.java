/*
 * Turns a media Uri into a readable file path, copying the content into the cache directory when
 * no usable path exists.
 */
package com.cydavio.library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 媒体文件工具
 */
public class MediaUtility {

    /**
     * Uri 对应的文件路径；内容没有可读的文件时，复制到缓存目录，返回副本的路径（失败返回 null）
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Asks the provider for the _data column. A provider that rejects the column throws,
            // and the catch below falls through to copying.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                try {
                    String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                    // A path that exists but cannot be read also falls through to copying.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            // 没有 _data 列，下面复制内容
        }
        // The name uses the current time in milliseconds, and the copy is left in the cache
        // directory.
        File copy = new File(context.getCacheDir(), "media_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (IOException e) {
            LogUtil.error(MediaUtility.class, e.getMessage());
            // Returns null if opening or copying fails.
            return null;
        }
    }
}
