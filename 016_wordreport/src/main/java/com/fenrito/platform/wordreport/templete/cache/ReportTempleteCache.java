package com.fenrito.platform.wordreport.templete.cache;

import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.cache.impl.WordReportCache4MapImpl;
import com.fenrito.platform.wordreport.cache.templete.AWordReportCacheTemplete;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.templete.model.ReportTempleteVO;
import com.fenrito.platform.wordreport.templete.service.IReportTempleteService;
import com.fenrito.platform.wordreport.templete.service.impl.ReportTempleteServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @ClassName: ReportTempleteCache 
 * @Description: 模板缓存类
 */
public class ReportTempleteCache  extends AWordReportCacheTemplete<ReportTempleteVO> {

	/**
	 *模板相关缓存键 
	 */
	private static final String CACHE_KEY = "STENCIL";
	
	/**
	 * 缓存操作对象
	 */
	private IWordReportCache wordReportCache = WordReportCache4MapImpl.getInstance();
	
	/* (non-Javadoc)
	 * <p>Title: init</p> 
	 * <p>Description: 模板缓存初始化</p> 
	 * @return 
	 */
	@Override
	public boolean init() {
		try{
			// Clears the whole region first so templates no longer returned by the query do not
			// survive a reload. If a later step throws, the cache stays partly filled and false is
			// returned.
			deleteCache();
			IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
			List<ReportTempleteVO> list = reportTempleteService.queryALL4Cache();
			// An empty query result counts as success and leaves the region empty.
			if(CollectionUtils.isEmpty(list)){//如果数据为空，返回true
				return true;
			}
			for (ReportTempleteVO reportTempleteVO : list) {
				this.saveCache(reportTempleteVO);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/* (non-Javadoc)
	 * <p>Title: reload</p> 
	 * <p>Description: 缓存刷新</p> 
	 * @return 
	 */
	@Override
	public boolean reload() {
		// Reload is a full rebuild, identical to init.
		return init();
	}

	/* (non-Javadoc)
	 * <p>Title: saveCache</p> 
	 * <p>Description: 保存模板到缓存</p> 
	 * @param data 
	 */
	@Override
	public void saveCache(ReportTempleteVO data) {
		if(null != data){
			// Entries are keyed by getId(), so getCache and deleteCache(String) must be given that
			// id. A null data is ignored.
			Map<String,WordReportBaseVO> dataMap = new HashMap<String,WordReportBaseVO>();
			dataMap.put(data.getId(), data);
			wordReportCache.saveCache(CACHE_KEY, dataMap);
		}
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板缓存</p> 
	 * @param xh 
	 */
	@Override
	public void deleteCache(String xh) {
		wordReportCache.deleteCache(CACHE_KEY, xh);
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板缓存</p> 
	 * @param data 
	 */
	@Override
	public void deleteCache(ReportTempleteVO data) {
		// Unlike saveCache, data must be non-null here.
		wordReportCache.deleteCache(CACHE_KEY, data.getId());
	}
	
	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除所有模板缓存</p> 
	 */
	@Override
	public void deleteCache() {
		wordReportCache.deleteCache(CACHE_KEY);
	}

	/* (non-Javadoc)
	 * <p>Title: updateCache</p> 
	 * <p>Description: 更新指定模板缓存</p> 
	 * @param data 
	 */
	@Override
	public void updateCache(ReportTempleteVO data) {
		// The delete uses the id of the new data, so only the entry with that same id is replaced;
		// data must be non-null.
		this.deleteCache(data);
		this.saveCache(data);		
	}

	/* (non-Javadoc)
	 * <p>Title: getCache</p> 
	 * <p>Description: 获取指定模板缓存</p> 
	 * @param xh
	 * @return 
	 */
	@Override
	public ReportTempleteVO getCache(String xh) {
		// The cast assumes this region holds only ReportTempleteVO entries; anything else throws
		// ClassCastException.
		return (ReportTempleteVO)wordReportCache.getCache(CACHE_KEY, xh);
	}

	/* (non-Javadoc)
	 * <p>Title: getAll</p> 
	 * <p>Description: 获取所有模板缓存</p> 
	 * @return 
	 */
	@Override
	public List<ReportTempleteVO> getAll() {
		List<ReportTempleteVO> list = new ArrayList<ReportTempleteVO>();
		// Never returns null; an empty region yields an empty list.
		List<WordReportBaseVO> baseList = wordReportCache.getAll(CACHE_KEY);
		if(CollectionUtils.isEmpty(baseList)){//如果数据为空，返回空列表
			return list;
		}
		for (WordReportBaseVO vo : baseList) {
			list.add((ReportTempleteVO) vo);
		}
		return list;
	}
}
