// Stand-in for OkGo 2.x com.lzy.okgo.cache.CacheMode: only the mode the app's Api uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** deliver the last good body for the cache key (onCacheSuccess), then request the network */
    FIRST_CACHE_THEN_REQUEST
}
