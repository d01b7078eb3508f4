/*
 * Static helpers for the login flow, with no shared state beyond the request and session they are
 * given. newLoginParams runs before the user lookup and collects the user agent, client address, a
 * freshly rotated session ID and the login type into one map. After a successful lookup,
 * setLoginSession writes the user and derived values into the session. clearLoginSession removes
 * every key in SESSION_USER_KEYS, so that array must name each attribute setLoginSession writes,
 * or logout leaves stale values behind.
 */
package com.fenrito.platform.login.utils;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.utils.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 登录会话工具：组装登录参数，登录成功后把用户信息放入 session，注销时清除。
 */
public final class LoginSessionHelper {

	/**
	 * session中的用户信息的键
	 */
	public static final String[] SESSION_USER_KEYS = { "SESSION_USER", "SESSION_USER_ID", "SESSION_USER_NAME",
			"SESSION_USER_DEPT_ID", "SESSION_USER_DEPT_NAME", "SESSION_TOKEN", "SESSION_MULTIPLE_LOGIN" };

	/**
	 * Only static members; not meant to be instantiated.
	 */
	private LoginSessionHelper() {
	}

	/**
	 * 组装 LoginServiceImpl.getLoginInfo 的请求相关参数（客户端、IP、sessionId、登录方式）
	 * @param request 请求
	 * @param loginType 登录方式（请求路径）
	 * @return 参数
	 */
	public static Map<String, Object> newLoginParams(HttpServletRequest request, String loginType) {
		Map<String, Object> params = new HashMap<String, Object>();
		String userAgent = request.getHeader("User-Agent");
		// A missing header is stored as an empty string, so consumers of the map never see a null
		// user agent.
		params.put("user-agent", userAgent == null ? "" : userAgent);
		params.put("user-ip", getClientIp(request));
		// 登录时更换会话ID，原有属性保留；登录记录取更换后的ID
		request.getSession();
		// changeSessionId needs an existing session, hence the getSession call just before it;
		// without it a first-visit login would fail with IllegalStateException.
		params.put("sessionId", request.changeSessionId());
		params.put("loginType", loginType);
		return params;
	}

	/**
	 * 登录成功后设置 session 中的用户信息
	 * @param request 请求
	 * @param userMap 用户信息（YHID、YHMC、BMBH、BMMC ...）
	 * @return 用户
	 */
	public static UserVO setLoginSession(HttpServletRequest request, Map<String, Object> userMap) {
		HttpSession session = request.getSession();
		UserVO user = new UserUtil().map2UserVO(userMap);
		// 本次登录时间（会话结束时 PlatformHttpSessionListener 记为 loginTime）
		user.setZhdlsj(new Date());
		// A marker left by an earlier login is dropped, so the new login starts without it.
		session.removeAttribute("SESSION_MULTIPLE_LOGIN");
		session.setAttribute("SESSION_USER", user);
		session.setAttribute("SESSION_USER_ID", user.getYhid());
		session.setAttribute("SESSION_USER_NAME", user.getYhmc());
		session.setAttribute("SESSION_USER_DEPT_ID", user.getBmbh());
		session.setAttribute("SESSION_USER_DEPT_NAME", MapUtils.getString(userMap, "BMMC"));
		// Every login gets a new token, replacing any token an earlier login left in the same
		// session.
		session.setAttribute("SESSION_TOKEN", Toolkit.getUUID());
		return user;
	}

	/**
	 * 清除 session 中的用户信息
	 * @param session 会话
	 */
	public static void clearLoginSession(HttpSession session) {
		for (String key : SESSION_USER_KEYS) {
			session.removeAttribute(key);
		}
	}

	/**
	 * 客户端IP（经代理时取 X-Forwarded-For 的第一个地址）
	 */
	public static String getClientIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
			int index = ip.indexOf(',');
			return index > 0 ? ip.substring(0, index).trim() : ip.trim();
		}
		return request.getRemoteAddr();
	}
}
