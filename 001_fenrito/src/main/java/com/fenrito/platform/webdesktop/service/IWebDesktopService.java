package com.fenrito.platform.webdesktop.service;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.map.LinkedMap;

public interface IWebDesktopService {

	/**
	 * 查询用户登录桌面
	 * 
	 * @param zmid 为空加载默认
	 * @return 当前登录用户首选桌面
	 */
	LinkedMap findDesktopByUserId(String userId, String zmid);

	/**
	 * 根据桌面编号删除桌面
	 * 
	 * @param zmbh 桌面编号
	 * @return true 操作成功
	 */
	boolean deleteZm(String zmbh);

	/**
	 * 新增桌面
	 */
	String insert();

	/**
	 * 查询底部快捷菜单
	 */
	List<DynaBean> findBottomBar();

}
