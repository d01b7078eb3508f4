/*
 * Keeps administrative region records in a shared cache named CACHE_ADMINISTRATIVEREGION as JSON
 * strings keyed by region code, and reads them back as AdministrativeRegionVO objects. init fills
 * the cache from the region service on a background thread, but only when the cache does not
 * exist, and then registers this object with the region notice service. reload clears and refills
 * the cache on the calling thread, while saveCache and deleteCache work on one entry each. Read
 * failures are logged, so getAll returns a possibly partial list and getCache returns null instead
 * of throwing.
 */
package com.fenrito.platform.system.administrativeregion.cache;

import cn.hutool.json.JSONUtil;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;
import com.fenrito.platform.system.administrativeregion.service.IAdministrativeRegionService;
import com.fenrito.platform.tenant.service.ITenantService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AdministrativeRegionCache")
public class AdministrativeRegionCache extends CacheTemplate<AdministrativeRegionVO> {

    /**
     * 行政区划缓存名称
     */
    private static final String CACHE_NAME = "CACHE_ADMINISTRATIVEREGION";

    @Autowired
    private ICache cache;

    @Autowired
    private IAdministrativeRegionService administrativeRegionService;

    @Resource(name = "administrativeRegionNoticeServiceImpl")
    private INoticeService<AdministrativeRegionVO> administrativeRegionNoticeServiceImpl;

    @Autowired(required = false)
    private ITenantService tenantService;

    public String getKey() {
        return CACHE_NAME;
    }

    @Override
    public void deleteCache(AdministrativeRegionVO administrativeRegionVO) {
        // The VO's region code is the key, the same key loadData and saveCache write under.
        cache.deleteCache(CACHE_NAME, administrativeRegionVO.getXzqhdm());
    }

    public List<AdministrativeRegionVO> getAll() {
        List<AdministrativeRegionVO> administrativeRegions = new ArrayList<AdministrativeRegionVO>();
        try {
            List<String> administrativeRegionList = cache.getAll(CACHE_NAME);
            // A single unparsable entry throws and leaves the loop, so getAll returns the entries
            // parsed before it and drops the rest.
            for (String administrativeRegion : administrativeRegionList) {
                administrativeRegions.add(JSONUtil.toBean(administrativeRegion, AdministrativeRegionVO.class));
            }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "行政区划缓存解析失败。", e);
        }
        return administrativeRegions;
    }

    @Override
    public AdministrativeRegionVO getCache(String deptCode) {
        AdministrativeRegionVO administrativeRegionVO = null;
        try {
            // An exception from the lookup, the String cast or the parse is logged, and the method
            // then returns null.
            String data = (String) cache.getCache(CACHE_NAME, deptCode);
            administrativeRegionVO = JSONUtil.toBean(data, AdministrativeRegionVO.class);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "行政区划缓存解析失败。", e);
        }
        return administrativeRegionVO;
    }

    public boolean init() {
        // Data is loaded only when the cache is absent, and an existing cache is not refreshed.
        // init returns before the thread finishes, so the cache can still be empty just after
        // startup.
        if (cache.isNotExists(CACHE_NAME)) {
            // tenantService is optional. If it is absent, or the tenant type is 1, the load runs
            // with no tenant set. Otherwise the current tenant id is read here on the calling
            // thread and set again inside the worker before loadData runs.
            if (this.tenantService == null || this.tenantService.getTenantType() == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }).start();
            } else {
                final String tenant = this.tenantService.getCurrentTenant().getTenantId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AdministrativeRegionCache.this.tenantService.setCurrentTenant(tenant);
                        loadData();
                    }
                }).start();
            }
        }

        //增加通知机制
        administrativeRegionNoticeServiceImpl.addListener(this);
        // The listener is registered and true is returned on every call, whether or not a load was
        // started and whether or not it succeeded.
        return true;
    }

    /**
     * 加载行政区划缓存
     */
    private void loadData() {
        try {
            //加载行政区域数据
            List<AdministrativeRegionVO> regionVOList = administrativeRegionService.findAll();
            // The whole map is built before a single saveCache call, so a failure in findAll or in
            // any conversion saves nothing. If two VOs share a code, the later one replaces the
            // earlier one.
            Map<String, Object> regionCache = new HashMap<String, Object>();
            for (AdministrativeRegionVO regionVO : regionVOList) {
                regionCache.put(regionVO.getXzqhdm(), JsonHelper.parseObject(regionVO));
            }
            cache.saveCache(CACHE_NAME, regionCache);
        } catch (Exception ex) {
            LoggerUtil.error(AdministrativeRegionCache.class, "加载行政区域数据到缓存异常", ex);
        }
    }

    public List<AdministrativeRegionVO> getInitData() {
        // Skips the cache and queries the service directly.
        return administrativeRegionService.findAll();
    }

    @Override
    public boolean reload() {
        // The delete runs before loadData, so readers see a missing cache until the save
        // completes. loadData catches its own exceptions, so after a failed load the cache stays
        // empty and the method still returns true.
        cache.deleteCache(CACHE_NAME);
        loadData();
        return true;
    }

    @Override
    public void saveCache(AdministrativeRegionVO obj) {
        // Wraps the single VO in a one-entry map keyed by its code, the same shape loadData passes
        // to cache.saveCache.
        Map<String, Object> regionMap = new HashMap<>();
        regionMap.put(obj.getXzqhdm(), JsonHelper.parseObject(obj));
        cache.saveCache(CACHE_NAME, regionMap);
    }


}
