/*
 * Keeps the full menu list in one cache entry named CACHE_MENU, with one field per menu keyed by
 * its XH value and holding the row as a JSON string. init fills the entry only when it is missing
 * and then registers this object with the menu notice service. reload rebuilds the entry, and both
 * paths read rows through readMenus. saveCache and deleteCache change single fields, while
 * getCache and getAll parse the stored JSON back into maps.
 */
package com.fenrito.platform.rms.menu.menuCache;

import cn.hutool.core.collection.CollectionUtil;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.notice.service.INoticeService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.rms.menu.service.IMenuService;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 菜单缓存组件
 */
@Component("MenuCache")
public class MenuCache extends CacheTemplate<Map<String,Object>> {
	
	/**
	 * 缓存名称，不能重复
	 */
	private final static String CACHE_NAME="CACHE_MENU";
	
	@Autowired
	private ICache cache;
	
	@Autowired
	private IMenuService menuService;

	@Resource(name="MenuNoticeServiceImpl")
	private INoticeService<Map<String, Object>> noticeService;
	
	/**
	 * 初始化方法
	 */
	public boolean init() {
		// Loading is skipped when the entry already exists, so a restart reuses the cached menus.
		// loadData logs its own failures, so init still returns true.
		if(cache.isNotExists(CACHE_NAME))
			loadData();
		
		// Registration happens whether or not data was loaded.
		noticeService.addListener(this);
		return true;
	}
	
	/**
	 * 重新加载数据
	 */
	@Override
	public boolean reload() {
		// Old entries are dropped only after the menus are read, so a failed read keeps them; if
		// no menus are found the cache stays empty.
		Map<String, String> memuCahe;
		try{
			memuCahe = readMenus();
		}catch(Exception ex){
			LoggerUtil.error(this.getClass(),"缓存菜单列表失败。",ex);
			return false;
		}
		cache.deleteCache(CACHE_NAME);
		if(CollectionUtil.isNotEmpty(memuCahe))
			cache.saveCache(CACHE_NAME,memuCahe);
		return true;
	}
	
	/**
	 * 加载菜单数据
	 */
	private void loadData(){
		try{
			Map<String, String> memuCahe = readMenus();
			if(CollectionUtil.isNotEmpty(memuCahe))
				cache.saveCache(CACHE_NAME,memuCahe);
		}catch(Exception ex){
			LoggerUtil.error(this.getClass(),"缓存菜单列表失败。",ex);
		}
	}

	/**
	 * 读取菜单数据
	 */
	private Map<String, String> readMenus() throws Exception{
		Map<String,Object> param = new HashMap<String, Object>();
		List<Map<String, Object>> menuList = menuService.findMenu(param);
		Map<String, String> memuCahe = new HashMap<String, String>();
		// Rows that share an XH value overwrite each other, so the last one read wins.
		for(Map<String, Object> menu:menuList)
			memuCahe.put(MapUtils.getString(menu,"XH"), JsonHelper.parseObject(menu));
		return memuCahe;
	}

	/**
	 * 获取唯一标识key值
	 * 
	 * @return 缓存key
	 */
	public String getKey() {
		return CACHE_NAME;
	}
	
	/**
	 * 保存缓存
	 */
	@Override
	public void saveCache(Map<String, Object> message) {
		// Stored values must be JSON strings, because getCache casts each value to String and
		// getAll parses them as JSON.
		cache.saveCache(CACHE_NAME,(Map)message);	
	}

	/**
	 * 删除缓存
	 */
	@Override
	public void deleteCache(Map<String, Object> message) {
		// Removes only the field named by the message's XH and leaves the other menus cached.
		cache.deleteCache(CACHE_NAME,MapUtils.getString(message, "XH"));
	}
	
	/**
	 * 根据菜单id获取菜单对象
	 * 
	 * @param menuId 菜单id
	 */
	@Override
	public Map<String, Object> getCache(String menuId){
		String data = (String)cache.getCache(CACHE_NAME,menuId);
		return JsonHelper.jsonString2Map(data);
	}
	
	/**
	 * 获取菜单缓存列表
	 */
	public List<Map<String, Object>> getAll(){
		List<String>  menuList  = cache.getAll(CACHE_NAME);
		List<Map<String, Object>> menus = new ArrayList<Map<String,Object>>();
		for(String menu:menuList){
			// A field that fails to parse is logged and skipped, so the result can hold fewer
			// menus than the cache.
			try{
				menus.add(JsonHelper.jsonString2Map(menu));
			}catch(Exception e){
				LoggerUtil.error(this.getClass(),"缓存菜单解析失败。",e);
			}
		}
		return menus;
	}
}
