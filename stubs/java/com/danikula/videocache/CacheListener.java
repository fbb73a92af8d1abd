// Stands in for AndroidVideoCache's com.danikula.videocache.CacheListener (no registry serves that
// library): told how much of a remote file HttpProxyCacheServer has cached so far.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    /**
     * Called on the main thread while a file is being cached and once more with 100 when it is
     * complete; file is the cache file, url the remote address.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
