// Stands in for OkGo's CookieStore (com.lzy.okgo), which no registry serves: what CookieJarImpl asks of a store.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The stored, unexpired cookies that apply to url. */
    List<Cookie> loadCookie(HttpUrl url);
}
