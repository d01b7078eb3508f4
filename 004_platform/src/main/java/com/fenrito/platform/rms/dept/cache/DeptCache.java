/*
 * Keeps the department rows in the shared cache under CACHE_DEPT as a map from each row's XH to
 * that row's JSON text. init fills it on a background thread only when the cache is absent, and
 * always registers this object with the department notice service. reload refills it on the
 * calling thread, saveCache and deleteCache change single entries, and getCache and getAll turn
 * the stored JSON back into maps.
 */
package com.fenrito.platform.rms.dept.cache;

import cn.hutool.json.JSONUtil;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.dept.exception.DeptException;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("DeptCache")
public class DeptCache extends CacheTemplate<Map<String, Object>> {

    private static final String CACHE_NAME = "CACHE_DEPT";

    @Autowired
    private ICache cache;
    @Autowired
    private IDeptService deptService;
    @Resource(name = "DeptNoticeServiceImpl")
    private INoticeService<Map<String, Object>> noticeService;

    public boolean init() {
        // Loading runs on its own thread so init returns true at once; until that thread finishes,
        // reads can find the cache empty.
        if (cache.isNotExists(CACHE_NAME)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }).start();
        }
        noticeService.addListener(this);
        return true;
    }

    @Override
    public boolean reload() {
        // The departments are queried first on the calling thread; the cache is only replaced
        // once they are loaded. If loading fails, the error is logged, the cache is kept and
        // this method returns false.
        Map<String, String> deptCache;
        try {
            deptCache = queryData();
        } catch (DeptException ex) {
            LoggerUtil.error(getClass(), "缓存部门列表失败。", ex);
            return false;
        }
        // Deleting before saving leaves the cache holding only the departments that were just
        // queried.
        cache.deleteCache(CACHE_NAME);
        cache.saveCache(CACHE_NAME, deptCache);
        return true;
    }

    private void loadData() {
        try {
            cache.saveCache(CACHE_NAME, queryData());
        } catch (DeptException ex) {
            LoggerUtil.error(getClass(), "缓存部门列表失败。", ex);
        }
    }

    private Map<String, String> queryData() throws DeptException {
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> lstDepts = deptService.findDept(params);
        Map<String, String> deptCache = new HashMap<>();
        // Each row is stored whole as JSON under its XH, e.g. a row with XH "D01" becomes the
        // entry D01 mapped to that row's JSON; a later row with the same XH replaces the earlier
        // one.
        for (Map<String, Object> dept : lstDepts) {
            deptCache.put((String) dept.get("XH"), JsonHelper.parseObject(dept));
        }
        return deptCache;
    }

    public String getKey() {
        return CACHE_NAME;
    }

    @Override
    public void saveCache(Map<String, Object> dept) {
        Map<String, String> data = new HashMap<>();
        // Wraps the one department in a single-entry map keyed by its XH so it goes through the
        // same saveCache call as a full load.
        data.put((String) dept.get("XH"), JsonHelper.parseObject(dept));
        cache.saveCache(CACHE_NAME, data);
    }

    @Override
    public void deleteCache(Map<String, Object> dept) {
        cache.deleteCache(CACHE_NAME, (String) dept.get("XH"));
    }

    @Override
    public Map<String, Object> getCache(String bmxh) {
        String jsonData = (String) cache.getCache(CACHE_NAME, bmxh);
        return JsonHelper.jsonString2Map(jsonData);
    }

    public List<Map<String, Object>> getAll() {
        List<Map<String, Object>> lstDeptData = new LinkedList<>();
        List<String> lstJsonData = cache.getAll(CACHE_NAME);
        for (String jsonData : lstJsonData) {
            // Each JSON string becomes a Hutool JSONObject, which is itself a Map, in the order
            // the cache returns them.
            lstDeptData.add(JSONUtil.parseObj(jsonData));
        }
        return lstDeptData;
    }
}
