/*
 * Rejects HTTP requests before they reach the rest of the filter chain. Only GET and POST pass,
 * and a GET carrying YHPD or user.YHPD parameters is refused. When the system setting isReferer is
 * "y", the Referer or Origin header must match the request's Host or an entry in whiteIpList. A
 * rejected request gets status 404, and the chain is not called.
 */
package com.fenrito.platform.common.filter;

import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter {

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		// get请求不能将登录密码明文拼接在URL后面。
		String yhpd = request.getParameter("YHPD");
		String userYHPD = request.getParameter("user.YHPD");
		String method = req.getMethod();
		// Any other verb, such as PUT, HEAD or OPTIONS, gets a 404 and stops here.
		if (!("get".equals(method.toLowerCase()) || "post".equals(method.toLowerCase()))) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			LoggerUtil.error(this.getClass(), "只接受post、get请求.使用 HTTP 动词篡改的认证旁路");
		} else if (StringUtils.isNotEmpty(yhpd) && "GET".equalsIgnoreCase(method)) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} else if (StringUtils.isNotEmpty(userYHPD) && "GET".equalsIgnoreCase(method)) {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} else {
			// The setting is read on every request, so changing it takes effect without restarting
			// the filter.
			String isReferer = BaseToolkit.getSystemConfig("isReferer");
			if (StringUtils.isNotEmpty(isReferer) && "y".equalsIgnoreCase(isReferer)) {
				// 校验请求路径和请求来源是否一致，拒绝跨域访问
				String host = req.getHeader("Host");
				// 去除端口后缀
				int portIndex = host.lastIndexOf(":");
				// Strips only a trailing port: "example.com:8080" becomes "example.com" and
				// "[::1]:8080" becomes "[::1]", while "[::1]" stays unchanged because its last
				// colon comes before the "]".
				if (portIndex > 0 && portIndex > host.lastIndexOf("]")) {
					host = host.substring(0, portIndex);
				}
				String referer = req.getHeader("Referer");
				String origin = req.getHeader("Origin");
				boolean isDoFilter = isDoFilter(req, res, host, referer, origin);
				if (isDoFilter) {
					chain.doFilter(req, res);
				} else {
					// By this point isDoFilter has already set the status to 404. If whiteIpList
					// is empty, the request simply ends with that 404.
					String ipListStr = BaseToolkit.getSystemConfig("whiteIpList");
					String[] ipArray = null;
					if (StringUtils.isNotEmpty(ipListStr)) {
						ipArray = ipListStr.split(";");
						// Each semicolon-separated entry is compared to the Referer or Origin host
						// just like the Host header. The first match resets the earlier 404 to 200
						// and passes the request on.
						for (String ip : ipArray) {
							isDoFilter = isDoFilter(req, res, ip, referer, origin);
							if(isDoFilter) {
								res.setStatus(HttpServletResponse.SC_OK);
								chain.doFilter(req, res);
								return;
							}
						}
						LoggerUtil.error(this.getClass(), "验证Referer头不通过。当前访问ip不在系统白名单(whiteIpList)中.");
					}
				}
			} else {
				chain.doFilter(req, res);
			}
		}
	}

	/**
	 * Referer takes precedence: Origin is checked only when Referer is empty. If host is empty or
	 * neither header is present, the request is allowed. A mismatch sets 404 on the response as a
	 * side effect.
	 */
	private boolean isDoFilter(HttpServletRequest req, HttpServletResponse res, String host, String referer, String origin)
			throws IOException, ServletException {
		boolean isDoFilter = false;
		// 校验请求路径和请求来源是否一致，拒绝跨域访问
		if (StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(referer)) {
			if (isSameHost(referer, host)) {
				isDoFilter = true;
			} else {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} else if (StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(origin)) {
			if ("file://".equals(origin) || isSameHost(origin, host)) {
				isDoFilter = true;
			} else {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} else {
			isDoFilter = true;
		}
		return isDoFilter;
	}

	private static boolean isSameHost(String url, String host) {
		try {
			URI uri = new URI(url.trim());
			String urlHost = uri.getHost();
			String authority = uri.getRawAuthority();
			return host.trim().equalsIgnoreCase(urlHost) || host.trim().equalsIgnoreCase(authority);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Reads no init parameters; all settings come from BaseToolkit on each request.
	 */
	public void init(FilterConfig config) throws ServletException {

	}
}
