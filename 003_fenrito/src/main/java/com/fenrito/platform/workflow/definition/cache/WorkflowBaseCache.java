/*
 * Spring component that manages one named entry in the injected ICache, using the fixed name that
 * getKey returns. init calls loadData only when that name is not yet in the cache. reload always
 * deletes the name first and then loads, so reload forces a refresh and init does not.
 */
package com.fenrito.platform.workflow.definition.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.soa.rpc.ICache;
import com.fenrito.platform.workflow.definition.service.IWorkflowCommonService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 描述：流程定义缓存数据
 * 
 */
@Component("WorkflowBaseCache")
public class WorkflowBaseCache extends CacheTemplate<Map<String, Object>> {

	/**
	 * The single cache name shared by init, reload and getKey; changing it changes which entry all
	 * three check, delete and report.
	 */
	private final String cacheName = "CACHE_WORKFLOW_USER_START";

	@SuppressWarnings("unused")
	@Autowired
	private ICache cache;

	@SuppressWarnings("unused")
	@Autowired
	private IWorkflowCommonService commonService;

	public boolean init() {
		if (cache.isNotExists(cacheName)) {
			loadData();
		}
		return true;
	}

	public boolean reload() {
		cache.deleteCache(cacheName);
		loadData();
		return true;
	}

	@SuppressWarnings("unused")
	private void loadData() {
	}

	@Override
	public void saveCache(Map<String, Object> message) {
	}

	@Override
	public void deleteCache(Map<String, Object> message) {

	}

	public String getKey() {
		return this.cacheName;
	}

	public List<Map<String, Object>> getAll() {
		return null;
	}

	@Override
	public Map<String, Object> getCache(String key) {
		return null;

	}
}
