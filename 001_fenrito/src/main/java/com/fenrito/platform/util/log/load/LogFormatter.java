/*
 * Turns log beans into display data and fills request-derived fields on log beans. For business
 * logs, a configured pattern gets its single-letter placeholders replaced with the log's fields,
 * and the list form wraps that text in an Entity with id, user name and formatted times. For login
 * logs, request parameters are copied over and the agent string is matched by substring against
 * the static tables below, each entry being a key and a display label joined by a colon, where the
 * first match in a table wins. For service logs, all request parameters are flattened into one
 * query-like string.
 */
package com.fenrito.platform.util.log.load;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.log.LogClientType;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.bean.LoginLog;
import com.fenrito.platform.util.log.bean.ServiceLog;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * @description 日志格式化类
 */
public class LogFormatter {

	/**
	 * Checked in this order against the lower-cased agent, so an agent containing both "iPhone"
	 * and "Mac" is recorded as iPhone because it comes first.
	 */
	private static final String[] OSS = { "Windows", "iPhone", "iPad", "Mac",
			"Android", "Linux" };

	private static final String[] WINDOW_VERSIONS = { "Windows NT 5.1:Windows XP",
			"Windows NT 5.2:Windows Server 2003", "Windows NT 6.0:Windows Vista",
			"Windows NT 6.1:Windows 7", "Windows NT 6.2:Windows 8" };

	/**
	 * Order sets precedence: the first key found anywhere in the lower-cased agent gives the
	 * browser label, so earlier entries win over later ones that also match.
	 */
	private static final String[] BROWSER_VERSIONS = { "360se:360安全浏览器",
			"360ee:360极速浏览器", "qqbrowser:QQ浏览器",
			"lbbrowser:猎豹浏览器", "Mathon:傲游", "tencenttraveler:腾讯TT浏览器",
			"TheWorld:世界之窗", "worldchrome:世界之窗极速浏览器",
			"greenbrowser:绿色浏览器", "baidu:百度浏览器", "UCBrowser:UC浏览器",
			"se:搜狗浏览器",
			"Unknown:未知", "MSIE 6.0:Internet Explorer 6",
			"MSIE 7.0:Internet Explorer 7", "MSIE 8.0:Internet Explorer 8",
			"MSIE 9.0:Internet Explorer 9", "MSIE 10:Internet Explorer 10.0",
			"MSIE 11.0:Internet Explorer 11", "Firefox:火狐浏览器",
			"Chrome:谷歌浏览器", "opera:Opera浏览器",
			"safari:safari浏览器" };

	private static final String[] BROWSER_KERNELS = { "WebKit:苹果、谷歌内核",
			"Trident:IE内核", "Gecko:火狐内核 ", "Presto:opera内核" };

	/**
	 * Matched by case-insensitive equality against the whole language parameter, not by substring.
	 */
	private static final String[] LANGUAGES = { "zh-cn:汉语-中国", "en-us:英语-美国",
			"zh-tw:汉语-台湾", "en:英语", "zh-hk:汉语-香港", "c:未知" };

	/**
	 * 将ILog实体列表转换成EntityList
	 * 
	 * @param logs
	 * @return
	 */
	public static List<Entity> format(List<ILog> logs) {

		List<Entity> list = new ArrayList<Entity>();

		// Time fields are added only for BusinessLog instances, subclasses included, while content
		// comes from format(ILog), which fills the template only for the exact BusinessLog class
		// and returns an empty string for anything else.
		for (ILog log : logs) {
			Entity entity = new Entity();
			entity.put("id", log.getId());
			entity.put("username", log.getUserName());
			if (log instanceof BusinessLog) {
				Date time = ((BusinessLog) log).getOperaTime();
				entity.put("time", DateUtils.simpleDateFormat(time, Configuration.getProperty(
						"platform.logger_show_time_pattern", "yyyy-MM-dd HH:mm")));
				entity.put("relTime", RelativeDateFormat.format(time));
			}
			entity.put("content", format(log));
			list.add(entity);
		}

		return list;
	}

	/**
	 * 将ILog转换成格式化的字符串
	 * 
	 * @param log
	 * @return
	 */
	public static String format(ILog log) {
		String result = "";
		if (log == null) {
			return result;
		}
		Class<? extends ILog> clazz = log.getClass();
		if (clazz == BusinessLog.class) {

			BusinessLog businessLog = (BusinessLog) log;

			// Placeholders are {M} module, {R} user, {B} department, {I} ip, {L} operation type,
			// {S} formatted time, {X} relative time, {N} content and {H} client type; an empty or
			// missing value deletes its placeholder. With the property unset the result stays
			// empty.
			result = Configuration.getProperty("platform.logger_show_pattern", "");

			if (StringUtils.isNotEmpty(businessLog.getModuleName())) {
				// quoteReplacement keeps a "$" or "\" in the value from being read by replaceAll
				// as a group reference.
				result = result.replaceAll("[{]M[}]",
						Matcher.quoteReplacement(businessLog.getModuleName()));
			} else {
				result = result.replaceAll("[{]M[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getUserName())) {
				result = result.replaceAll("[{]R[}]",
						Matcher.quoteReplacement(businessLog.getUserName()));
			} else {
				result = result.replaceAll("[{]R[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getDepartName())) {
				result = result.replaceAll("[{]B[}]",
						Matcher.quoteReplacement(businessLog.getDepartName()));
			} else {
				result = result.replaceAll("[{]B[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getIp())) {
				result = result.replaceAll("[{]I[}]", Matcher.quoteReplacement(businessLog.getIp()));
			} else {
				result = result.replaceAll("[{]I[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getOperaType())) {
				result = result
						.replaceAll("[{]L[}]", Matcher.quoteReplacement(businessLog.getOperaType()));
			} else {
				result = result.replaceAll("[{]L[}]", "");
			}
			if (businessLog.getOperaTime() != null) {
				result = result.replaceAll("[{]S[}]", DateUtils.simpleDateFormat(
						businessLog.getOperaTime(), Configuration.getProperty(
								"platform.logger_show_time_pattern", "yyyy-MM-dd HH:mm")));
				// Relative to the current clock, for example "3小时前".
				result = result.replaceAll("[{]X[}]", RelativeDateFormat.format(businessLog.getOperaTime()));
			} else {
				result = result.replaceAll("[{]S[}]", "");
				result = result.replaceAll("[{]X[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getOperaContent())) {
				result = result.replaceAll("[{]N[}]",
						Matcher.quoteReplacement(businessLog.getOperaContent()));
			} else {
				result = result.replaceAll("[{]N[}]", "");
			}
			if (StringUtils.isNotEmpty(businessLog.getClientType())) {
				result = result.replaceAll("[{]H[}]",
						Matcher.quoteReplacement(businessLog.getClientType()));
			} else {
				result = result.replaceAll("[{]H[}]", "");
			}
		}
		return result;
	}

	/**
	 * 填充LoginLog的相关字段
	 * 
	 * @param request
	 * @param log
	 */
	public static void format(HttpServletRequest request,
			LoginLog log) {
		String agent = request.getParameter("agent");
		String cookie = request.getParameter("cookie");
		String flash = request.getParameter("flash");
		String resolution = request.getParameter("resolution");
		String language = request.getParameter("language");
		log.setAgent(agent);
		// True only when the parameter is exactly "1"; a missing or any other value gives false.
		log.setCookie(StringUtils.isNotEmpty(cookie) && "1".equals(cookie));
		log.setFlash(StringUtils.isNotEmpty(flash) && "1".equals(flash));
		log.setResolution(resolution);
		if (StringUtils.isNotEmpty(language)) {
			for (String lan : LANGUAGES) {
				// For "EN-US" the language becomes "英语-美国(EN-US)"; with no match the language
				// stays unset.
				if (language.toLowerCase().equals(
						lan.split(":")[0].toLowerCase())) {
					log.setLanguage(lan.split(":")[1] + "(" + language + ")");
					break;
				}
			}
		}
		if (StringUtils.isNotEmpty(agent)) {
			// Any agent without "windows", including Mac or Linux desktops, is recorded as mobile.
			log.setClientType(agent.toLowerCase().indexOf("windows") > -1 ? LogClientType.WINDOW
					.getValue() : LogClientType.MOBILE.getValue());
			for (String os : OSS) {
				if (agent.toLowerCase().indexOf(os.toLowerCase()) > -1) {
					if (os.toLowerCase().equals("windows")) {
						for (String v : WINDOW_VERSIONS) {
							if (agent.toLowerCase().indexOf(
									v.split(":")[0].toLowerCase()) > -1) {
								log.setOs(v.split(":")[1]);
								break;
							}
						}
						// Stops after the Windows entry even when no version key matched, leaving
						// os unset instead of trying the later systems.
						break;
					} else {
						log.setOs(os);
						break;
					}
				}
			}
			for (String vb : BROWSER_VERSIONS) {
				if (agent.toLowerCase().indexOf(vb.split(":")[0].toLowerCase()) > -1) {
					log.setBrowser(vb.split(":")[1]);
					break;
				}
			}
			for (String kb : BROWSER_KERNELS) {
				if (agent.toLowerCase().indexOf(kb.split(":")[0].toLowerCase()) > -1) {
					// For example "Trident" becomes "IE内核(Trident)".
					log.setBrowserKernel(kb.split(":")[1] + "("
							+ kb.split(":")[0] + ")");
					break;
				}
			}
		}
	}
	
	/**
	 * 填充ServiceLog的相关字段
	 * 
	 * @param request
	 * @param log
	 */
	public static void format(HttpServletRequest request,
			ServiceLog log) {
		// Each name is written as name=value& using the parameter's first value, without URL
		// encoding, so the string ends with "&"; with no parameters it is empty.
		Enumeration<String> e = request.getParameterNames();
		StringBuffer buffer = new StringBuffer();
		while (e.hasMoreElements()) {
			String param = e.nextElement();
			buffer.append(param + "=" + request.getParameter(param) + "&");
		}
		log.setRequestParams(buffer.toString());
	}

}
