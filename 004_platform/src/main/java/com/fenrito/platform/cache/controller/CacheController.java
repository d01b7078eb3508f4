/*
 * Serves the cache admin screen. The reload endpoint maps a short key to a cache bean in the
 * Spring container, calls its reload and answers with the inherited success map. The list endpoint
 * asks the configuration service for page 1 with size Integer.MAX_VALUE, so every config row
 * matching the cache PZKEY prefix comes back in one page. A third endpoint returns the list page
 * view.
 */
package com.fenrito.platform.cache.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.cache.exception.CacheException;
import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.config.service.IConfigService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 缓存信息控制类
 */
@Controller
@RequestMapping(value = "/platform/cache/cachecontroller")
public class CacheController extends BaseController {
	/** 系统配置信息业务接口对象 **/
	@Autowired
	private IConfigService configService;

	/**
	 * 根据缓存的key值重新加载缓存数据
	 * 
	 * @param key 缓存的key值
	 * 
	 * @throws CacheException 缓存异常
	 */
	@RequestMapping(value = "/reload/{key}")
	@ResponseBody
	public Map<String, Object> reload(@PathVariable String key) throws CacheException {
		// Stays null for the workflow key, so that key gets the success reply without any reload.
		CacheTemplate cache = null;
		
		//当key为user时，从spring容器获取UserCache
		if("user".equals(key)){
			// Known keys map to fixed bean names. For example, industryType maps to HylxCache. Any
			// other key is used as the bean name itself.
			cache = (CacheTemplate) Toolkit.getSpringBean("UserCache");
		} else if("dept".equals(key)){
			//当key为dept时，从spring容器获取DeptCache
			cache = (CacheTemplate) Toolkit.getSpringBean("DeptCache");
		} else if("userMenuCache".equals(key)){
			//当key为userMenuCache时，从spring容器获取UserMenuCache
			cache = (CacheTemplate) Toolkit.getSpringBean("UserMenuCache");
		} else if("workflow".equals(key)) {
			//当key为workflow时，不处理
		} else if("industryType".equals(key)){
			cache = (CacheTemplate) Toolkit.getSpringBean("HylxCache");	
		} else if("commonCode".equals(key)){
			cache = (CacheTemplate) Toolkit.getSpringBean("CommonCodeCache");	
		} else if("systemConfig".equals(key)){
			cache = (CacheTemplate) Toolkit.getSpringBean("SystemConfigCache");	
		} else if("administrativeRegion".equals(key)){
			cache = (CacheTemplate) Toolkit.getSpringBean("AdministrativeRegionCache");	
		} else {
			// The lookup result is cast to CacheTemplate, so a bean of another type raises
			// ClassCastException here.
			cache = (CacheTemplate) Toolkit.getSpringBean(key);	
		}
		//加载缓存数据
		if(null != cache) cache.reload();
		 
		//返回成功提示信息
		return this.getSuccessMap();
	}
	
	/**
	 * 获取当前缓存列表list
	 * 
	 * @return list 缓存列表集合
	 */
	
	@RequestMapping(value = "/list")
	@ResponseBody
	public PageInfo<Map<String, Object>> list(@RequestBody Map<String, Object> userMap) throws CacheException {
		//创建查询条件map集合
		Map<String, Object> condition = new HashMap<>();
		//设置缓存的查询条件
		condition.put("PZKEY", "bd.sys.platform.config.systemConfig.cache.");
		//调用系统配置信息接口，根据查询条件获取缓存list列表
		return configService.getConfigList(condition, 1, Integer.MAX_VALUE);
	}
	
	/**
	 * 打开缓存界面listpage
	 * 
	 * @return 缓存列表页面视图
	 */
	@RequestMapping(value = "/listpage")
	public String mainpage() throws CacheException {
		// Returns a view name rather than a JSON body, since this method has no ResponseBody.
		return "/platform/cache/cachelistpage";
	}
	
}
