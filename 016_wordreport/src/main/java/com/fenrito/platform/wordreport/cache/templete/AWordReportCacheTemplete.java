/*
 * Abstract base for caches whose subclasses supply loading, reloading, saving, deleting, lookup
 * and updating of records of type T. The one concrete method, batchSaveCache, unpacks a batch
 * message and calls saveCache once per record.
 */
package com.fenrito.platform.wordreport.cache.templete;

import java.util.List;
import java.util.Map;

/**
 * 
 * 报表缓存管理器抽象 实现对缓存数据的统一处理
 *
 */
public abstract class AWordReportCacheTemplete<T> {

    /**
     * 初始化基础数据
     *
     * @Title: init
     * @Description: 初始化基础数据
     * @return boolean
     */
    public abstract boolean init();

    /**
     * 重新加载缓存
     *
     * @Title: reload
     * @Description: 重新加载缓存
     * @return boolean
     */
    public abstract boolean reload();


    public abstract void saveCache(T model);

    /**
     * 
     * @Title: batchSaveCache
     * @Description: 批量保存模板记录
     * @param message
     * @return void
     */
    public void batchSaveCache(T message) {
        // A message that is not a Map is ignored. A Map must hold a list under CACHE_ADD_LIST,
        // because a missing list makes the loop throw NullPointerException. Each element goes to
        // saveCache in list order.
        if (Map.class.isAssignableFrom(message.getClass())) {
            Map<String, Object> messageMap = (Map<String, Object>) message;
            List<Map<String, Object>> modelLst = (List<Map<String, Object>>) messageMap
                    .get("CACHE_ADD_LIST");
            for (Map<String, Object> model : modelLst) {
                saveCache((T) model);
            }
        }
    }

    public abstract void deleteCache(T model);

    public abstract void deleteCache(String key);


    public abstract void deleteCache();


    public abstract T getCache(String type);


    public abstract List<T> getAll();


    public abstract void updateCache(T model);
}
