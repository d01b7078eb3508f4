/*
 * Caches each template's script record in the shared map-backed word-report cache under the
 * TEMPLATE_SCRIPT region, keyed by the template number (mbxh). init and reload clear the region
 * and fill it again from the template service's loadAllScript. getCache and getAll read entries
 * back and cast them to TemplateScriptVO.
 */
package com.fenrito.platform.wordreport.templete.cache;

import com.fenrito.platform.wordreport.cache.IWordReportCache;
import com.fenrito.platform.wordreport.cache.impl.WordReportCache4MapImpl;
import com.fenrito.platform.wordreport.cache.templete.AWordReportCacheTemplete;
import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;
import com.fenrito.platform.wordreport.common.utils.CollectionUtils;
import com.fenrito.platform.wordreport.templete.model.TemplateScriptVO;
import com.fenrito.platform.wordreport.templete.service.IReportTempleteService;
import com.fenrito.platform.wordreport.templete.service.impl.ReportTempleteServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @ClassName: TemplateScriptCache 
 * @Description: 模板对应脚本内容缓存
 */
public class TemplateScriptCache extends AWordReportCacheTemplete<TemplateScriptVO> {
	/**
	 *模板相关缓存键 
	 */
	private static final String CACHE_KEY = "TEMPLATE_SCRIPT";
	
	/**
	 * 缓存操作对象
	 */
	private IWordReportCache wordReportCache = WordReportCache4MapImpl.getInstance();
	
	/* (non-Javadoc)
	 * <p>Title: init</p> 
	 * <p>Description: 模板关联脚本缓存初始化</p> 
	 * @return 
	 */
	@Override
	public boolean init() {
		try{
			// The region is cleared before the load so that scripts no longer returned by the
			// service are dropped.
			deleteCache();
			IReportTempleteService reportTempleteService = new ReportTempleteServiceImpl();
			List<TemplateScriptVO> list = reportTempleteService.loadAllScript();
			if(CollectionUtils.isEmpty(list)){//如果数据为空，返回true
				// An empty result counts as success and leaves the region empty.
				return true;
			}
			for (TemplateScriptVO templateScriptVO : list) {
				this.saveCache(templateScriptVO);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// Failure returns false and leaves only the records saved before the exception.
			return false;
		}
	}

	/* (non-Javadoc)
	 * <p>Title: reload</p> 
	 * <p>Description: 模板关联脚本缓存刷新</p> 
	 * @return 
	 */
	@Override
	public boolean reload() {
		return init();
	}

	/* (non-Javadoc)
	 * <p>Title: saveCache</p> 
	 * <p>Description: 保存模板对应脚本对应关系到缓存</p> 
	 * @param data 
	 */
	@Override
	public void saveCache(TemplateScriptVO data) {
		if(null != data){
			Map<String,WordReportBaseVO> dataMap = new HashMap<String,WordReportBaseVO>();
			// Skips null records. The key is the template number, not a script id, so getCache
			// takes an mbxh.
			dataMap.put(data.getMbxh(), data);
			wordReportCache.saveCache(CACHE_KEY, dataMap);
		}
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板缓存</p> 
	 * @param data 
	 */
	@Override
	public void deleteCache(TemplateScriptVO data) {
		// data must be non-null, because its mbxh is read directly.
		wordReportCache.deleteCache(CACHE_KEY, data.getMbxh());
	}

	/* (non-Javadoc)
	 * <p>Title: deleteCache</p> 
	 * <p>Description: 删除指定模板缓存</p> 
	 * @param mbxh 
	 */
	@Override
	public void deleteCache(String mbxh) {
		wordReportCache.deleteCache(CACHE_KEY, mbxh);
		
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
	 * <p>Description: 更新指定模板对应脚本缓存</p> 
	 * @param data 
	 */
	@Override
	public void updateCache(TemplateScriptVO data) {
		// Removes the entry under the record's mbxh and then saves the record again, which
		// replaces that template's cached script.
		this.deleteCache(data);
		this.saveCache(data);		
	}

	/* (non-Javadoc)
	 * <p>Title: getCache</p> 
	 * <p>Description: 获取指定模板对应脚本</p> 
	 * @param mbxh
	 * @return 
	 */
	@Override
	public TemplateScriptVO getCache(String mbxh) {
		return (TemplateScriptVO)wordReportCache.getCache(CACHE_KEY, mbxh);
	}

	/* (non-Javadoc)
	 * <p>Title: getAll</p> 
	 * <p>Description: 获取所有模板对应脚本</p> 
	 * @return 
	 */
	@Override
	public List<TemplateScriptVO> getAll() {
		List<TemplateScriptVO> list = new ArrayList<TemplateScriptVO>();
		List<WordReportBaseVO> mappingList = wordReportCache.getAll(CACHE_KEY);
		// An empty region gives an empty list, never null.
		if(CollectionUtils.isEmpty(mappingList)){//如果数据为空，返回空列表
			return list;
		}
		for (WordReportBaseVO vo : mappingList) {
			// The cast needs every entry in the TEMPLATE_SCRIPT region to be a TemplateScriptVO.
			list.add((TemplateScriptVO) vo);
		}
		return list;
	}

}
