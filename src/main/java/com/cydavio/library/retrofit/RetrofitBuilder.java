/*
 * Collects Retrofit settings through the nested Builder and, on create(), builds an OkHttp client
 * with the given timeouts, an optional header interceptor and optional body logging. It then
 * builds a Retrofit instance with an RxJava call adapter and a converter that defaults to Gson.
 * The Builder holds a single RetrofitBuilder, so each create() reads the current fields and builds
 * a fresh client and Retrofit, and setters called after create() affect only later calls.
 */
package com.cydavio.library.retrofit;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {

    /**
     * 网络服务器地址（必须填写）
     */
    private String BASE_URL;

    /**
     * cookie 头
     */
    private String mCookie;

    /**
     * 读取、连接、写入超时，单位秒
     */
    private int READTIMEOUT;
    /**
     * Like READTIMEOUT, these stay 0 when never set, and OkHttp reads 0 as no timeout.
     */
    private int CONNECTTIMEOUT;
    private int WRITETIMEOUT;

    private Converter.Factory converterFactory = null;

    /**
     * 头集合
     */
    private Map<String, String> headerMap = null;

    /**
     * 是否需要输出日志
     */
    public boolean isLog = true;


    /**
     * 创建Retrofit实例，按需添加headers头部和日志
     */
    private Retrofit initRetrofit() {

        Interceptor headerInterceptor = null;
        // The map itself is stored, not copied, and it is read on every request, so later changes
        // to it show up in later calls.
        if (null != headerMap) {
            headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        // addHeader appends, so a header the request already has gets a second
                        // value rather than being replaced.
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                    return chain.proceed(requestBuilder.build());
                }
            };
        }
        // log 用拦截器
        HttpLoggingInterceptor logging = null;
        if (isLog) {
            // BODY logs request and response lines, headers and bodies.
            logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(READTIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECTTIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITETIMEOUT, TimeUnit.SECONDS);
        // Added before logging, so the logged request already carries the extra headers.
        if (headerInterceptor != null) {
            clientBuilder.addInterceptor(headerInterceptor);
        }
        if (logging != null) {
            clientBuilder.addInterceptor(logging);
        }
        OkHttpClient mClient = clientBuilder.build();

        // The default is written back to the field, so later create() calls reuse the same
        // factory.
        if (null == converterFactory) {
            converterFactory = GsonConverterFactory.create();
        }
        // Retrofit throws here if BASE_URL is null, cannot be parsed, or has a path that does not
        // end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(mClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                .build();

        return retrofit;
    }

    /**
     *  构建器
     */
    public static class Builder {
        RetrofitBuilder retrofitFatory;

        public Builder() {
            retrofitFatory=new RetrofitBuilder();
        }
        public Builder setBaseUrl(String baseUrl){
            retrofitFatory.BASE_URL=baseUrl;
            return this;
        }

        public Builder setReadTimeOut(int timeOut){
            retrofitFatory.READTIMEOUT=timeOut;
            return this;
        }

        public Builder setConnectTimeOut(int timeOut){
            retrofitFatory.CONNECTTIMEOUT=timeOut;
            return this;
        }

        public Builder setWriteTimeOut(int timeOut){
            retrofitFatory.WRITETIMEOUT=timeOut;
            return this;
        }

        public Builder setIsLog(boolean isLog){
            retrofitFatory.isLog=isLog;
            return this;
        }

        public Builder setConverterFactory(Converter.Factory converterFactory){
            retrofitFatory.converterFactory=converterFactory;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> map){
            retrofitFatory.headerMap=map;
            return this;
        }

        public Retrofit create(){
            return retrofitFatory.initRetrofit();
        }
    }
}
