/*
 * Keeps config rows in two cache regions: CACHE_SYSTEM_CONFIG maps each PZKEY to the row
 * serialized as JSON, and CACHE_SYSTEM_CONFIG_KEY_ID maps each PZXID to its PZKEY so that an entry
 * can be found from its id. init fills both regions from the full config list and then registers
 * this object with ConfigNoticeServiceImpl. reload clears both regions and refills them. saveCache
 * and deleteCache change single entries and keep the two regions in step. Every read parses the
 * stored JSON back into a map.
 */
package com.fenrito.platform.system.config.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.system.config.service.IConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("SystemConfigCache")
public class SystemConfigCache extends CacheTemplate<Map<String, Object>> {

    /**
     * 缓存名称
     */
    private final static String CACHE_NAME = "CACHE_SYSTEM_CONFIG";
    /**
     * ID与PZKey的映射关系缓存名称
     */
    private final static String CACHE_KEY_ID = "CACHE_SYSTEM_CONFIG_KEY_ID";

    @Autowired
    private ICache cache;

    @Autowired
    private ICache keyIdRelCache;

    @Autowired
    private IConfigService configService;

    @Resource(name = "ConfigNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;

    /**
     * Loading comes first, so both regions are already filled when this object is added as a
     * listener.
     */
    public boolean init() {
        reload();
        noticeService.addListener(this);
        return true;
    }

    @Override
    public boolean reload() {
        // Both regions are deleted before loading, so after a reload they hold what this query
        // returned rather than a mix of old and new entries.
        cache.deleteCache(CACHE_NAME);
        keyIdRelCache.deleteCache(CACHE_KEY_ID);
        loadData();
        return true;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Page 1 with Integer.MAX_VALUE as the page size asks for all rows in one page, and the
        // null condition skips the LIKE filling in getConfigList.
        List<Map<String, Object>> systemConfigs = configService.getConfigList(null, 1, Integer.MAX_VALUE).getList();

        Map<String, String> systemConfigCache = new HashMap<>();

        //ID与PZKey的映射关系
        Map<String, String> keyIdRel = new HashMap<>();

        for (Map<String, Object> config : systemConfigs) {
            if (null == config) {
                continue;
            }
            // Appending "" turns a missing PZKEY or PZXID into the string "null" rather than
            // failing.
            systemConfigCache.put(config.get("PZKEY") + "", JsonHelper.parseObject(config));
            keyIdRel.put(config.get("PZXID") + "", config.get("PZKEY") + "");
        }
        cache.saveCache(CACHE_NAME, systemConfigCache);
        keyIdRelCache.saveCache(CACHE_KEY_ID, keyIdRel);
    }

    /**
     * 根据KEY获得配置项
     *
     * @param key
     * @return
     */
    public Map<String, Object> getConfig(String key) {
        String data = (String) cache.getCache(CACHE_NAME, key);
        return JsonHelper.jsonString2Map(data);
    }

    public String getKey() {
        return CACHE_NAME;
    }

    @Override
    public void saveCache(Map<String, Object> message) {
        // If this PZXID was stored under a different key, that old entry is dropped first. A row
        // whose key changes from a.b to a.c therefore leaves no stale a.b entry behind.
        String oldKey = (String) keyIdRelCache.getCache(CACHE_KEY_ID, message.get("PZXID") + "");
        if (oldKey != null && !oldKey.equals(message.get("PZKEY") + "")) {
            cache.deleteCache(CACHE_NAME, oldKey);
        }
        //保存数据
        Map<String, String> data = new HashMap<>();
        data.put(message.get("PZKEY") + "", JsonHelper.parseObject(message));
        cache.saveCache(CACHE_NAME, data);

        //保存ID与PZKey的对应关系
        Map<String, String> keyIdRel = new HashMap<>();
        keyIdRel.put(message.get("PZXID") + "", message.get("PZKEY") + "");
        keyIdRelCache.saveCache(CACHE_KEY_ID, keyIdRel);
    }

    @Override
    public void deleteCache(Map<String, Object> message) {
        @SuppressWarnings("unchecked")
        List<String> idList = (List<String>) message.get("XHList");
        for (String id : idList) {
            String key = (String) keyIdRelCache.getCache(CACHE_KEY_ID, id);
            cache.deleteCache(CACHE_NAME, key);
            keyIdRelCache.deleteCache(CACHE_KEY_ID, id);
        }
    }

    @Override
    public Map<String, Object> getCache(String field) {
        String data = (String) cache.getCache(CACHE_NAME, field);
        return JsonHelper.jsonString2Map(data);
    }

    /**
     * 获取所有的缓存数据
     *
     * @return
     */
    public List<Map<String, Object>> getAll() {
        List<Map<String, Object>> result = new ArrayList<>();
        // The region holds JSON strings, and each one is parsed back to a map here.
        List<String> data = cache.getAll(CACHE_NAME);
        for (String config : data) {
            result.add(JsonHelper.jsonString2Map(config));
        }
        return result;
    }
}
