/*
 * Builds the flat node list for a user's menu and button permission tree. A single root node,
 * named from the configured system name, comes first. The user's menus follow, then the user's
 * buttons, all looked up by the YHID entry of the parameters. Buttons are only fetched when at
 * least one menu exists. Any failure is logged and rethrown as UserException.
 */
package com.fenrito.platform.rms.user.service.impl;

import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.rms.user.service.IUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserMenuTree implements ITree<Map<String,Object>>{
	@Autowired
	private IUserService userService;
	@Override
	public List<Map<String, Object>> getTreeData(Map<String, Object> params)
			throws UserException {
		try{
			Map<String,Object> systemMap = new HashMap<String,Object>();
			String systemName = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemName");
			// The root's id is ROOT and its pId is empty, so it has no parent; menu and button
			// maps are appended as they come and carry their own node keys.
			systemMap.put("id","ROOT");
			systemMap.put("pId", "");
			systemMap.put("name", systemName);
			systemMap.put("isParent", "true");
			systemMap.put("open", "true");
			List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
			result.add(systemMap);
			List<Map<String,Object>> menuList = userService.findUserMenu((String)params.get("YHID"));
			if(CollectionUtils.isNotEmpty(menuList)){
		       result.addAll(menuList);
		       List<Map<String,Object>> buttonList = userService.findUserButton((String)params.get("YHID"));
		       if(CollectionUtils.isNotEmpty(buttonList)){
		    	   result.addAll(buttonList);
		       }
			}
			return result;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "获取用户菜单和按钮权限树组件数据异常", ex);
			throw new UserException("获取用户菜单和按钮权限树组件数据异常", ex);
		}
	}

}
