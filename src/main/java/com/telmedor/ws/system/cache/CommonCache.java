/*
 * Keeps application-wide objects either in a memcached client or, when that client fails a test
 * write, in ServletContext attributes. InitCache must run first: it stores the context, takes the
 * client built by MemcachedClientTools.ConnectMemcachedService, and has testStore pick the store
 * for all later calls. Memcached keys are String.valueOf(key.hashCode()), so "abc" is stored as
 * "96354", while the context store uses the key itself. Keys passed to setData,
 * setAndSerializeData or getAndUnserializeData are remembered so that clear can remove them.
 */
package com.telmedor.ws.system.cache;

import com.telmedor.ws.util.XmlSerializeUtil;
import com.meetup.memcached.MemcachedClient;

import java.util.LinkedList;

import javax.servlet.ServletContext;

public class CommonCache {
    private static ServletContext _application;


    public static ServletContext getApplication() {
        return _application;
    }

    public static void setApplication(ServletContext application) {
        _application = application;
    }

    /**
     * Stays null if ConnectMemcachedService has not run before InitCache; testStore's first call
     * then throws, and the context store is chosen.
     */
    protected static MemcachedClient CACHE_SERVICE = null;

    /**
     * Holds the original, unhashed keys; it is shared by request threads and guarded by
     * synchronizing on the list itself.
     */
    private static LinkedList<String> cacheKeys = new LinkedList<String>();

    /**
     * Set once by testStore; false means memcached is used.
     */
    private static Boolean useSystemStore = false;


    public static void InitCache(ServletContext application) {
        _application = application;
        CACHE_SERVICE = MemcachedClientTools.GetMemcachedService();
        testStore(application);
    }

    //检测Memcaced可用性
    public static void testStore(ServletContext application) {
        try {
            // Switches to the ServletContext store when the test write fails or the value cannot
            // be read back. An exception also switches to the ServletContext store.
            if (CACHE_SERVICE.set("testStore", "123") == false) {
                useSystemStore = true;
            } else {
                if (CACHE_SERVICE.get("testStore").equals("123") == false) {
                    useSystemStore = true;
                }
            }
        } catch (Exception e) {
            useSystemStore = true;
        }
    }


    /**
     * 获取缓存数据
     */
    public static Object getData(String key) {
        // Reads from whichever store testStore chose, and a missing entry gives null; unlike the
        // other helpers, this one does not add the key to cacheKeys.
        String cacheKey = String.valueOf(key.hashCode());


        Object value = null;

        if (useSystemStore) {
            value = _application.getAttribute(key);

        } else {
            value = CACHE_SERVICE.get(cacheKey);
        }

        return value;

    }

    /**
     * 保存缓存数据
     */
    public static void setData(String key, Object value) {

        String cacheKey = String.valueOf(key.hashCode());


        // Records keys for clear(). A key is recorded once, even when set repeatedly.
        synchronized (cacheKeys) {
            if (!cacheKeys.contains(key)) {
                cacheKeys.add(key);
            }
        }

        if (useSystemStore) {
            _application.setAttribute(key, value);
        } else {
            CACHE_SERVICE.set(cacheKey, value);
        }
    }


    /**
     * 保存可序列化对象到缓存
     */
    public static void setAndSerializeData(String key, Object value) {

        String cacheKey = String.valueOf(key.hashCode());


        synchronized (cacheKeys) {
            if (!cacheKeys.contains(key)) {
                cacheKeys.add(key);
            }
        }

        if (useSystemStore) {
            _application.setAttribute(key, value);

        } else {
            // Memcached receives the XML bytes from XmlSerializeUtil, while the context store
            // keeps the object itself; read such values back with getAndUnserializeData.
            CACHE_SERVICE.set(cacheKey, com.telmedor.ws.util.XmlSerializeUtil.objectXmlEncoder(value));
        }

    }

    /**
     * 获取反序列化的对象
     */
    public static Object getAndUnserializeData(String key) {
        String cacheKey = String.valueOf(key.hashCode());

        Object value = null;

        if (useSystemStore) {
            value = _application.getAttribute(key);
        } else {
            value = CACHE_SERVICE.get(cacheKey);

            if (value != null) {
                try {
                    // Expects the byte array written by setAndSerializeData. For a value stored by
                    // setData the cast fails, the exception message is printed, and the raw value
                    // is returned; a null decode result also leaves the raw value.
                    Object decoded = com.telmedor.ws.util.XmlSerializeUtil.objectXmlDecoder((byte[]) value);
                    if (decoded != null) {
                        value = decoded;
                    }
                } catch (Exception ee) {
                    System.out.print(ee.getMessage());
                }
            }
        }

        // Reading also records the key, so clear removes entries that were only fetched here.
        synchronized (cacheKeys) {
            if (!cacheKeys.contains(key)) {
                cacheKeys.add(key);
            }
        }

        return value;
    }

    /**
     * 清除缓存对象
     */
    public static Object removeCache(Object key) {
        // The key is turned into a string for the key list and the context store, and hashed for
        // memcached; for a String key both match the keys setData used. The return value is the
        // removed object from the context store, or whatever the client's delete returns.
        String cacheKey = String.valueOf(key.hashCode());

        synchronized (cacheKeys) {
            cacheKeys.remove(String.valueOf(key));
        }
        if (useSystemStore) {
            // the system store keeps entries under the original key
            Object value = _application.getAttribute(String.valueOf(key));
            _application.removeAttribute(String.valueOf(key));
            return value;
        } else {
            return CACHE_SERVICE.delete(cacheKey);
        }
    }

    /**
     * 清除所有缓存
     */
    public static void clear() {
        synchronized (cacheKeys) {
            // Deletes each remembered key from the current store and then empties the list; only
            // keys recorded by this class are removed.
            for (int i = 0; i < cacheKeys.size(); i++) {
                String cacheKey = cacheKeys.get(i);

                if (useSystemStore) {
                    _application.removeAttribute(cacheKey);
                } else {
                    CACHE_SERVICE.delete(String.valueOf(cacheKey.hashCode()));
                }
            }
            cacheKeys.clear();
        }
    }

}
