/*
 * Recursively deletes a directory tree and reports whether the directory is gone.
 */
package com.cydavio.library.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除目录及其中所有文件
     *
     * @return 目录已不存在
     */
    public static boolean deleteDir(String dir) {
        // Depth-first: children are deleted before their directory, because a directory must be
        // empty to be removed.
        delete(new File(dir));
        // Checks existence again instead of using the delete results, so a directory that never
        // existed also returns true.
        return !new File(dir).exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed delete is ignored here; the caller learns of it only from deleteDir's final
        // check.
        file.delete();
    }
}
