/*
 * Checks external storage availability and free space.
 */
package com.cydavio.library.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * SD卡工具
 */
public class SDCardUtil {

    public static boolean isSDCardAvaiable() {
        // True only in the mounted read-write state; a read-only mount is a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return SD卡可用空间，单位 MB
     */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Uses long arithmetic, rounding down. For example, 1000000 free blocks of 4096 bytes is
        // 4096000000 bytes, which divided by 1024 twice gives 3906 MB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }
}
