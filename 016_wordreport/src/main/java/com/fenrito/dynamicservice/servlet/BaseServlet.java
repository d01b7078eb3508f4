/*
 * Base servlet for the dynamic services. doGet forwards to doPost, getServiceRoute extracts the
 * sub-path after a service name, and outPutJson writes a Map or bean as a UTF-8 JSON response with
 * json-lib. Date, java.sql.Date and Timestamp values are formatted through DateValueProcessor.
 * Subclasses override doPost to handle both HTTP methods.
 */
package com.fenrito.dynamicservice.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 动态服务Servlet基类：GET 按 POST 处理，提供以 UTF-8 JSON 输出结果的方法（日期输出为 yyyy-MM-dd HH:mm:ss）
 */
public class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * 请求路径中服务标识之后、"?"之前的部分："/app/versionservice/saveversion" 得 "saveversion"；
	 * 路径止于服务标识（或更短）时为空串
	 */
	protected String getServiceRoute(String serviceUrl, String serviceName) {
		// The +1 skips the "/" after the service name: for "/app/versionservice/saveversion?x=1"
		// and "versionservice", the route starts at "saveversion" and the query string is cut off
		// below.
		int startIndex = serviceUrl.indexOf(serviceName) + serviceName.length() + 1;
		String route = serviceUrl.substring(Math.min(startIndex, serviceUrl.length()));
		if (route.indexOf("?") != -1) {
			route = route.substring(0, route.indexOf("?"));
		}
		return route;
	}

	/**
	 * 向客户端输出JSON对象（Map 或 Bean，如 Pager）
	 */
	protected void outPutJson(HttpServletResponse response, Object data) {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=utf-8");
		JsonConfig config = new JsonConfig();
		JsonValueProcessor dateProcessor = new DateValueProcessor();
		config.registerJsonValueProcessor(java.util.Date.class, dateProcessor);
		config.registerJsonValueProcessor(java.sql.Date.class, dateProcessor);
		config.registerJsonValueProcessor(java.sql.Timestamp.class, dateProcessor);
		// A null payload is written as json-lib's null JSONObject, which serializes as null rather
		// than {}.
		JSON json = null == data ? new JSONObject(true) : JSONObject.fromObject(data, config);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(json.toString());
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("输出JSON失败", e);
		} finally {
			if (null != out) {
				out.close();
			}
		}
	}

	/**
	 * 日期按 yyyy-MM-dd HH:mm:ss 输出
	 */
	private static class DateValueProcessor implements JsonValueProcessor {

		@Override
		public Object processArrayValue(Object value, JsonConfig jsonConfig) {
			return format(value);
		}

		@Override
		public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
			return format(value);
		}

		private Object format(Object value) {
			if (value instanceof java.util.Date) {
				// The java.util.Date check also matches the java.sql types registered above, since
				// they extend it; a new formatter per value avoids sharing SimpleDateFormat, which
				// is not thread-safe.
				return new SimpleDateFormat(DATE_PATTERN).format((java.util.Date) value);
			}
			return value;
		}
	}
}
