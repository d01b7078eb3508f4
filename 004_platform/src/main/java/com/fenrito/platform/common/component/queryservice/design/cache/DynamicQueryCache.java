/*
 * Keeps dynamic query configurations in a named shared cache keyed by each configuration's xh.
 * init loads them only when the cache does not exist yet, while reload always drops and rebuilds
 * it. Both load on a background thread and return before the data is saved. Single entries are
 * written, removed and read by xh, and getAll returns what the cache holds.
 */
package com.fenrito.platform.common.component.queryservice.design.cache;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动态查询服务配置缓存实现类
 *
 */
@Component("DynamicQueryCache")
public class DynamicQueryCache extends CacheTemplate<ConfigVO> {

	private static final String CACHE_NAME = "CACHE_CODE_DYNA_QUERY";

	@Autowired
	private ICache cache;
	@Autowired
	private IDynamicQueryService dynaQueryService;

	public boolean init() {
		if (cache.isNotExists(CACHE_NAME)) {
			this.loadData();
		}
		return true;
	}

	@Override
	public boolean reload() {
		cache.deleteCache(CACHE_NAME);
		this.loadData();
		return true;
	}

	private void loadData() {
		try {
			// The load runs on its own thread, so callers continue at once and a lookup made right
			// after init or reload may miss entries not yet saved.
			new Thread(new Runnable() {

				@Override
				public void run() {
					//获得所有动态查询的配置项 	
					List<ConfigVO> lstQueryConfig = dynaQueryService.getAllQueryConfig();
					
					Map<String,ConfigVO> data = new HashMap<String,ConfigVO>();
					for (ConfigVO configVO : lstQueryConfig) {
						try {
							String listConfigJson = configVO.getListConfigJson();
							// Configurations with an empty list JSON are left out of the cache;
							// for the rest, the parsed ListConfigVO is attached before the
							// configuration is stored under its xh.
							if(StringUtils.isNotEmpty(listConfigJson)){
								JSONObject objJSONObject = JSONUtil.parseObj(listConfigJson);
								ListConfigVO listConfig = JSONUtil.toBean(objJSONObject, ListConfigVO.class, false);
								configVO.setListConfig(listConfig);
								data.put(configVO.getXh(), configVO);
							}
							
						} catch (Exception e) {
							// A configuration whose JSON fails to parse is logged by xh and
							// skipped, so one bad entry does not stop the others from loading.
							SysLog.error(getClass(), "动态查询异常：获取动态查询配置信息失败，序号为：{}", configVO.getXh());
						}
					}

					// All loaded entries are saved in one call as a map from xh to configuration.
					cache.saveCache(CACHE_NAME, data);
				}
			}).start();

		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "缓存用户列表失败。", e);
		}
	}

	public String getKey() {
		return CACHE_NAME;
	}
	
	
	/**
	 * 缓存config配置
	 */
	@Override
	public void saveCache(ConfigVO configVO) {
		Map<String,ConfigVO> data = new HashMap<String,ConfigVO>();
		data.put(configVO.getXh(), configVO);
		cache.saveCache(CACHE_NAME, data);
	}

	/**
	 * 删除config配置缓存
	 */
	@Override
	public void deleteCache(ConfigVO configVO) {
		cache.deleteCache(CACHE_NAME, configVO.getXh());
	}

	/**
	 * 获取config配置缓存
	 * 
	 * @param xh
	 * @return
	 */
	@Override
	public ConfigVO getCache(String xh) {
		return (ConfigVO) cache.getCache(CACHE_NAME, xh);
	}

	/**
	 * 获取所有config配置缓存
	 * @return
	 */
	public List<ConfigVO> getAll() {
		return cache.getAll(CACHE_NAME);
	}

}
