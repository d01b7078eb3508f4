/*
 * Screens requests against a configurable regular expression for dangerous characters. preHandle
 * reads keys under the ".savecheck.xss" prefix on every call: an on/off switch, a free-URL pattern
 * and the filter pattern. It then tests each parameter name, each value of that parameter and
 * finally the request URI, refusing on the first match. freeUrl supplies the exemption test, and
 * both patterns are compiled afresh per request.
 */
package com.fenrito.platform.common.interceptor;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SecurityInterceptor  implements HandlerInterceptor {
	
	/**
	 * 配置
	 */
	private String baseConfigUrl = "bd.sys.platform.config.systemConfig.savecheck.xss";
	
	/**
	 * 系统字符集
	 */
	public static final String CHARSET = "UTF-8";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		
		//获取校验开关，未配置时不校验
		String isValidate = Toolkit.getConfigValue(baseConfigUrl+".isused");
		// A missing value or "false" in any case turns all checks off; any other value, e.g.
		// "yes", turns them on.
		if (StringUtils.isEmpty(isValidate) || "false".equalsIgnoreCase(isValidate)) {
			//不校验，跳过
			return true;
		}
		//http方法
		String method = request.getMethod();
		// The method is lowercased, so only GET and POST go on. Others, e.g. PUT, are refused even
		// for exempt URLs, because this test runs before freeUrl.
		if (!"get".equals(method.toLowerCase()) && !"post".equals(method.toLowerCase())) {
			//非GET/POST请求拦截
			return false;
		}
		
		// 设置允许跨域
		response.setHeader("Access-Control-Allow-Origin", "*");
				
		if (freeUrl(request)) {
			// 免被拦截
			return true;
		}
		
		// 获取过滤规则
		String securityRegex = Toolkit.getConfigValue(baseConfigUrl + ".filter");
		// With no filter configured, every request passes after the error is logged.
		if (StringUtils.isEmpty(securityRegex)) {
			LoggerUtil.error(this.getClass(), "没有配置有效的危险字符过滤规则.");
			return true;
		}
		
		Map<String, String[]> params = request.getParameterMap();
		//请求参数的所有属性
		Set<String> names = params.keySet();
		// find matches anywhere in the text, and case is ignored, e.g. a filter "<script" rejects
		// the value "a<SCRIPT>b".
		Pattern p = Pattern.compile(securityRegex, Pattern.CASE_INSENSITIVE);
		for (String key : names) {
			Matcher matcher = p.matcher(key);
			if (matcher.find()) {
				String info = request.getRequestURI() + "请求" + key + "含有非法字符";
				LoggerUtil.error(this.getClass(), info);
				return false;
			}
			// A parameter whose value array is null or empty only has its name checked.
			if (params.get(key) != null && params.get(key).length > 0) {
				for (String value : params.get(key)) {
					if (p.matcher(value).find()) {
						String info = request.getRequestURI() + "请求" + key + "含有非法字符" + value;
						LoggerUtil.error(this.getClass(), info);
						return false;
					}
				}
			}
		}
		// The URI is checked last, in the form getRequestURI returns it, which the servlet API
		// does not URL-decode.
		String url = request.getRequestURI();
		if (p.matcher(url).find()) {
			String info = request.getRequestURI() + "请求路径 中含有非法字符";
			LoggerUtil.error(this.getClass(), info);
			return false;
		}
		return true;
	}	

	/**
	 * 判断给定请求是否免疫校验
	 * @param request
	 * @return true免疫，false不免疫
	 */
	private boolean freeUrl(HttpServletRequest request) {
		// The pattern has no flags, so it is case-sensitive, and find accepts partial matches,
		// e.g. "/api/" exempts "/x/api/y". An empty setting exempts nothing.
		String freeUrlRegex = Toolkit.getConfigValue(baseConfigUrl+".freeUrl");
		if (StringUtils.isEmpty(freeUrlRegex)) {
			return false;
		}
		String url = request.getRequestURI();
		Pattern p = Pattern.compile(freeUrlRegex);
		if (p.matcher(url).find()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

	}

}
