/*
 * Caches template versions in the shared map-backed word-report cache under the VERSION region,
 * with each version stored under its xh. init and reload clear the region and then fill it again
 * from the version service's queryALL4Cache. Lookups read the region back: getCache finds one
 * version by xh, getAll returns them all, and getCacheByReportId filters them all by template
 * number (mbxh).
 */
package com.fenrito.platform.wordreport.templete.cache;

import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.cache.impl.WordReportCache4MapImpl;
import com.fenrito.platform.wordreport.cache.templete.AWordReportCacheTemplete;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.templete.model.ReportVersionVO;
import com.fenrito.platform.wordreport.templete.service.IReportVersionService;
import com.fenrito.platform.wordreport.templete.service.impl.ReportVersionServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 
 * @ClassName: ReportVersionCache 
 * @Description：模板版本缓存类
 */
public class ReportVersionCache  extends AWordReportCacheTemplete<ReportVersionVO> {

	/**
	 * 缓存键
	 */
	private static final String CACHE_KEY = "VERSION";
	
	/**
	 * 缓存操作对象
	 */
	private IWordReportCache wordReportCache = WordReportCache4MapImpl.getInstance();

	/* (non-Javadoc)
	 * <p>Title: init</p> 
	 * <p>Description: 模板版本缓存初始化</p> 
	 * @return 
	 */
	@Override
	public boolean init() {
		try{
			// The region is cleared before the load, so versions that the service no longer
			// returns do not stay cached.
			deleteCache();
			IReportVersionService reportVersionService = new ReportVersionServiceImpl();
			List<ReportVersionVO> list = reportVersionService.queryALL4Cache();
			// An empty result counts as success and leaves the region empty.
			if(CollectionUtils.isEmpty(list)){//如果数据为空，返回true
				return true;
			}
			for (ReportVersionVO version : list) {
				this.saveCache(version);
			}
			return true;
		}catch(Exception e){
			// On any exception this returns false. The region then holds only the versions saved
			// before the failure, or none at all.
			e.printStackTrace();
			return false;
		}
	}

	/* (non-Javadoc)
	 * <p>Title: reload</p> 
	 * <p>Description: 模板版本缓存刷新</p> 
	 * @return 
	 */
	@Override
	public boolean reload() {
		return init();
	}

	/* (non-Javadoc)
	 * <p>Title: saveCache</p> 
	 * <p>Description: 模板版本缓存保存</p> 
	 * @param data 
	 */
	@Override
	public void saveCache(ReportVersionVO data) {
		// Null versions are skipped. Each call stores a one-entry map keyed by the version's xh.
		if(null != data){
			Map<String,WordReportBaseVO> dataMap = new HashMap<String,WordReportBaseVO>();
			dataMap.put(data.getXh(), data);
			wordReportCache.saveCache(CACHE_KEY, dataMap);
		}
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板版本缓存</p> 
	 * @param data 
	 */
	@Override
	public void deleteCache(ReportVersionVO data) {
		// data must be non-null, because its xh is read directly.
		wordReportCache.deleteCache(CACHE_KEY, data.getXh());
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板版本缓存</p> 
	 * @param xh 
	 */
	@Override
	public void deleteCache(String xh) {
		wordReportCache.deleteCache(CACHE_KEY, xh);
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除所有模板版本缓存</p> 
	 */
	@Override
	public void deleteCache() {
		wordReportCache.deleteCache(CACHE_KEY);
	}

	/* (non-Javadoc)
	 * <p>Title: getCache</p> 
	 * <p>Description: 获取指定模板版本</p> 
	 * @param xh
	 * @return 
	 */
	@Override
	public ReportVersionVO getCache(String xh) {
		return (ReportVersionVO)wordReportCache.getCache(CACHE_KEY, xh);
	}

	/* (non-Javadoc)
	 * <p>Title: getAll</p> 
	 * <p>Description: 获取所有模板版本</p> 
	 * @return 
	 */
	@Override
	public List<ReportVersionVO> getAll() {
		List<ReportVersionVO> list = new ArrayList<ReportVersionVO>();
		List<WordReportBaseVO> baseList = wordReportCache.getAll(CACHE_KEY);
		// An empty region gives an empty list, never null.
		if(CollectionUtils.isEmpty(baseList)){//如果数据为空，返回空列表
			return list;
		}
		for (WordReportBaseVO vo : baseList) {
			// The cast needs every entry in the VERSION region to be a ReportVersionVO.
			list.add((ReportVersionVO) vo);
		}
		return list;
	}

	/* (non-Javadoc)
	 * <p>Title: updateCache</p> 
	 * <p>Description: 更新指定模板版本缓存</p> 
	 * @param data 
	 */
	@Override
	public void updateCache(ReportVersionVO data) {
		// Deletes the entry under the version's own xh and then saves it again, so the cached
		// entry for that xh is replaced.
		this.deleteCache(data);
		this.saveCache(data);		
	}
	
	/**
	 * [简要描述]:根据模板获取指定版本缓存
	 */
	public List<ReportVersionVO> getCacheByReportId(String reportId) {
		// Returns null for an empty id or an empty cache, but an empty list when versions exist
		// and none match. For example, with reportId "A" and versions whose mbxh values are A, B
		// and A, two versions are returned. Each call scans every cached version.
		if(StringUtils.isEmpty(reportId)){
			return null;
		} else {
			List<ReportVersionVO> all = this.getAll();
			if(CollectionUtils.isEmpty(all)){
				return null;
			} else {
				List<ReportVersionVO> result = new ArrayList<ReportVersionVO>();
				for (ReportVersionVO version : all) {
					if(reportId.equals(version.getMbxh())){
						result.add(version);
					}
				}
				return result;
			}
		}
	}

}
