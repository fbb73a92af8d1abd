/*
 * Download progress callback with byte counts; returning true asks for the download to stop.
 */
package com.cydavio.library.http.listener;

import com.cydavio.library.http.model.Request;

/**
 * 下载进度监听，返回true时中止下载
 */
public interface OnHttpProgressUpdateListener {
    boolean onProgressUpdate(Request request, long doneBytes, long totalBytes);
}
