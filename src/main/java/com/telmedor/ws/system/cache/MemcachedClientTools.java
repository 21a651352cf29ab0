/*
 * Builds the single memcached client that CommonCache.InitCache later fetches through
 * GetMemcachedService, which returns null until ConnectMemcachedService has run.
 */
package com.telmedor.ws.system.cache;

import com.meetup.memcached.Logger;
import com.meetup.memcached.MemcachedClient;
import com.meetup.memcached.SockIOPool;

/**
 * Memcached服务连接工具类 <br>
 * 使用类似于单子模式
 */
public class MemcachedClientTools {

    private static MemcachedClient _instance = null;


    protected static MemcachedClient GetMemcachedService() {
        return _instance;
    }

    /**
     * 连接Memcached服务组
     *
     * @param services 包含:port 地址:端口以”,“分隔
     * @return 返回Memcached连接对象
     */
    public static MemcachedClient ConnectMemcachedService(String services) {
        // An input such as "a:11211,b:11211" gives two servers. The pool comes from
        // SockIOPool.getInstance(), so each call reconfigures and initializes that same pool and
        // replaces _instance.
        String[] _services = services.split(",");

        //memcached服务
        SockIOPool pool = SockIOPool.getInstance();
        pool.setServers(_services);
        pool.setInitConn(5);
        pool.setMinConn(5);
        pool.setMaxConn(250);
        pool.setMaintSleep(30L);
        pool.setNagle(false);
        pool
                .initialize();

        //初始化单子实例
        _instance = new MemcachedClient();

        Logger logger = Logger
                .getLogger(MemcachedClient.class.getName());
        logger.setLevel(2); //memcache 输出的消息级别

        return _instance;
    }


}
