/*
 * Mutable holder for what one HTTP call needs: target URL, method, body parameters, file save
 * location, parser, listeners and retry settings, plus the request and response objects. Fields
 * are public and set directly, with defaults of GET, a retry count of -1 and a 200 ms retry wait.
 */
package com.cydavio.library.http.model;

import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.parse.Parse;

public class RequestParams {
    /* 默认请求码 */
    public static final int REQUEST_CODE_DEFAULT = -8802712;
    public Request request;                         /* 请求 */
    public Response response;                       /* 响应 */
    public HttpParams httpParams;                   /* 数据请求参数 */

    public String requestUrl;
    public String httpMethod = "GET";

    public String fileDir;                                /* 保存文件的地址 */
    public String fileName;                             /* 保存文件的名称 */
    public Parse parse;                                 /* 数据解析  */
    public OnHttpListener httpListener;                 /* 数据结果监听 */
    public int reTry = -1;                              /* 重试次数 */
    public int reTryTime = 200;                         /* 重试等待的时间/毫秒 */
    public OnHttpProgressUpdateListener httpProgressUpdateListener; /* 进度监听 */
    public boolean interceptFlag = false;                /* 拦截器 */

    @Override
    public String toString() {
        // Prints "null" for an unset URL or params. The params text follows the precedence of
        // HttpParams.toString.
        return "requestUrl=" + requestUrl + "\nhttpParams=" + httpParams + "\n";
    }
}
