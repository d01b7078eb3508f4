/*
 * Caches MappingVO objects by mbbh under the single key "MAPPING" in the shared
 * WordReportCache4MapImpl store. init clears that key, loads every grouped mapping through
 * MappingServiceImpl.queryALL4Cache and saves each one, and reload simply reruns init. updateCache
 * deletes an entry and then saves it again. Every instance uses the same singleton store, so all
 * instances see the same entries.
 */
package com.fenrito.platform.wordreport.mapping.cache;

import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.cache.impl.WordReportCache4MapImpl;
import com.fenrito.platform.wordreport.cache.templete.AWordReportCacheTemplete;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.mapping.service.IMappingService;
import com.fenrito.platform.wordreport.mapping.service.impl.MappingServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingCache extends AWordReportCacheTemplete<MappingVO> {
	
	private static final String CACHE_KEY = "MAPPING";
	
	private IWordReportCache wordReportCache;

	public MappingCache() {
		// Gets the singleton store, so the MappingCache held by each MappingServiceImpl reads and
		// writes the same entries as this one.
		wordReportCache = WordReportCache4MapImpl.getInstance();
	}

	@Override
	public boolean init() {
		try {
			deleteCache();//先清空缓存
			// A fresh service is built on each load; its own MappingCache constructor only fetches
			// the singleton, so this does not call init again.
			IMappingService mappingService = new MappingServiceImpl();
			List<MappingVO> list = mappingService.queryALL4Cache();
			// An empty result still counts as success and leaves the cache empty after the clear
			// above.
			if(CollectionUtils.isEmpty(list))
				return true;
			for (MappingVO mappingVO : list) {
				saveCache(mappingVO);
			}
			return true;
		} catch (Exception e) {
			// Any exception, even one partway through the loop, makes init return false; entries
			// saved before the failure stay in the store.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean reload() {
		return init();
	}

	@Override
	public void saveCache(MappingVO data) {
		if(null != data){
			Map<String, WordReportBaseVO> dataMap = new HashMap<String, WordReportBaseVO>();
			// Wraps the VO in a one-entry map keyed by its mbbh, the same key that getCache and
			// deleteCache use to find it.
			dataMap.put(data.getMbbh(), data);
			wordReportCache.saveCache(CACHE_KEY, dataMap);
		}
	}

	@Override
	public void deleteCache(String mbbh) {
		wordReportCache.deleteCache(CACHE_KEY, mbbh);
	}

	@Override
	public void deleteCache(MappingVO data) {
		// Unlike saveCache, this does not check for null, so data must be non-null.
		wordReportCache.deleteCache(CACHE_KEY, data.getMbbh());
	}

	@Override
	public void deleteCache() {
		wordReportCache.deleteCache(CACHE_KEY);
	}

	@Override
	public MappingVO getCache(String mbbh) {
		// The cast relies on only MappingVO values being saved under CACHE_KEY.
		return (MappingVO) wordReportCache.getCache(CACHE_KEY, mbbh);
	}

	@Override
	public List<MappingVO> getAll() {
		List<MappingVO> list = new ArrayList<MappingVO>();
		List<WordReportBaseVO> mappingList = wordReportCache.getAll(CACHE_KEY);
		// An empty store yields a new empty list rather than null.
		if(CollectionUtils.isEmpty(mappingList))
			return list;
		for (WordReportBaseVO vo : mappingList) {
			list.add((MappingVO) vo);
		}
		return list;
	}

	@Override
	public void updateCache(MappingVO data) {
		//先删除，再新增
		deleteCache(data);
		saveCache(data);
	}

}
