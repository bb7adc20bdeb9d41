package com.braletor.eagle.base.http.cache;

/**
 * How requests use the HTTP cache that {@link NetworkHelper#enableCache(int, CacheStrategy)} sets
 * up. Only GET responses are stored.
 */
public enum CacheStrategy {
    /** Follow the cache headers of the server's responses. */
    HTTP_RULES,
    /** Ask the network while connected; offline, answer from the cache however old it is. */
    NETWORK_ELSE_CACHE,
    /** Answer from the cache however old it is; ask the network only when nothing is cached. */
    CACHE_ELSE_NETWORK
}
