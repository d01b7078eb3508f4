/*
 * Declares the queries behind the portal statistics. The getToday methods each return one count
 * for the day window the service puts in the map under JRKSSJ and JRJSSJ. The find methods return
 * rows as maps: some are filtered by KSSJ and JSSJ, and two take no parameters.
 */
package com.fenrito.platform.system.portal.systemportal.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <p>系统门户</p>
 */
@AutoLoadDAO
public interface SystemPortalDAO extends BaseDAO {

	int getTodayLoginCount(Map<String, Object> param);

	int getTodayMenuClickCount(Map<String, Object> param);

	int getTodayFlowStartCount(Map<String, Object> param);

	List<Map<String, Object>> findUserLoginCount(Map<String, Object> param);

	List<Map<String, Object>> findMenuClickCount(Map<String, Object> param);

	List<Map<String, Object>> findFlowStartCount(Map<String, Object> param);

	List<Map<String, Object>> findBrowserLoginCount();

	List<Map<String, Object>> findDateLoginCount(Map<String, Object> param);

	List<Map<String, Object>> findTimeLoginCount();
}
