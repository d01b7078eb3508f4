/*
 * Serves menu queries and edits over MenuDAO, and logs each failure before rethrowing it as
 * MenuException. addMenu, updateMenu and deleteMenu also record a data trace keyed by CDXH. The
 * single and batch add, update and delete methods build an operation log in a finally block, so a
 * log is written whether the call succeeds or fails. getTreeData feeds a tree component with a
 * fixed system root followed by the DAO's menu rows. Menu–button relations are replaced by
 * deleting the existing ones and inserting the submitted list.
 */
package com.fenrito.platform.rms.menu.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.bizlog.BizLog;
import com.fenrito.component.log.bizlog.model.BizOperationLogVO;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.menu.dao.MenuDAO;
import com.fenrito.platform.rms.menu.exception.MenuException;
import com.fenrito.platform.rms.menu.service.IMenuService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 菜单管理服务实现类
 */
@Service
public class MenuServiceImpl extends BaseService implements IMenuService, ITree<Map<String, Object>> {

	/**
	 * 模块标识
	 */
	private static final String MODULE_NAME = "powerdata.platform.menu";
	/**
	 * 菜单DAO
	 */
	@Autowired
	private MenuDAO menuDAO;

	@Override
	public List<Map<String, Object>> findMenu(Map<String, Object> menuMap) throws MenuException {
		try {
			// SQLUtils.fillLike is applied to the caller's own map for the CDMC key, so any change
			// it makes stays in that map after the call.
			SQLUtils.fillLike(menuMap, "CDMC");
			return this.menuDAO.findMenu(menuMap);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询菜单异常", ex);
			throw new MenuException("查询菜单异常", ex);
		}
	}

	@Override
	public Map<String, Object> getMenuByXH(String xh) throws MenuException {
		try {
			return this.menuDAO.getMenuByXH(xh);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "根据序号获取菜单信息异常", ex);
			throw new MenuException("根据序号获取菜单信息异常", ex);
		}
	}

	@Override
	public int addMenu(Map<String, Object> menuMap) throws MenuException {
		// The finally block reads this flag. It stays "1" when the insert and trace succeed, and
		// the catch sets it to "0", so the log records the outcome either way.
		String operateFlag = "1";
		try {
			// One Date is reused so that a new menu's creation and modification times are
			// identical.
			Date curDate = new Date();
			menuMap.put("CJSJ", curDate);
			menuMap.put("XGSJ", curDate);
			int count = this.menuDAO.addMenu(menuMap);
			BizLog.dataTrace(MODULE_NAME, MapUtils.getString(menuMap,"CDXH"), menuMap);
			return count;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "添加菜单信息异常", ex);
			throw new MenuException("添加菜单信息异常", ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("new");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(MapUtils.getString(menuMap,"CDXH"));
			bizOperateLog.setCznr("添加菜单");
			// The whole input map is logged, including the CJSJ and XGSJ values added above.
			bizOperateLog.setKzsj(menuMap);
			BizLog.operate(bizOperateLog);
		}
	}

	@Override
	public int updateMenu(Map<String, Object> menuMap) throws MenuException {
		String operateFlag = "1";
		try {
			menuMap.put("XGSJ", new Date());
			// The current user id is looked up inside the try, so a failure here is logged as a
			// failed update.
			menuMap.put("XGR", this.getCurrUser().getYhid());
			int count = this.menuDAO.updateMenu(menuMap);
			BizLog.dataTrace(MODULE_NAME, MapUtils.getString(menuMap,"CDXH"), menuMap);
			return count;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "更新菜单信息异常", ex);
			throw new MenuException("更新菜单信息异常", ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("update");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(MapUtils.getString(menuMap,"CDXH"));
			bizOperateLog.setCznr("更新菜单");
			bizOperateLog.setKzsj(menuMap);
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * 批量更新菜单信息
	 * 
	 * @param menuMap
	 *            菜单信息参数
	 * @throws MenuException
	 */
	@Override
	public int updateMenuBatch(Map<String, Object> menuMap) throws MenuException {
		// Unlike updateMenu, this method writes no data trace and sets no CDXH on the log.
		String operateFlag = "1";
		try {
			menuMap.put("XGSJ", new Date());
			menuMap.put("XGR", this.getCurrUser().getYhid());
			return this.menuDAO.updateMenuBatch(menuMap);
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "批量更新菜单信息 异常", ex);
			throw new MenuException("批量更新菜单信息 异常", ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("update");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setCznr("批量更新菜单");
			bizOperateLog.setKzsj(menuMap);
			BizLog.operate(bizOperateLog);
		}
	}

	/**
	 * 更新菜单信息，若存在updateXHs则再做批量更新
	 */
	@Override
	public int updateMenuCascade(Map<String, Object> menuMap) throws MenuException {
		try {
			// The same map goes to updateMenu and then, when updateXHs is non-empty, to
			// updateMenuBatch. XGSJ and XGR are therefore stamped twice and two operation logs are
			// written. The counts add up: for example, 1 menu plus 3 batch rows gives 4.
			int count = this.updateMenu(menuMap);
			// The cast is unchecked. A value that is not a list fails here with
			// ClassCastException, which the catch wraps in MenuException.
			List<Map<String,Object>> updateXHs = (List<Map<String,Object>>)menuMap.get("updateXHs");
			if(CollectionUtils.isNotEmpty(updateXHs)){
				count += this.updateMenuBatch(menuMap);
			}
			return count;
		} catch (Exception ex) {
			// A MenuException from the inner calls is logged a second time here and wrapped in a
			// second MenuException.
			LoggerUtil.error(this.getClass(), "批量更新菜单信息 异常", ex);
			throw new MenuException("批量更新菜单信息 异常", ex);
		}
	}

	@Override
	public int deleteMenu(Map<String, Object> menuMap) throws MenuException {
		String operateFlag = "1";
		try {
			// The returned count covers only menu rows; the button relations removed next are not
			// counted.
			int count = this.menuDAO.deleteMenu(menuMap);
			this.menuDAO.deleteMenuButtonRel(menuMap);
			BizLog.dataTrace(MODULE_NAME, MapUtils.getString(menuMap,"CDXH"), null);
			return count;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "删除菜单异常", ex);
			throw new MenuException("删除菜单异常", ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("delete");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setDxxh(MapUtils.getString(menuMap,"CDXH"));
			bizOperateLog.setCznr("删除菜单");
			bizOperateLog.setKzsj(menuMap);
			BizLog.operate(bizOperateLog);
		}

	}

	/**
	 * 批量删除菜单信息
	 * 
	 * @param menuMap
	 *            菜单信息参数
	 * @throws MenuException
	 */
	@Override
	public int delMenuBatch(Map<String, Object> menuMap) throws MenuException {
		String operateFlag = "1";
		try {
			// Follows the same order as deleteMenu, but writes no data trace and sets no CDXH on
			// the log.
			int count = this.menuDAO.delMenuBatch(menuMap);
			this.menuDAO.delMenuButtonRelBatch(menuMap);
			return count;
		} catch (Exception ex) {
			operateFlag = "0";
			LoggerUtil.error(this.getClass(), "删除菜单异常", ex);
			throw new MenuException("删除菜单异常", ex);
		} finally {
			BizOperationLogVO bizOperateLog = new BizOperationLogVO();
			bizOperateLog.setMkbs(MODULE_NAME);
			bizOperateLog.setCzlx("delete");
			bizOperateLog.setCzzt(operateFlag);
			bizOperateLog.setCznr("批量删除菜单");
			bizOperateLog.setKzsj(menuMap);
			BizLog.operate(bizOperateLog);
		}
	}

	@Override
	public List<Map<String, Object>> getTreeData(Map<String, Object> params) throws MenuException {
		try {
			Map<String, Object> systemMap = new HashMap<>();
			String systemName = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemName");
			// The root node has the fixed id "ROOT" and an empty parent id, and its name comes
			// from configuration.
			systemMap.put("id", "ROOT");
			systemMap.put("pId", "");
			systemMap.put("name", systemName);
			systemMap.put("type", "system");
			systemMap.put("isParent", "true");
			systemMap.put("CDKEY", "bd.sys");
			systemMap.put("SSXT", "8");

			List<Map<String, Object>> result = new ArrayList<>();
			result.add(systemMap);
			
			List<Map<String,Object>> menuList = menuDAO.findMenuTree(params);
			// 不需要无效菜单时，去掉SFYX为0的菜单
			if("false".equalsIgnoreCase((String)params.get("hasInvalidMenu"))){
				// This loop runs only when hasInvalidMenu is the String "false", in any letter
				// case. A missing value keeps every menu, and a value that is not a String fails
				// the cast and surfaces as MenuException. Iterator.remove edits the DAO's list in
				// place without a ConcurrentModificationException.
				for(Iterator<Map<String,Object>>it=menuList.iterator(); it.hasNext();){
					Map<String,Object> menu = it.next();
					// Appending "" treats the number 0 and the string "0" alike. A null SFYX
					// becomes "null", so that menu is kept.
					if("0".equals(menu.get("SFYX")+"")){
						it.remove();
					}
				}
			}
			result.addAll(menuList);
			return result;
			 
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "获取菜单树组件数据异常", ex);
			throw new MenuException("获取菜单树组件数据异常", ex);
		}
	}

	/**
	 * 查询菜单与按钮的关系
	 * 
	 * @throws MenuException
	 */
	@Override
	public List<Map<String, Object>> findMenuButtonRel(Map<String, Object> map) throws MenuException {
		try {
			// SFYX keeps its string form only when StringUtils.isNumeric accepts it. Null and
			// rejected values become "", and the result is written back into the caller's map.
			String sfyx = map.get("SFYX")==null?"":StringUtils.isNumeric(map.get("SFYX").toString())?map.get("SFYX").toString():"";
			map.put("SFYX", sfyx);
			return this.menuDAO.findMenuButtonRel(map);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询菜单与按钮的关系异常", ex);
			throw new MenuException("查询菜单与按钮的关系异常", ex);
		}
	}

	/**
	 * 添加菜单访问记录
	 * 
	 * @throws MenuException
	 */
	@Override
	public int addMenuAccess(Map<String, Object> map) throws MenuException {
		try {
			// The server stamps the access time here, replacing any FWSJ the caller sent.
			map.put("FWSJ", new Date());
			return this.menuDAO.addMenuAccess(map);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "添加菜单访问记录异常", ex);
			throw new MenuException("添加菜单访问记录异常", ex);
		}
	}

	@Override
	public PageInfo<Map<String, Object>> findCommonMenu(Map<String, Object> param, int pageNum, int pageSize)
			throws MenuException {
		try {
			// Paging is set up just before the DAO query, and the result is wrapped with a
			// date-time format pattern.
			DataHelper.startPage(pageNum, pageSize);
			return new PlatformPageInfo<Map<String, Object>>(menuDAO.findCommonMenu(param), "yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询常用菜单异常", e);
			throw new MenuException("查询常用菜单异常", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> addMenuButtonRels(Map<String, Object> map) throws MenuException {
		try {
			List<Map<String,Object>> btnList = (List<Map<String,Object>>)map.get("btnList");
			List<Map<String,Object>> result = new ArrayList<>();
			// A null or empty btnList inserts nothing and returns an empty list.
			if(!CollectionUtils.isEmpty(btnList)){
				Date curDate = new Date();
				for(Map<String,Object> btn:btnList){
					Map<String,Object> param = new HashMap<>();
					// Each relation row gets a new XH from Toolkit.getID and shares the outer CDXH
					// and a single timestamp.
					param.put("XH", Toolkit.getID());
					param.put("ANXH", btn.get("ANXH"));
					param.put("ANMC", btn.get("ANMC"));
					param.put("CDXH", map.get("CDXH"));
					param.put("CURRENTYHID", this.getCurrUser().getYhid());
					param.put("CJSJ", curDate);
					param.put("XGSJ", curDate);
					menuDAO.addMenuButtonRel(param);
					// The returned list holds the same maps that were inserted, including their
					// generated XH values.
					result.add(param);
				}
			}
			return result;
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "添加菜单与按钮的关系异常", ex);
			throw new MenuException("添加菜单与按钮的关系异常", ex);
		}
	}

	@Override
	public List<Map<String, Object>> updateMenuButtonRels(Map<String, Object> map) throws MenuException {
		try {
			// Relations matching this map are deleted before the insert, so an empty btnList
			// leaves no button relations. An insert failure is wrapped twice: once in
			// addMenuButtonRels and once here.
			menuDAO.deleteMenuButtonRel(map);
			return addMenuButtonRels(map);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "更新菜单与按钮的关系异常", ex);
			throw new MenuException("更新菜单与按钮的关系异常", ex);
		}		
	}

	@Override
	public List<Map<String, Object>> findMenuDeptRoleRel(Map<String, Object> menuMap) throws MenuException {
		try {
			return this.menuDAO.findMenuDeptRoleRel(menuMap);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "查询部门角色菜单", ex);
			throw new MenuException("查询部门角色菜单", ex);
		}
	}

}
