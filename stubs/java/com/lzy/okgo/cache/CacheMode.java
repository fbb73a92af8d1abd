// Stands in for OkGo's CacheMode (com.lzy.okgo), which no registry serves: the mode BaseApplication sets.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Responses are neither read from nor written to a cache. */
    NO_CACHE
}
