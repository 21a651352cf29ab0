/*
 * Stand-in for com.meetup.memcached.MemcachedClient, which no registry serves: set, get and delete as
 * system/cache/CommonCache calls them, handed on to the served Memcached-Java-Client over the
 * default pool that SockIOPool set up.
 */
package com.meetup.memcached;

import com.whalin.MemCached.MemCachedClient;

public class MemcachedClient {

    private final MemCachedClient client = new MemCachedClient();

    public boolean set(String key, Object value) {
        return client.set(key, value);
    }

    public Object get(String key) {
        return client.get(key);
    }

    public boolean delete(String key) {
        return client.delete(key);
    }
}
