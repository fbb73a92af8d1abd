/*
 * Converts between Bitmap and Base64 text. Encoding writes JPEG at quality 100, so transparency is
 * lost and decoding always reads back a JPEG.
 */
package com.cydavio.park.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与 Base64 字符串互转
 */
public class Base64Util {

    /**
     * Base64 字符串转图片，不是图片时返回 null
     */
    public static Bitmap stringtoBitmap(String string) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException; null
        // comes only from valid Base64 that is not an image.
        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 图片转 Base64 字符串（JPEG，不换行）
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG with the least loss.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
