/*
 * Callback that receives a finished request together with its response.
 */
package com.cydavio.library.http.listener;

import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.Response;

/**
 * HTTP请求结果监听
 */
public interface OnHttpListener {
    void onResponse(Request request, Response response);
}
