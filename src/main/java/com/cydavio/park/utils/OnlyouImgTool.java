/*
 * Writes a bitmap as a JPEG file into a fixed folder under the external storage root, asks the
 * media scanner to index it, and reports the outcome with a toast. The single static method
 * returns true only when Bitmap.compress reported success and no IOException was thrown.
 */
package com.cydavio.park.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnlyouImgTool {
    /**
     * 保存图片到系统相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yqb";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // Only the last folder level is created; if that fails, opening the stream below
            // throws and the catch reports failure.
            appDir.mkdir();
        }
        // A timestamp name keeps earlier saves from being overwritten by later calls.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The scan broadcast goes out even when compress returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }
}
