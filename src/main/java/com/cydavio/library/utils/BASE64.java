/*
 * Base64 helpers using Android's codec with NO_WRAP, so encoded output contains no line breaks.
 */
package com.cydavio.library.utils;

import android.util.Base64;

/**
 * Base64 编码 / 解码
 */
public class BASE64 {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
