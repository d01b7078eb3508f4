/*
 * Declares listing DynaBean rows, install by mc and dz, update by bh and dz, and lookup by user
 * id.
 */
package com.fenrito.platform.webdesktop.service;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;

public interface IThemeService {
	
	/**
	 * 查询桌面样式
	 */
	List<DynaBean> query();

	boolean install(String mc, String dz);

	boolean update(String bh, String dz);

	DynaBean findByUserId(String userId);

}
