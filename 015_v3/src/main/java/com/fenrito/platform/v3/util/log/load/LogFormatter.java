/*
 * Turns log beans into display data and fills log beans from request data. Business logs are
 * rendered through a configurable pattern whose {X}-style placeholders are replaced with the log's
 * fields, and they are wrapped as Entity rows with absolute and relative times. Login logs are
 * enriched by matching the client's agent and language strings against ordered "key:label" tables,
 * where the first match wins. Service logs receive all request parameters joined into one string.
 */
package com.fenrito.platform.v3.util.log.load;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.log.LogClientType;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.bean.LoginLog;
import com.fenrito.platform.v3.util.log.bean.ServiceLog;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述：日志转换器<br>
 * 类名：LogFormatter
 */
public class LogFormatter {

    /**
     * Order matters: the search stops at the first name contained in the agent, so an agent naming
     * both iPhone and Mac is recorded as iPhone.
     */
    private static final String[] OSS =
            new String[] { "Windows", "iPhone", "iPad", "Mac", "Android", "Linux" };
    /**
     * Each entry is "agent fragment:display name"; splitting on ":" gives the fragment to search
     * for and the label to store.
     */
    private static final String[] WINDOW_VERSIONS =
            new String[] { "Windows NT 5.1:Windows XP", "Windows NT 5.2:Windows Server 2003",
                    "Windows NT 6.0:Windows Vista", "Windows NT 6.1:Windows 7", "Windows NT 6.2:Windows 8" };
    /**
     * The first fragment found in the lower-cased agent decides the browser, so earlier entries
     * take precedence over later ones that the same agent also contains.
     */
    private static final String[] BROWSER_VERSIONS = new String[] { "360se:360安全浏览器", "360ee:360极速浏览器",
            "qqbrowser:QQ浏览器", "lbbrowser:猎豹浏览器", "Mathon:傲游", "tencenttraveler:腾讯TT浏览器",
            "TheWorld:世界之窗", "worldchrome:世界之窗极速浏览器", "greenbrowser:绿色浏览器", "baidu:百度浏览器", "UCBrowser:UC浏览器",
            "se:搜狗浏览器", "Unknown:未知", "MSIE 6.0:Internet Explorer 6", "MSIE 7.0:Internet Explorer 7", "MSIE 8.0:Internet Explorer 8",
            "MSIE 9.0:Internet Explorer 9", "MSIE 10:Internet Explorer 10.0", "MSIE 11.0:Internet Explorer 11",
            "Firefox:火狐浏览器", "Chrome:谷歌浏览器", "opera:Opera浏览器", "safari:safari浏览器" };
    /**
     * The matched label is stored with its key in parentheses, e.g. the WebKit entry is saved as
     * its label followed by "(WebKit)".
     */
    private static final String[] BROWSER_KERNELS = new String[] { "WebKit:苹果、谷歌内核", "Trident:IE内核", "Gecko:火狐内核 ",
            "Presto:opera内核" };
    /**
     * Language keys are compared for equality ignoring case, not by containment, so only these
     * exact codes produce a label.
     */
    private static final String[] LANGUAGES = new String[] { "zh-cn:汉语-中国", "en-us:英语-美国", "zh-tw:汉语-台湾", "en:英语",
            "zh-hk:汉语-香港", "c:未知" };

    /**
     * 将日志列表转换成实体列表
     * 
     */
    public static List<Entity> format(List<ILog> logs) {
        // Every log yields an entity with id and username. Time, relTime and content are filled
        // only as follows: time and relTime for any BusinessLog, including subclasses, while
        // content is non-empty only when the single-log format accepts the log.
        List<Entity> list = new ArrayList<Entity>();
        for (ILog log : logs) {
            Entity entity = new Entity();
            entity.put("id", log.getId());
            entity.put("username", log.getUserName());
            if (log instanceof BusinessLog) {
                Date time = ((BusinessLog)log).getOperaTime();
                // The display pattern is read from configuration on each call and defaults to
                // "yyyy-MM-dd HH:mm".
                entity.put(
                        "time",
                        DateUtils.simpleDateFormat(
                                time,
                                Configuration.getProperty("platform.logger_show_time_pattern",
                                        "yyyy-MM-dd HH:mm")));
                entity.put("relTime", RelativeDateFormat.format(time));
            }
            entity.put("content", format(log));
            list.add(entity);
        }
        return list;
    }

    /**
     * <li>说明：将日志转换成显示信息<br>
     */
    public static String format(ILog log) {
        String pattern = "";
        // Uses exact class comparison, so only plain BusinessLog instances are rendered; null,
        // other log types and BusinessLog subclasses return "".
        if (log != null && log.getClass() == BusinessLog.class) {
            BusinessLog businessLog = (BusinessLog)log;
            // 业务日志
            pattern = Configuration.getProperty("platform.logger_show_pattern", "");
            if (StringUtils.isNotEmpty(businessLog.getModuleName())) {
                // Matcher.quoteReplacement keeps "$" and "\" in field values literal instead of
                // letting replaceAll read them as group references.
                pattern = pattern.replaceAll("[{]M[}]", Matcher.quoteReplacement(businessLog.getModuleName()));
            } else {
                pattern = pattern.replaceAll("[{]M[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getUserName())) {
                pattern = pattern.replaceAll("[{]R[}]", Matcher.quoteReplacement(businessLog.getUserName()));
            } else {
                pattern = pattern.replaceAll("[{]R[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getDepartName())) {
                pattern = pattern.replaceAll("[{]B[}]", Matcher.quoteReplacement(businessLog.getDepartName()));
            } else {
                pattern = pattern.replaceAll("[{]B[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getIp())) {
                pattern = pattern.replaceAll("[{]I[}]", Matcher.quoteReplacement(businessLog.getIp()));
            } else {
                pattern = pattern.replaceAll("[{]I[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getOperaType())) {
                pattern = pattern.replaceAll("[{]L[}]", Matcher.quoteReplacement(businessLog.getOperaType()));
            } else {
                pattern = pattern.replaceAll("[{]L[}]", "");
            }
            // {S} gets the absolute time in the configured time pattern and {X} gets the relative
            // form from RelativeDateFormat; both become empty when the operation time is null.
            if (businessLog.getOperaTime() != null) {
                pattern =
                        pattern.replaceAll(
                                "[{]S[}]",
                                DateUtils.simpleDateFormat(
                                        businessLog.getOperaTime(),
                                        Configuration.getProperty("platform.logger_show_time_pattern",
                                                "yyyy-MM-dd HH:mm")));
                pattern =
                        pattern.replaceAll("[{]X[}]",
                                RelativeDateFormat.format(businessLog.getOperaTime()));
            } else {
                pattern = pattern.replaceAll("[{]S[}]", "");
                pattern = pattern.replaceAll("[{]X[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getOperaContent())) {
                pattern = pattern.replaceAll("[{]N[}]", Matcher.quoteReplacement(businessLog.getOperaContent()));
            } else {
                pattern = pattern.replaceAll("[{]N[}]", "");
            }
            if (StringUtils.isNotEmpty(businessLog.getClientType())) {
                pattern = pattern.replaceAll("[{]H[}]", Matcher.quoteReplacement(businessLog.getClientType()));
            } else {
                pattern = pattern.replaceAll("[{]H[}]", "");
            }
        }
        return pattern;
    }

    /**
     * <li>说明：格式化登陆日志<br>
     */
    public static void format(HttpServletRequest request, LoginLog log) {
        // The client sends these values as request parameters; cookie and flash are true only for
        // exactly "1", so missing or other values give false.
        String agent = request.getParameter("agent");
        String cookie = request.getParameter("cookie"); // 0,1
        String flash = request.getParameter("flash"); // 0,1
        String resolution = request.getParameter("resolution");
        String language = request.getParameter("language");
        log.setAgent(agent);
        log.setCookie(StringUtils.isNotEmpty(cookie) && "1".equals(cookie));
        log.setFlash(StringUtils.isNotEmpty(flash) && "1".equals(flash));
        log.setResolution(resolution);
        if (StringUtils.isNotEmpty(language)) {
            // 语言
            for (String lan : LANGUAGES) {
                if (language.toLowerCase().equals(lan.split(":")[0].toLowerCase())) {
                    // Stores the label followed by the raw code in parentheses; for example,
                    // "zh-CN" matches the zh-cn entry and is stored as that label plus "(zh-CN)".
                    log.setLanguage(lan.split(":")[1] + "(" + language + ")");
                    break;
                }
            }
        }
        if (StringUtils.isNotEmpty(agent)) {
            // 客户端类型，操作系统，浏览器，浏览器内核
            log.setClientType(agent.toLowerCase().indexOf("windows") > -1 ? LogClientType.WINDOW
                    .getValue() : LogClientType.MOBILE.getValue());
            // 操作系统
            for (String os : OSS) {
                if (agent.toLowerCase().indexOf(os.toLowerCase()) > -1) {
                    // For Windows the OS is refined through WINDOW_VERSIONS; if no NT version
                    // matches, the OS stays unset even though a Windows agent was found.
                    if (os.toLowerCase().equals("windows")) {
                        for (String version : WINDOW_VERSIONS) {
                            if (agent.toLowerCase().indexOf(version.split(":")[0].toLowerCase()) > -1) {
                                log.setOs(version.split(":")[1]);
                                break;
                            }
                        }
                    } else {
                        log.setOs(os);
                    }
                    break;
                }
            }
            // 浏览器
            for (String version : BROWSER_VERSIONS) {
                if (agent.toLowerCase().indexOf(version.split(":")[0].toLowerCase()) > -1) {
                    log.setBrowser(version.split(":")[1]);
                    break;
                }
            }
            // 浏览器内核
            for (String kernel : BROWSER_KERNELS) {
                if (agent.toLowerCase().indexOf(kernel.split(":")[0].toLowerCase()) > -1) {
                    log.setBrowserKernel(kernel.split(":")[1] + "(" + kernel.split(":")[0] + ")");
                    break;
                }
            }
        }
    }

    /**
     * <li>说明：格式化服务日志<br>
     */
    public static void format(HttpServletRequest request, ServiceLog log) {
        // Joins every parameter as "name=value&", keeping the trailing "&". getParameter returns
        // only the first value of a repeated name. A request without parameters yields "".
        Enumeration e = request.getParameterNames();
        StringBuffer buffer = new StringBuffer();
        while (e.hasMoreElements()) {
            String param = (String)e.nextElement();
            buffer.append(param + "=" + request.getParameter(param) + "&");
        }
        log.setRequestParams(buffer.toString());
    }
}
