/*
 * Stand-in for com.meetup.memcached.SockIOPool, which no registry serves: the members that
 * system/cache/MemcachedClientTools calls, handed on to the served Memcached-Java-Client pool.
 */
package com.meetup.memcached;

public class SockIOPool {

    private static final SockIOPool INSTANCE = new SockIOPool();

    private final com.whalin.MemCached.SockIOPool pool = com.whalin.MemCached.SockIOPool.getInstance();

    /**
     * getInstance takes no pool name and always hands back the one wrapper over the default whalin
     * pool, unlike the library, which also has a getInstance(String) overload for named pools.
     */
    public static SockIOPool getInstance() {
        return INSTANCE;
    }

    public void setServers(String[] servers) {
        pool.setServers(servers);
    }

    public void setInitConn(int initConn) {
        pool.setInitConn(initConn);
    }

    public void setMinConn(int minConn) {
        pool.setMinConn(minConn);
    }

    public void setMaxConn(int maxConn) {
        pool.setMaxConn(maxConn);
    }

    public void setMaintSleep(long maintSleep) {
        pool.setMaintSleep(maintSleep);
    }

    public void setNagle(boolean nagle) {
        pool.setNagle(nagle);
    }

    public void initialize() {
        pool.initialize();
    }
}
