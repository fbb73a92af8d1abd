/*
 * Holds per-request settings that Server reads: a base connect timeout from which the read and
 * upload timeouts are derived, optional extra headers, and the charset used to encode and decode
 * bodies. Setters return this so calls can be chained.
 */
package com.cydavio.library.http.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 请求设置
 *
 */

public class HttpConnectionConfig {

    /**
     * Base connect timeout in milliseconds.
     */
    private final static int CONNECTION_TIMEOUT = 40 * 1000;

    private int mConnectionTime = CONNECTION_TIMEOUT;

    private Map<String, String> mHeaders = null;

    private String mCharset = "UTF-8";

    public static HttpConnectionConfig getDefault() {
        return new HttpConnectionConfig();
    }

    public static HttpConnectionConfig getLoadFile() {
       // Connect timeout of 480,000 ms, which makes the read timeout 960,000 ms.
       return new HttpConnectionConfig().setConnectionTime(12 * CONNECTION_TIMEOUT);
    }

    public int getConnectionTimeout() {
        return this.mConnectionTime;
    }

    public int getSoTimeout() {
        // Twice the connect timeout: the default 40,000 ms gives 80,000 ms.
        return this.mConnectionTime * 2;
    }

    public HttpConnectionConfig setConnectionTime(int connectionTime) {
        this.mConnectionTime = connectionTime;
        return this;
    }

    public int getSoUploadTimeout() {
        // Four times the connect timeout: 40,000 ms gives 160,000 ms.
        return this.mConnectionTime * 4;
    }

    /**
     * A null or empty key is ignored, a repeated key replaces the earlier value, and the map is
     * only created by the first valid header.
     */
    public HttpConnectionConfig addHeader(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        if (value == null) {
            value = "";
        }
        mHeaders.put(key, value);
        return this;
    }

    public Map<String, String> getHeader() {
        // Returns the live map, or null if no header was ever added, a case Server checks for.
        return this.mHeaders;
    }

    public String getCharset() {
        return mCharset;
    }

    public HttpConnectionConfig setCharset(String charset) {
        this.mCharset = charset;
        return this;
    }

}
