/*
 * Keeps one shared registry that creates a RightManager per trimmed module number on first request
 * and reloads it once. Later calls return that same cached instance.
 */
package com.fenrito.platform.util.permissions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 描述: 目录工厂类
 */
public class RightManagerFactory {
	private static final RightManagerFactory FACTORY = new RightManagerFactory();
	/**
	 * 权限管理类Map<模块编号,RightManager>
	 */
	private final Map<String, RightManager> managers;

	/**
	 * 初始化权限管理类Map
	 */
	private RightManagerFactory() {
		managers = new HashMap<String, RightManager>();
	}

	public static RightManagerFactory getInstance() {
		return FACTORY;
	}

	/**
	 * 根据模块编号,获取权限管理类
	 * 
	 * @param module
	 *            模块编号
	 * @return 权限管理类
	 */
	public synchronized RightManager getRightManager(String module) {
		// 去掉左右空格
		module = StringUtils.trim(module);
		// Only the first request for a module builds and reloads a manager. Because the method is
		// synchronized, concurrent first calls cannot build it twice.
		if (!managers.containsKey(module)) {
			RightManager manager = new RightManager(module);// 获取新的权限管理类
			manager.reload();// 重新加载目录及其权限
			managers.put(module, manager);// 存入权限管理类Map中
		}
		return managers.get(module);
	}
}
