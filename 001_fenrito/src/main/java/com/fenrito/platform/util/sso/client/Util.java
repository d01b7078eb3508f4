/*
 * Builds the URL-encoded service identifier for single sign-on from the scheme (https when
 * request.isSecure() is true, else http), the given host[:port], the request URI and the query
 * string minus its ticket pairs.
 */
package com.fenrito.platform.util.sso.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * 单点登录客户端工具
 */
public final class Util {

	private Util() {
	}

	/**
	 * 由服务器名（主机[:端口]）和当前请求生成URL编码的服务标识，去掉请求参数中的ticket
	 */
	public static String getService(HttpServletRequest request, String serverName) {
		StringBuilder buffer = new StringBuilder(128);
		buffer.append(request.isSecure() ? "https://" : "http://").append(serverName).append(request.getRequestURI());
		String query = request.getQueryString();
		if (query != null) {
			StringBuilder params = new StringBuilder();
			for (String pair : query.split("&")) {
				// Empty pairs from '&&' or a trailing '&' are dropped as well; for the query
				// a=1&ticket=X&&b=2 the kept part is a=1&b=2.
				if (pair.length() == 0 || pair.startsWith("ticket=")) {
					continue;
				}
				params.append(params.length() == 0 ? "" : "&").append(pair);
			}
			if (params.length() > 0) {
				buffer.append('?').append(params);
			}
		}
		try {
			return URLEncoder.encode(buffer.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
