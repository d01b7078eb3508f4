/*
 * Implements the portal service on top of PortalDAO, passing the caller's parameter maps straight
 * to the DAO after stamping them with generated ids (XH) and the current time (CURRENTSJ), so
 * callers see those values in their own maps afterwards. Every public method logs any exception
 * together with its arguments and rethrows it as a PortalException. Saving portal-module relations
 * compares the stored relations with the requested ones by STMKXH, deleting only the dropped
 * modules and inserting only the new ones. Loading a user's portals first asks IUserService for
 * the user's roles, then queries portals by those roles and each portal's modules.
 */
package com.fenrito.platform.system.portal.portalmanagement.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.system.portal.portalmanagement.dao.PortalDAO;
import com.fenrito.platform.system.portal.portalmanagement.exception.PortalException;
import com.fenrito.platform.system.portal.portalmanagement.service.IPortalService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <b>文件名称：</b> PortalServiceImpl.java <br>
 * <b>概要说明：</b><br> 门户服务实现
 * <br>
 *
 */
@Service
public class PortalServiceImpl extends BaseService implements IPortalService {
	@Autowired
	private PortalDAO portalDAO;
	/**
	 * Used only by findUserPortal, to turn the current user id into role numbers.
	 */
	@Autowired
	private IUserService userService;

	/**
	 * 查询门户
	 * 
	 * @param param
	 * @param pageNum
	 * @param pageSize
	 * @return PageInfo, 返回分页信息，每行数据是map
	 * @throws PortalException
	 */
	@Override
	public PageInfo<Map<String, Object>> findPortal(Map<String, Object> param, int pageNum, int pageSize) throws PortalException {
		try {
			// Paging is set up immediately before the DAO query whose rows PlatformPageInfo wraps;
			// the raw cast adapts the result to PageInfo of maps.
			DataHelper.startPage(pageNum, pageSize);
			return (PageInfo) new PlatformPageInfo(portalDAO.findPortal(param));
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class,
					"查询门户异常, 方法参数 param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
			throw new PortalException("查询门户异常, 方法参数 param : " + param + ", pageNum : " + pageNum + ", pageSize : " + pageSize, e);
		}
	}

	/**
	 * 添加门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int addPortal(Map<String, Object> param) throws PortalException {
		try {
			// A fresh XH is written into the caller's map, replacing any XH the caller supplied.
			setId(param);
			setCurrentTime(param);
			return portalDAO.addPortal(param);
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "添加门户异常, 方法参数 param : " + param, e);
			throw new PortalException("添加门户异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 更新门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int updatePortal(Map<String, Object> param) throws PortalException {
		try {
			// No id is generated here, so the map must already identify the portal to update.
			setCurrentTime(param);
			return portalDAO.updatePortal(param);
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "更新门户异常, 方法参数 param : " + param, e);
			throw new PortalException("更新门户异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 删除门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int deletePortal(Map<String, Object> param) throws PortalException {
		try {
			return portalDAO.deletePortal(param);
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "删除门户异常, 方法参数 param : " + param, e);
			throw new PortalException("删除门户异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 查询门户与模块的关系
	 * 
	 * @param param
	 * @return List
	 * @throws PortalException
	 */
	@Override
	public List<Map<String, Object>> findPortalAndModuleRel(Map<String, Object> param) throws PortalException {
		try {
			return portalDAO.findPortalAndModuleRel(param);
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "查询门户与模块的关系异常, 方法参数 param : " + param, e);
			throw new PortalException("查询门户与模块的关系异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 保存门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int savePortalAndModuleRel(Map<String, Object> param) throws PortalException {
		try {
			setCurrentTime(param);
			// 从数据库中查出已经与门户关联的模块
			List<Map<String, Object>> oldModules = this.findPortalAndModuleRel(param);
			List<Map<String, Object>> modules = (List<Map<String, Object>>) param.get("modules");
			// With nothing stored, every requested module is inserted; if modules is also empty,
			// the batch add inserts nothing and returns 0.
			if (CollectionUtils.isEmpty(oldModules)) { // 与门户没有关联模块, 则直接保存
				this.addPortalAndModuleRelBatch(param);
			} else {
				if (CollectionUtils.isEmpty(modules)) { // 若前台传来的模块为空, 则删除与门户的关联
					delPortalAndModuleRelBatch(oldModules, MapUtils.getString(param, "MHXH"));
				} else { // 先删除oldModules - modules的记录, 再添加modules - oldModules的记录
					// 复制oldModules列表(浅拷贝)
					List<Map<String, Object>> copyOldModules = new ArrayList<Map<String, Object>>();
					// The copy keeps the full stored list, because the next call trims oldModules
					// in place.
					copyOldModules.addAll(oldModules);

					// Leaves in oldModules only the stored modules absent from the request. For
					// example, stored A,B and requested B,C leaves A, which is then deleted.
					this.getTargetModules(oldModules, modules);
					if (CollectionUtils.isNotEmpty(oldModules)) { // 若oldModules非空则删除这批模块
						delPortalAndModuleRelBatch(oldModules, MapUtils.getString(param, "MHXH"));
					}

					// Trims the requested list against the untrimmed copy. In the A,B to B,C
					// example this leaves only C. This is the same list object held under
					// "modules" in param, so the following batch add inserts just C.
					this.getTargetModules(modules, copyOldModules);

					this.addPortalAndModuleRelBatch(param);
				}
			}
			// Returns 1 on any successful path, whatever the number of rows touched.
			return 1;
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "保存门户与模块的关系异常, 方法参数 param : " + param, e);
			throw new PortalException("保存门户与模块的关系异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 更新门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int updatePortalAndModuleRel(Map<String, Object> param) throws PortalException {
		try {
			// Each display or hidden module map goes to the DAO on its own, so each must carry its
			// own key and column values.
			List<Map<String, Object>> displayModules = (List<Map<String, Object>>) param.get("displayModules");
			if (!CollectionUtils.isEmpty(displayModules)) {
				for (Map<String, Object> module : displayModules) {
					portalDAO.updatePortalAndModuleRel(module);
				}
			}
			List<Map<String, Object>> hiddenModules = (List<Map<String, Object>>) param.get("hiddenModules");
			if (!CollectionUtils.isEmpty(hiddenModules)) {
				for (Map<String, Object> module : hiddenModules) {
					portalDAO.updatePortalAndModuleRel(module);
				}
			}
			return 1;
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "更新门户与模块的关系异常, 方法参数 param : " + param, e);
			throw new PortalException("更新门户与模块的关系异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 查询用户门户
	 * 
	 * @param param
	 * @return Map
	 * @throws PortalException
	 */
	@Override
	public Map<String, Object> findUserPortal(Map<String, Object> param) throws PortalException {
		try {
			// CURRENTYHID must be present; if it is missing, the call fails and the failure
			// surfaces as a PortalException.
			String userId = param.get("CURRENTYHID").toString();
			
			//查出当前用户的所有角色, 然后查出对应的门户信息
			List<Map<String, Object>> roleList = userService.findUserRole(userId);
			Map<String, Object> map = new HashMap<String, Object>();
			// A user with no roles yields an empty map with no "roles" key, and the DAO query runs
			// with that empty map.
			if (CollectionUtils.isNotEmpty(roleList)) {
				List<String> roles = new ArrayList<String>();
				for (Map<String, Object> role : roleList) {
					roles.add(MapUtils.getString(role, "JSBH"));
				}
				map.put("roles", roles);
			}
			List<Map<String, Object>> portals = portalDAO.findUserPortal(map);
			
			//将查出的门户信息与模块关联查询封装在Map中并返回
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			if (CollectionUtils.isNotEmpty(portals)) {
				for (Map<String, Object> portal : portals) {
					Map<String, Object> par = new HashMap<String, Object>();
					par.put("CURRENTYHID", userId);
					par.put("MHXH", portal.get("XH"));
					// The key joins XH and MHMC, e.g. XH "p1" and MHMC "Home" give "p1_Home". The
					// value is that portal's modules for this user.
					result.put(portal.get("XH") + "_" +  portal.get("MHMC") , portalDAO.findUserPortalModule(par));
				}
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "查询用户门户异常, 方法参数 param : " + param, e);
			throw new PortalException("查询用户门户异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 保存用户门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int saveUserPortal(Map<String, Object> param) throws PortalException {
		try {
			setCurrentTime(param);
			//先删除用户门户与模块的关系，然后重新添加
			portalDAO.delPortalAndModuleRel(param);
			
			List<Map<String, Object>> displayModules = (List<Map<String, Object>>) param.get("displayModules");
			if (!CollectionUtils.isEmpty(displayModules)) {
				for (Map<String, Object> module : displayModules) {
					this.setId(module);
				}
				param.put("modules", displayModules);
				// The DAO is called directly, not through addPortalAndModuleRelBatch, because that
				// method forces SFXSMK to 0 and overwrites STMKHZB and STMKZZB.
				param.put("SFXSMK", 1);
				portalDAO.addPortalAndModuleRelBatch(param);
			}
			List<Map<String, Object>> hiddenModules = (List<Map<String, Object>>) param.get("hiddenModules");
			if (!CollectionUtils.isEmpty(hiddenModules)) {
				for (Map<String, Object> module : hiddenModules) {
					this.setId(module);
				}
				// The same param map is reused, so "modules" and SFXSMK are overwritten before the
				// second insert and keep the hidden-module values after return.
				param.put("modules", hiddenModules);
				param.put("SFXSMK", 0);
				portalDAO.addPortalAndModuleRelBatch(param);
			}
			return 1;
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "保存用户门户异常, 方法参数 param : " + param, e);
			throw new PortalException("保存用户门户异常, 方法参数 param : " + param, e);
		}
	}

	/**
	 * 批量添加门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	@Override
	public int addPortalAndModuleRelBatch(Map<String, Object> param) throws PortalException {
		try {
			int count = 0;
			List<Map<String, Object>> modules = (List<Map<String, Object>>) param.get("modules");
			if (CollectionUtils.isNotEmpty(modules)) {
				for (Map<String, Object> module : modules) {
					// Every relation row gets a new XH. STMKHZB and STMKZZB start at 1, and SFXSMK
					// at 0, for all inserted modules.
					setId(module);
					module.put("STMKHZB", 1);
					module.put("STMKZZB", 1);
				}
				param.put("modules", modules);
				param.put("SFXSMK", 0);
				count = portalDAO.addPortalAndModuleRelBatch(param);
			}
			// Either the DAO's insert count, or 0 when no modules were given.
			return count;
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "批量添加门户与模块的关系异常, 方法参数 param : " + param, e);
			throw new PortalException("批量添加门户与模块的关系异常, 方法参数 param : " + param, e);
		}
	}

	private void setCurrentTime(Map<String, Object> param) {
		// One Date per call, so each method stamps a single time on all rows it writes.
		param.put("CURRENTSJ", new Date());
	}

	private void setId(Map<String, Object> param) {
		// The id comes from Toolkit.getID() and always overwrites the existing XH key.
		param.put("XH", Toolkit.getID());
	}

	private int delPortalAndModuleRelBatch(List<Map<String, Object>> modules, String portalId) throws PortalException {
		try {
			// A separate map is built so the caller's param keeps its own "modules" list.
			Map<String, Object> delParam = new HashMap<String, Object>();
			delParam.put("modules", modules);
			delParam.put("MHXH", portalId);
			return portalDAO.delPortalAndModuleRel(delParam);
		} catch (Exception e) {
			LoggerUtil.error(PortalServiceImpl.class, "批量删除门户与模块的关系异常, 方法参数 modules : " + modules + ", portalId : " + portalId, e);
			throw new PortalException("批量删除门户与模块的关系异常, 方法参数 modules : " + modules + ", portalId : " + portalId, e);
		}
	}

	/**
	 * Removes from firstModules, in place, each entry whose STMKXH equals that of some entry in
	 * secondModules; secondModules is left as is. Every entry in firstModules needs a String
	 * STMKXH. The ListIterator's remove keeps iteration valid, and the break stops checking once a
	 * match is found.
	 */
	private void getTargetModules(List<Map<String, Object>> firstModules, List<Map<String, Object>> secondModules) {
		ListIterator<Map<String, Object>> firstIterator = firstModules.listIterator();
		while (firstIterator.hasNext()) {
			String firstValue = (String) firstIterator.next().get("STMKXH");
			for (Map<String, Object> module : secondModules) {
				if (firstValue.equals(module.get("STMKXH"))) {
					// 从第一个集合中删除同样存在于第二个集合中的模块
					firstIterator.remove();
					break;
				}
			}
		}
	}
}
