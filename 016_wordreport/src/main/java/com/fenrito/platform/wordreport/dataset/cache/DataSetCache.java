/*
 * Keeps data set records in a shared map-backed cache under one key, with each record stored as a
 * field named by its getXh() value. init clears that key, loads every record from the data set
 * service and saves them one at a time; reload just repeats init. updateCache is a delete followed
 * by a save. delete4Public marks a cached record invalid by setting sfyx to 0 and writing it back,
 * without any call to the data set service.
 */
package com.fenrito.platform.wordreport.dataset.cache;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.cache.impl.WordReportCache4MapImpl;
import com.fenrito.platform.wordreport.cache.templete.AWordReportCacheTemplete;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.dataset.service.IDataSetService;
import com.fenrito.platform.wordreport.dataset.service.impl.DataSetServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @className : DataSetCache
 * @description : 数据集缓存
 */
public class DataSetCache extends AWordReportCacheTemplete<DataSetVO> {

    /**
     * All data sets share this single key and are told apart by their xh field inside it.
     */
    private static final String CACHE_KEY = "DATA_SET";

    private IWordReportCache wordReportCache = WordReportCache4MapImpl.getInstance();

    @Override
    public boolean init() {
        // Clearing first means records removed from the source since the last load do not survive
        // a reload. Any exception from the delete, query or save loop is logged and turns into
        // false, and the cache may then hold only part of the list.
        try {
            // 删除缓存数据
            deleteCache();
            // 查询所有数据集,并缓存
            IDataSetService dataSetService = new DataSetServiceImpl();
            List<DataSetVO> list = dataSetService.queryALL4Cache();
            // A null or empty result still counts as success and leaves the cache empty.
            if (CollectionUtils.isEmpty(list)) {
                return true;
            }
            for (DataSetVO dataSetVO : list) {
                saveCache(dataSetVO);
            }
            return true;
        } catch (Exception e) {
            SysLog.error(this.getClass(), "缓存失败", e);
        }
        return false;
    }

    @Override
    public boolean reload() {
        return init();
    }

    @Override
    public void saveCache(DataSetVO data) {
        if (null != data) {
            // Wraps the record in a one-entry map keyed by xh, the shape the underlying saveCache
            // takes; a null record is ignored.
            Map<String, WordReportBaseVO> dataMap = new HashMap<String, WordReportBaseVO>();
            dataMap.put(data.getXh(), data);
            wordReportCache.saveCache(CACHE_KEY, dataMap);
        }
    }

    @Override
    public void deleteCache(String field) {
        wordReportCache.deleteCache(CACHE_KEY, field);
    }

    @Override
    public void deleteCache(DataSetVO data) {
        // Unlike saveCache there is no null check, so a null record throws NullPointerException.
        wordReportCache.deleteCache(CACHE_KEY, data.getXh());
    }

    @Override
    public void deleteCache() {
        wordReportCache.deleteCache(CACHE_KEY);
    }

    @Override
    public DataSetVO getCache(String field) {
        // The cast assumes only DataSetVO values are stored under CACHE_KEY.
        return (DataSetVO)wordReportCache.getCache(CACHE_KEY, field);
    }

    @Override
    public List<DataSetVO> getAll() {
        // Always returns a new list, empty rather than null when nothing is cached.
        List<DataSetVO> list = new ArrayList<DataSetVO>();
        List<WordReportBaseVO> baseList = wordReportCache.getAll(CACHE_KEY);
        if (CollectionUtils.isEmpty(baseList)) {
            return list;
        }
        for (WordReportBaseVO vo : baseList) {
            list.add((DataSetVO)vo);
        }
        return list;
    }

    @Override
    public void updateCache(DataSetVO data) {
        deleteCache(data);
        saveCache(data);
    }

    /**
     * Soft delete in the cache only: the object returned by getCache is changed in place, then
     * replaced under the same xh. An xh that is not cached does nothing.
     */
    public void delete4Public(String xh) {
        DataSetVO vo = getCache(xh);
        if (null != vo) {
            vo.setSfyx(0);
            updateCache(vo);
        }
    }
}
