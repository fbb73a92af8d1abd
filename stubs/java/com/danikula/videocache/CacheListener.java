// Stands in for AndroidVideoCache's com.danikula.videocache.CacheListener (no registry serves that
// library): told when HttpProxyCacheServer has cached a remote file completely.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    /** Called on the main thread with 100 once url is completely cached in cacheFile. */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
