/*
 * Decides whether the current request path may be served by matching it first against all cached
 * menus and then against the menus of the session user. preHandle scans the menu cache for the
 * first entry whose normalized link equals the normalized servlet path. Only if that entry has
 * SFSQCD other than "0" and SFYX equal to "1" is the path treated as access-controlled. Other
 * paths pass straight through, while controlled ones pass only if the user's own menu list holds
 * the same normalized link. normalizeLink serves both comparisons, so query strings and a trailing
 * slash never cause a mismatch.
 */
package com.fenrito.platform.common.interceptor;

import cn.hutool.core.collection.CollectionUtil;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.menu.menuCache.MenuCache;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.service.IUserService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * 检验访问链接是否有权限的拦截器
 * 有权限返回true，没有权限返回false<br/>
 */
@Component("LinkInterceptor")
public class LinkInterceptor implements HandlerInterceptor {

	@Autowired
	private MenuCache menuCache;

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// Both sides are normalized before comparing, e.g. a menu link "/user/list?x=1" and a path
		// "/user/list/" both become "/user/list".
		String path = normalizeLink(request.getServletPath());
		List<Map<String, Object>> allMenus = menuCache.getAll();
		boolean isAuthcheckMenu = false;
		if (CollectionUtil.isNotEmpty(allMenus)) {
			for (Map<String, Object> menu : allMenus) {
				String ljdz = MapUtils.getString(menu, "LJDZ");
				if (StringUtils.isNotEmpty(ljdz)) {
					String sfsqcd = MapUtils.getString(menu, "SFSQCD");
					String sfyx = MapUtils.getString(menu, "SFYX");
					ljdz = normalizeLink(ljdz);
					if (ljdz.equals(path)) {
						if (!sfsqcd.equals("0") && sfyx.equals("1")) {
							isAuthcheckMenu = true;
						}
						// The scan stops at the first menu with a matching link even when that
						// menu is not flagged, so a later entry with the same link and different
						// flags is never looked at.
						break;
					}
				}
			}
		}
		// Paths with no matching menu, or whose matching menu is not flagged, are allowed without
		// consulting the user at all.
		if (!isAuthcheckMenu) {
			return true;
		}

		//判断当前用户是否有权限
		IUserService userService = (IUserService)Toolkit.getSpringBean("UserServiceImpl");
		// SESSION_USER is the same key SsoInterceptor writes its UserVO under.
		UserVO user = (UserVO)request.getSession().getAttribute("SESSION_USER");
		List<Map<String, Object>> menuList = userService.findUserMenu(user.getYhid());
		for (Map<String, Object> menu : menuList) {			
			Object addressObj = menu.get("LJDZ");
			if (addressObj != null) {
				String address = normalizeLink(addressObj.toString());
				if (address.equals(path)) {
					return true;
				}
			}
		}
		StringBuffer info = new StringBuffer("没有访问菜单:").append(path).append("的权限");
		LoggerUtil.error(this.getClass(), info.toString());
		return false;
	
	}

	/**
	 * Cuts everything from the first '?' and then at most one trailing '/'; e.g.
	 * "/menu/edit/?id=3" becomes "/menu/edit/" and then "/menu/edit", and "/" becomes "".
	 */
	private static String normalizeLink(String link) {
		int queryIndex = link.indexOf('?');
		if (queryIndex >= 0) {
			link = link.substring(0, queryIndex);
		}
		if (link.endsWith("/")) {
			link = link.substring(0, link.length() - 1);
		}
		return link;
	}
	
	/**
	 * Nothing happens after the handler here, though PlatformInterceptor still forwards these
	 * calls.
	 */
	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {

	}

}
