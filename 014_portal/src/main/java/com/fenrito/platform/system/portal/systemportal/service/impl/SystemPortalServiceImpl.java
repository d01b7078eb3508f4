/*
 * Builds the portal dashboard figures from the injected DAO, user service and department service.
 * findTodayFlow assembles one map of totals, today's activity and uptime. findUseFrequency and
 * findDateLoginCount convert the KSSJ and JSSJ strings in the caller's map to Date values in
 * place, then pass that same map to a DAO query. Each public method logs any exception and
 * rethrows it wrapped in its declared type.
 */
package com.fenrito.platform.system.portal.systemportal.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.listener.StartTimePointListnerImpl;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.rms.dept.service.IDeptService;
import com.fenrito.platform.rms.user.exception.UserException;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.service.impl.UserServiceImpl;
import com.fenrito.platform.system.portal.systemportal.dao.SystemPortalDAO;
import com.fenrito.platform.system.portal.systemportal.exception.SystemPortalException;
import com.fenrito.platform.system.portal.systemportal.service.ISystemPortalService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.stereotype.Service;

/**
 * <p>系统门户</p>
 */
@Service
public class SystemPortalServiceImpl extends BaseService implements ISystemPortalService {

	@Autowired
	private SystemPortalDAO systemPortalDAO;
	@Autowired
	private IUserService userService;
	@Autowired
	private IDeptService deptService;

	/**
	 * These are the type values findUseFrequency dispatches on; matching is case-sensitive, and
	 * any other value, null included, returns an empty list.
	 */
	private static final String TYPE_USER = "user";
	private static final String TYPE_MENU = "menu";
	private static final String TYPE_FLOW = "flow";

	@Override
	public Map<String, Object> findTodayFlow() throws SystemPortalException {
		try {
			Map<String, Object> result = new HashMap<>();

			// 1、查询用户数
			List<Map<String, Object>> userList = userService.getAllUser();
			// 过滤掉注销用户（SFYX=0）
			Iterator<Map<String, Object>> userIterator = userList.iterator();
			// Rows whose SFYX reads as 0 are removed through the iterator, which avoids a
			// ConcurrentModificationException. userCount is the size left afterwards, so the list
			// returned by getAllUser is itself shortened.
			while (userIterator.hasNext()) {
				Map<String, Object> userMap = userIterator.next();
				if ("0".equals(MapUtils.getString(userMap, "SFYX"))) {
					userIterator.remove();
				}
			}
			result.put("userCount", userList.size());

			// 2、查询机构数
			List<Map<String, Object>> deptList = deptService.getAllDept();
			// 过滤掉注销机构（SFYX=0）
			Iterator<Map<String, Object>> deptIterator = deptList.iterator();
			while (deptIterator.hasNext()) {
				Map<String, Object> deptMap = deptIterator.next();
				if ("0".equals(MapUtils.getString(deptMap, "SFYX"))) {
					deptIterator.remove();
				}
			}
			result.put("deptCount", deptList.size());

			// 3、查询今日的登录数、菜单点击数、流程办理数
			Map<String, Object> param = new HashMap<>();
			// Today is cut back to midnight and the window runs to the next midnight, so all three
			// counts below share the same calendar-day bounds whatever time the request arrives.
			Date today = DateUtils.truncate(new Date(), Calendar.DATE);
			param.put("JRKSSJ", today);
			param.put("JRJSSJ", DateUtils.addDays(today, 1));
			result.put("loginCount", systemPortalDAO.getTodayLoginCount(param));
			result.put("menuClickCount", systemPortalDAO.getTodayMenuClickCount(param));
			// 流程相关的表或视图可能不存在，此时流程数按0计
			int flowCount = 0;
			// Only BadSqlGrammarException is absorbed here; any other failure of this query still
			// reaches the outer catch and fails the whole call.
			try {
				flowCount = systemPortalDAO.getTodayFlowStartCount(param);
			} catch (BadSqlGrammarException e) {
				flowCount = 0;
			}
			result.put("flowCount", flowCount);

			// 4、统计系统运行时间
			Date startTime = StartTimePointListnerImpl.getStartTimePoint();
			Date now = new Date();
			// Each between call returns the whole elapsed span in its unit, and the remainders
			// split that span into a clock. For 26 hours 5 minutes 7 seconds, runDay is 1, runHour
			// is 26 % 24 = 2, runMinute is 1565 % 60 = 5 and runSecond is 93907 % 60 = 7.
			result.put("runDay", DateUtil.between(startTime, now, DateUnit.DAY));
			result.put("runHour", DateUtil.between(startTime, now, DateUnit.HOUR) % 24);
			result.put("runMinute", DateUtil.between(startTime, now, DateUnit.MINUTE) % 60);
			result.put("runSecond", DateUtil.between(startTime, now, DateUnit.SECOND) % 60);
			return result;
		} catch (Exception e) {
			LoggerUtil.error(SystemPortalServiceImpl.class, "查询今日流量异常", e);
			throw new SystemPortalException("查询今日流量异常", e);
		}
	}

	@Override
	public List<Map<String, Object>> findUseFrequency(Map<String, Object> param) throws SystemPortalException {
		try {
			String beginDate = MapUtils.getString(param, "KSSJ");
			// The yyyy-MM-dd strings are overwritten with Date values in the caller's map, so that
			// map stays changed even if the query later fails.
			param.put("KSSJ", DateUtils.parseDate(beginDate, new String[] { "yyyy-MM-dd" }));
			String endDate = MapUtils.getString(param, "JSSJ");
			// 结束时间取结束日期的次日
			param.put("JSSJ", DateUtils.addDays(DateUtils.parseDate(endDate, new String[] { "yyyy-MM-dd" }), 1));
			String type = MapUtils.getString(param, "type");
			List<Map<String, Object>> result = new ArrayList<>();
			if (TYPE_USER.equals(type)) {
				result = systemPortalDAO.findUserLoginCount(param);
			} else if (TYPE_MENU.equals(type)) {
				result = systemPortalDAO.findMenuClickCount(param);
			} else if (TYPE_FLOW.equals(type)) {
				result = systemPortalDAO.findFlowStartCount(param);
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(SystemPortalServiceImpl.class, "查询使用频率异常, param : {}, {}", new Object[] { param, e });
			throw new SystemPortalException("查询使用频率异常, param : " + param, e);
		}
	}

	@Override
	public List<Map<String, Object>> findBrowserLoginCount() throws UserException {
		try {
			return systemPortalDAO.findBrowserLoginCount();
		} catch (Exception e) {
			LoggerUtil.error(UserServiceImpl.class, "统计浏览器的登录数异常", e);
			throw new UserException("统计浏览器的登录数异常", e);
		}
	}

	@Override
	public List<Map<String, Object>> findDateLoginCount(Map<String, Object> param) throws UserException {
		try {
			String type = MapUtils.getString(param, "type");
			// 根据时间的范围，返回不同的查询结果
			if ("day".equals(type)) {
				return systemPortalDAO.findTimeLoginCount();
			}
			String beginDate = MapUtils.getString(param, "KSSJ");
			param.put("KSSJ", DateUtils.parseDate(beginDate, new String[] { "yyyy-MM-dd" }));
			String endDate = MapUtils.getString(param, "JSSJ");
			// 结束时间取结束日期的次日
			param.put("JSSJ", DateUtils.addDays(DateUtils.parseDate(endDate, new String[] { "yyyy-MM-dd" }), 1));
			return systemPortalDAO.findDateLoginCount(param);
		} catch (Exception e) {
			LoggerUtil.error(UserServiceImpl.class, "统计日期的登录数异常, 参数：{}, 异常：{}", new Object[] { param, e });
			throw new UserException("统计日期的登录数异常, 参数：" + param, e);
		}
	}
}
