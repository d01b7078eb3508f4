/*
 * Keeps two caches used while loading permissions: a shared map of PermissionsMenu keyed by menu
 * id, filled from the menu table for the configured system, and a per-thread map that records
 * which group, role and menu ids have already been handled in the current pass. initTempCache must
 * run on a thread before any cache or isLoad call, because it creates and clears that thread's map
 * and fills the shared map when it is empty. Loaders such as PermissionsRole.loadMenus call
 * isLoadMenus to skip ids already taken, then record each new id with cacheMenus(String).
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 权限配置加载缓存配置类
 * @description 权限配置加载缓存配置类
 */
public class PermissinosGolbalCache {

	//线程处理缓存资源
	protected static ThreadLocal<Map<String,List<String>>> RESOUCE_CACHE = new ThreadLocal<Map<String,List<String>>>();
	//全局缓存区
	protected static Map<String,PermissionsMenu> GLOBAL_CACHE = Collections.synchronizedMap(new HashMap<String,PermissionsMenu>());
	
	protected static final String GROUPS = "GROUP";
	
	protected static final String ROLES = "ROLES";
	
	protected static final String MENUS = "MENUS";
	
	/**
	 * 初始化权限的全局缓存
	 */
	public static synchronized void initGlobalCache(){
		// Clearing first makes a reload replace the whole map, so menus no longer in the table
		// drop out instead of lingering.
		GLOBAL_CACHE.clear();
		//获取权限菜单表信息
		JdbcDAO dao = new JdbcDAO();
		// The subquery takes the largest XH among system rows whose XTBH matches the bound value,
		// so only one system's menus are loaded; every row gets the constant LEVEL 1, and the
		// column aliases match the PermissionsMenu property names used by the conversion below.
		final String sql = " SELECT CD.CDXH,CD.XH AS MENUID,CD.CDMC AS MENUNAME,CD.PXH AS SERIALNO,CD.SFYX AS VALID," +
				" CD.FCDXH AS PARENTID,CD.LJDZ AS URL,CD.SSXT AS SYSTEMID,1 as \"LEVEL\",CD.LJXT, CD.BZ AS REMARK," +
				"CD.TPWZ,CD.ZCDJZFS AS CHILDLOADWAY,CD.ZCDJZCS AS CHILDLOADPARAM FROM T_ADMIN_RMS_CD CD " +
				" WHERE CD.SSXT = (SELECT MAX(XH) FROM T_ADMIN_RMS_XT WHERE XTBH = ?)";
		QueryHelper helper = new QueryHelper(sql);
		// When system.id is not configured, the empty string is bound.
		helper.addParameter(Types.VARCHAR, Configuration.getProperty("system.id",""));
		List<DynaBean>  beans = dao.getListValue(TransactionManager.getInstance().getConnection(), helper);
		List<PermissionsMenu> list = BeanUtils.convertDybeanToList(beans, PermissionsMenu.class);
		// A null or empty result leaves the map empty, so the next initTempCache finds size 0 and
		// queries again.
		if(list != null && list.size() > 0){
			for (PermissionsMenu menu : list) {
				// If two rows share a menu id, the later one overwrites the earlier.
				GLOBAL_CACHE.put(menu.getMenuId(), menu);
			}
		}
	}
	
	/**
	 * 初始化本地加载缓存标识
	 */
	public static void initTempCache(){
		Map<String,List<String>> cache = RESOUCE_CACHE.get();
		if(cache == null){
			cache = new HashMap<String, List<String>>();
			RESOUCE_CACHE.set(cache);
		}
		// The map is reused, but it is emptied on every call, so each pass on a thread starts with
		// no ids marked as loaded.
		cache.clear();
		// This locks the same monitor that initGlobalCache synchronizes on, so only one thread
		// fills the shared map while it is empty.
		synchronized(PermissinosGolbalCache.class){
			if(GLOBAL_CACHE.size() == 0){
				initGlobalCache();
			}
		}
	}
	
	/**
	 * 缓存加载的组织机构编号
	 */
	public static void cacheGroup(String id){
		cache(GROUPS,id);
	}
	
	/**
	 * 缓存加载的角色编号
	 */
	public static void cacheRole(String id){
		cache(ROLES,id);
	}
	
	/**
	 * 缓存加载的菜单编号
	 */
	public static void cacheMenus(String id){
		cache(MENUS,id);
	}
	
	/**
	 * 获取组织机构是否加载
	 */
	public static boolean isLoadGroup(String id){
		return isLoad(GROUPS,id);
	}
	
	/**
	 * 获取角色是否加载
	 */
	public static boolean isLoadRole(String id){
		return isLoad(ROLES,id);
	}
	
	/**
	 * 获取菜单是否加载
	 */
	public static boolean isLoadMenus(String id){
		return isLoad(MENUS,id);
	}	
	
	
	/**
	 * 获取缓存的菜单信息
	 * @param menusId 菜单ID
	 * @return 返回该菜单信息
	 */
	public static PermissionsMenu getCacheMenus(String menusId){
		return GLOBAL_CACHE.get(menusId);
	}
	
	/**
	 * 缓存菜单
	 * @param menu 缓存菜单
	 */
	public static void cacheMenus(PermissionsMenu menu){
		// Unlike cacheMenus(String), this overload writes to the shared map rather than the
		// per-thread record; a null menu is ignored.
		if(menu != null){
			GLOBAL_CACHE.put(menu.getMenuId(), menu);
		}
	}
	
	//在当前线程的缓存中按类型记录已加载的编号
	protected static void cache(String type,String id){
		// The thread's map comes from initTempCache; on a thread where that never ran, get()
		// returns null and the next line throws.
		Map<String, List<String>> cache = RESOUCE_CACHE.get();
		List<String> groupIds = cache.get(type);
		if(groupIds == null){
			groupIds = new ArrayList<String>();
			cache.put(type, groupIds);
		}
		// The list keeps duplicates, so caching the same id twice stores it twice; isLoad still
		// just answers true.
		groupIds.add(id);
	}
	
	//判断当前线程中该类型的编号是否已加载
	protected static boolean isLoad(String type,String id){
		Map<String, List<String>> cache = RESOUCE_CACHE.get();
		List<String> groupIds = cache.get(type);
		if(groupIds == null){
			return false;
		}
		// A linear equals search over every id recorded for this type.
		return groupIds.contains(id);
	}
}
