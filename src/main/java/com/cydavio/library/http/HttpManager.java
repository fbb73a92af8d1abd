/*
 * Base class that runs HTTP requests and file downloads off the main thread and reports results
 * through overridable hooks and an OnHttpListener. Setters and the request or downloadFile calls
 * all write into one pending RequestParams and a lazily made Request. The started HttpTask gets
 * that object and its onPreExecute replaces both, so setters must be called before the request
 * they should affect. In the background the task either fetches data, passing a 200 reply through
 * parseResponse and an optional Parse, or downloads into fileDir. Failures become local 90xxx
 * codes, and some network failures retry.
 */
package com.cydavio.library.http;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydavio.library.http.config.HttpConnectionConfig;
import com.cydavio.library.http.extra.UriTemplate;
import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.RequestParams;
import com.cydavio.library.http.model.Response;
import com.cydavio.library.http.parse.Parse;
import com.cydavio.library.utils.AsyncTaskEx;
import com.cydavio.library.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public abstract class HttpManager {

    // 一般数据的HTTP连接方式配置
    private HttpConnectionConfig mHttpConnectionConfig = HttpConnectionConfig.getDefault();

    // 下载文件的HTTP连接方式配置
    private HttpConnectionConfig mLoadFileHttpConnectionConfig = HttpConnectionConfig.getLoadFile();

    // 是否打印参数
    private boolean DEBUG = false;

    /**
     * Copied into the pending params at each request call, so setListener affects only requests
     * made afterwards.
     */
    private OnHttpListener mListener;

    /**
     * Created on demand by getRequest so tag and requestCode can be set before the call; the
     * task's onPreExecute clears it so each request gets its own instance.
     */
    private Request mRequest;

    // 中转请求参数
    private RequestParams mRequestParams;

    /**
     * With no listener, results reach only the onPostExecute and parseResponse overrides.
     */
    public HttpManager() {
        this(null);
    }

    public HttpManager(OnHttpListener listener) {
        mListener = listener;
        mRequestParams = new RequestParams();
    }

    // MAIN 开放的对外接口

    /**
     * 执行get请求
     *
     * @param paramStr
     * @param paramObjects
     */
    public final void request(String paramStr,Object...paramObjects) {
        // Sends a GET with empty parameters; buildURL first expands the path template with
        // paramObjects.
        request("GET", buildURL(paramStr, paramObjects), new HttpParams());
    }

    public final void request(String httpMethod, String requestUrl, JSONObject paramsJson) { // json请求
        request(httpMethod, requestUrl, new HttpParams().setJsonParams(paramsJson));
    }

    public final void request(String httpMethod, String requestUrl, Map<String, String> paramsMap) { //表单请求
        request(httpMethod, requestUrl, new HttpParams().setFormParams(paramsMap));
    }

    public final void request(String httpMethod, String requestUrl, XmlSerializer xmlSerializer) { // xml 请求
        request(httpMethod, requestUrl, new HttpParams().setXmlParams(xmlSerializer));
    }


    public final void request(String httpMethod, String requestUrl, HttpParams httpParams) { // httpParams 请求
        // A null params value is only skipped for logging; the request still runs with it.
        if (httpParams != null) {
            print(requestUrl, httpParams.toString());
        }
        // Only these fields are overwritten; retry, parse and progress settings made earlier on
        // the same pending params stay and apply to this request.
        mRequestParams.httpMethod = httpMethod;
        mRequestParams.requestUrl = requestUrl;
        mRequestParams.httpParams = httpParams;
        mRequestParams.httpListener = mListener;
        addRequestParams(mRequestParams);
        new HttpTask().execute(mRequestParams);
    }

    private void print(String url, String paramData) {
        if (DEBUG) {
            LogUtil.info(this.getClass(), url);
            LogUtil.info(this.getClass(), paramData);
        }
    }

    /**
     * 文件下载
     *
     * @param requestUrl 下载文件的地址
     * @param fileDir    保存在本地的文件夹路径
     */
    public final void downloadFile(String requestUrl, String fileDir) {
        downloadFile(requestUrl, fileDir, null);
    }

    /**
     * 文件下载
     *
     * @param requestUrl 下载文件的地址
     * @param fileDir    保存在本地的文件夹路径
     * @param fileName   文件名，如：image.jpg (可选)
     */
    public final void downloadFile(String requestUrl, String fileDir, String fileName) {
        // A non-empty fileDir is what makes the task take the download branch instead of a normal
        // request.
        mRequestParams.httpMethod = "GET";
        mRequestParams.requestUrl = requestUrl;
        mRequestParams.httpListener = mListener;
        mRequestParams.fileDir = fileDir;
        mRequestParams.fileName = fileName;
        addRequestParams(mRequestParams);
        new HttpTask().execute(mRequestParams);
    }

    // 次要接口

    public Request getRequest() {
        if (mRequest == null) {
            mRequest = new Request();
        }
        return mRequest;
    }

    /**
     * Links the pending Request to this call's url and params so the hooks and listener receive
     * them along with the response.
     */
    public void addRequestParams(RequestParams requestParams) {
        requestParams.request = getRequest();
        requestParams.request.requestUrl = requestParams.requestUrl;
        requestParams.request.httpParams = requestParams.httpParams;
    }
    /**
     * 生成URL路径
     *
     * @param pathStr 路径字符串
     * @param params  参数字符串
     * @return
     */
    public static String buildURL(String pathStr, Object... params) {
        // A varargs call with no arguments passes an empty array, not null, so the template is
        // still expanded; only an explicit null skips it.
        if (params != null) {
            return new UriTemplate(pathStr).expand(params).toString(); // 解析URL中的参数
        }
        return pathStr;
    }

    /**
     * @return 一般数据的HTTP配置(可修改优化)
     */
    public HttpConnectionConfig getHttpConnectionConfig() {
        // The task reads this field when it runs, so changes to the returned object affect
        // requests started later.
        return mHttpConnectionConfig;
    }

    /**
     * @return 下载文件的HTTP配置(可修改优化)
     */
    public HttpConnectionConfig getLoadFileHttpConnectionConfig() {
        return mLoadFileHttpConnectionConfig;
    }

    /**
     * 添加RequestCode值，方便分类
     *
     * @param requestCode
     */
    public void addRequestCode(int requestCode) {
        getRequest().requestCode = requestCode;
    }

    /**
     * HTTP失败重新尝试次数
     *
     * @param reTry 尝试次数
     */
    public void setRequstConnection(int reTry) {
        // A zero delay means a failed attempt is retried at once.
        setRequstConnection(reTry, 0);
    }

    /**
     * HTTP失败重新尝试次数
     *
     * @param reTry     尝试次数
     * @param reTryTime 每次尝试之间的时间间隔，单位：毫秒
     */
    public void setRequstConnection(int reTry, int reTryTime) {
        mRequestParams.reTry = reTry;
        mRequestParams.reTryTime = reTryTime;
    }

    public void setTag(Object tag) {
        getRequest().tag = tag;
    }

    /**
     * 设置解析类型
     *
     * @param parseType Parse 定义解析类型
     * @param parCls    Class-T 定义解析类型
     */
    public void setParseCls(int parseType, Class<?> parCls) {
        // Replaces any earlier parse setting for the pending request; it is applied only to
        // replies with code 200.
        Parse parse = new Parse();
        parse.parseType = parseType;
        parse.parCls = parCls;
        mRequestParams.parse = parse;
    }

    /**
     * 设置解析类型
     *
     * @param parseType Parse 定义解析类型
     * @param typeToken Class-T 定义解析类型
     * @param <T>       List<T>泛型类型
     */
    public <T> void setParseListCls(int parseType, TypeToken typeToken) {
        Parse parse = new Parse();
        parse.parseType = parseType;
        parse.typeToken = typeToken;
        mRequestParams.parse = parse;
    }

    public void setDebug(boolean debug) {
        // Only print() checks this; doInBackground logs params and response data through LogUtil
        // regardless.
        DEBUG = debug;
    }

    public void setListener(OnHttpListener listener) {
        mListener = listener;
    }

    public void setHttpProgressUpdateListener(OnHttpProgressUpdateListener httpProgressUpdateListener) {
        // The listener's boolean result is stored in the params' interceptFlag, which the download
        // callback hands back to Server.loadFile.
        mRequestParams.httpProgressUpdateListener = httpProgressUpdateListener;
    }

    /**
     * 执行HTTP请求开始前调用,可以实现该方法，做些UI的变化
     */
    public void onPreExecute(Request request) {

    }

    /**
     * 执行HTTP请求后调用,可以实现该方法，做些UI的变化
     */
    public void onPostExecute(Request request, Response response) {

    }

    /**
     * 从Response返回值中转化成Target对象的方法<br>
     * 在HTTP请求返回成功后，会调用该方法<br>
     * 子类可以重载该方法，通过Response返回值解析成Target对象<br>
     * 如果需要进行耗时操作，会已经在线程中执行，所以不需要再异步处理<br>
     *
     * @param response
     * @return
     */
    public Response parseResponse(Response response) throws JSONException {
        // Called on the background thread for a 200 reply; whatever is returned replaces the
        // server's Response for the rest of doInBackground.
        return null;
    }

    /**
     * 执行HTTP请求（一般请求或文件下载）
     * AsyncTask 子类异步操作
     */
    private class HttpTask extends AsyncTaskEx<RequestParams, Object, RequestParams> {

        // Set when this attempt failed and started a retry, which then tells the listener.
        private boolean reTrying;

        @Override
        protected void onPreExecute() {
            // The hook gets this call's Request before the fields are reset. The task keeps the
            // params passed to execute, and the manager starts its next request from new objects.
            HttpManager.this.onPreExecute(mRequest);
            mRequestParams = new RequestParams();
            mRequest = null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // values follow the publishProgress call below: params, then bytes read so far and total
            // size, both as Long.
            RequestParams requestParams = (RequestParams) values[0];
            long doneBytes = (Long) values[1];
            long totalBytes = (Long) values[2];
            // Without a listener, interceptFlag keeps its previous value.
            if (requestParams.httpProgressUpdateListener != null) {
                requestParams.interceptFlag
                        = requestParams.httpProgressUpdateListener.onProgressUpdate(requestParams.request, doneBytes, totalBytes);
            }
        }


        @Override
        protected RequestParams doInBackground(RequestParams... params) {
            final RequestParams requestParams = params[0];
            LogUtil.debug(String.class, requestParams.toString());
            // A null code means no exception occurred; the finally block overwrites code and error
            // only when a catch branch set them.
            Integer responseCode = null;
            String error = null;
            Response response = null;
            // Catch order matters: UnknownHostException, SocketTimeoutException and
            // ConnectException are all IOExceptions, so they sit before the IOException branch,
            // which gives 90007 and no retry. For example, a timeout yields 90005 and starts a
            // retry if any remain. JSONException comes from parseResponse.
            try {
                if (TextUtils.isEmpty(requestParams.fileDir)) {
                    // 一般都内容
                    response = Server.request(requestParams, mHttpConnectionConfig);
                    // Other status codes skip parsing and reach the listener with the raw data.
                    if (response.responseCode == HttpURLConnection.HTTP_OK) {
                        response = parseResponse(response);
                        // 执行数据解析的Parse方法
                        if (requestParams.parse != null) {
                            response.targetData = requestParams.parse.executeParse(response.data);
                        }
                    }
                    LogUtil.debug(String.class, response.data);
                } else {
                    // 文件下载
                    response = Server.loadFile(requestParams, mLoadFileHttpConnectionConfig, new Server.OnDownLoadFileListener() {
                        @Override
                        public boolean onProgressUpdate(long doneBytes, long totalBytes) {
                            // publishProgress hands values to onProgressUpdate on the main thread
                            // later, so the interceptFlag returned here may still hold the result
                            // of an earlier update.
                            publishProgress(requestParams, doneBytes, totalBytes);
                            return requestParams.interceptFlag;
                        }
                    });
                    requestParams.response = response;
                }
                // The finally block still runs after this return and stores the response in the
                // params.
                return requestParams;
            } catch (JSONException e) {
                responseCode = 90101;
                error = "无法解析数据";
            } catch (UnknownHostException e) {
                responseCode = 90006;
                error = "无法连接到网络，请检查网络设置。";
                reTrying = reTry(requestParams);
            } catch (SocketTimeoutException e) {
                responseCode = 90005;
                error = "网络超时";
                reTrying = reTry(requestParams);
            } catch (ConnectException e) {
                responseCode = 90004;
                error = "无法连接到网络，请检查网络设置。";
                reTrying = reTry(requestParams);
            } catch (IOException e) {
                responseCode = 90007;
                error = "无法连接到网络，请检查网络设置。";
            } catch (RuntimeException e) {
                // 预处理request 过程中出现异常
                responseCode = 90008;
                error = "出现错误了";
            } catch (Exception e) {
                // 不可控代码
                responseCode = 90001;
                error = "出现错误了";
            } finally {
                // When an exception came before any assignment, a blank Response is made here so
                // onPostExecute and the listener never receive null.
                if (response == null) {
                    response = new Response();
                }
                if (responseCode != null) {
                    response.responseCode = responseCode;
                    response.error = error;
                }
                requestParams.response = response;
            }
            return requestParams;
        }

        private boolean reTry(RequestParams requestParams) {
            // Each retry consumes one from reTry. With reTryTime 0 it starts at once; otherwise a
            // CountDownTimer waits reTryTime ms, ticking every 200 ms with nothing done per tick. The
            // timer needs a looper, so it is built on the main thread, not on this background one.
            if (requestParams.reTry <= 0) {
                // With no retries left, the error goes to the listener as usual.
                return false;
            }
            // The same params object goes to the new task, so the decremented count carries across
            // attempts: reTry 2 allows up to three attempts in all.
            requestParams.reTry--;
            if (requestParams.reTryTime == 0) {
                new HttpTask().execute(requestParams);
            } else {
                // 需求重新尝试的话，就等待reTryTime值后，重新执行
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, reTryTime 1000 starts the new task about one second later,
                        // in onFinish.
                        new CountDownTimer(requestParams.reTryTime, 200) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                new HttpTask().execute(requestParams);
                            }
                        }.start();
                    }
                });
            }
            // Returning true sets reTrying, so this task's onPostExecute skips the listener and
            // only the final attempt reports.
            return true;
        }

        @Override
        protected void onPostExecute(RequestParams requestParams) {
            // The subclass hook runs for every attempt, including failed ones being retried, so it
            // may see several responses for one request.
            HttpManager.this.onPostExecute(requestParams.request, requestParams.response);
            if (reTrying) {
                return;
            }
            if (requestParams.httpListener == null) {
                return;
            }
            requestParams.httpListener.onResponse(requestParams.request, requestParams.response);
        }
    }
}
