/*
 * Finds the client address for a request, preferring proxy headers over the socket address.
 */
package com.fenrito.platform.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public final class RequestUtils {

	private RequestUtils() {
	}

	/**
	 * 客户端IP：经代理时取 X-Forwarded-For（或 Proxy-Client-IP、WL-Proxy-Client-IP）中的第一个地址，否则取请求的远程地址
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP" };
		for (String header : headers) {
			String ip = request.getHeader(header);
			// Headers are tried in array order; an empty, blank or unknown value moves on to the
			// next header.
			if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip.trim())) {
				int index = ip.indexOf(',');
				// Only the first comma-separated entry is kept: a header of a, b returns a.
				return (index > -1 ? ip.substring(0, index) : ip).trim();
			}
		}
		return request.getRemoteAddr();
	}
}
