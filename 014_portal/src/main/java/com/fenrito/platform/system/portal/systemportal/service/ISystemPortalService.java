/*
 * Defines what the portal controller calls for dashboard data: today's totals as one map, and
 * usage, browser and date login counts as lists of row maps. Two methods declare
 * SystemPortalException and two declare UserException, so each caller handles the type its method
 * names.
 */
package com.fenrito.platform.system.portal.systemportal.service;

import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.system.portal.systemportal.exception.SystemPortalException;

import java.util.List;
import java.util.Map;

/**
 * <p>系统门户</p>
 */
public interface ISystemPortalService {

	Map<String, Object> findTodayFlow() throws SystemPortalException;

	List<Map<String, Object>> findUseFrequency(Map<String, Object> param) throws SystemPortalException;

	/**
	 * 查询各个浏览器的登录数
	 * @throws UserException
	 */
	List<Map<String, Object>> findBrowserLoginCount() throws UserException;

	/**
	 * 查询各个日期的登录数
	 * @throws UserException
	 */
	List<Map<String, Object>> findDateLoginCount(Map<String, Object> param) throws UserException;
}
