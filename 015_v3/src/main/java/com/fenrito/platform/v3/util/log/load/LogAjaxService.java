/*
 * Serves three servlet actions for the log viewer: returning a loader's pending logs as JSON,
 * recording a menu-click log, and returning seven timestamps for scroll loading. getLogs passes
 * its parameters to the LogLoader singleton, which keeps per-loader state between calls, and
 * serialises the entities that LogFormatter builds. saveMenuLog fills a MenuLog from the request
 * and resolves the menu name and ancestor path through the current ActionHelper before handing the
 * record to LoggerHelper.
 */
package com.fenrito.platform.v3.util.log.load;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.log.LogClientType;
import com.fenrito.platform.v3.util.log.LogType;
import com.fenrito.platform.v3.util.log.LoggerHelper;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.bean.MenuLog;
import com.fenrito.platform.v3.util.log.db.LogDBLoader;
import com.fenrito.platform.v3.util.permissions.PermissionsMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 描述：日志逻辑类<br>
 * 类名：LogAjaxService
 */
public class LogAjaxService {

    /**
     * <li>说明：查询日志业务信息
     */
    public void getLogs(HttpServletRequest request, HttpServletResponse response) {
        String reqCnt = request.getParameter("reqCnt");
        String loaderId = request.getParameter("loaderId");
        String userId = request.getParameter("userId");
        String startTimeStr = request.getParameter("startTime");
        String configType = request.getParameter("configType");
        String reset = request.getParameter("reset");
        String lastQueryId = request.getParameter("lastQueryId");
        Date startTime = null;
        // Without an explicit loaderId, the session id becomes the key, so repeated polls from one
        // session share a single loading state in LogLoader.
        if (StringUtils.isEmpty(loaderId)) {
            loaderId = request.getSession().getId();
        }
        if (StringUtils.isNotEmpty(startTimeStr)) {
            // A date-only value gets " 00:00" appended so that it still fits the "yyyy-MM-dd
            // HH:mm" pattern, meaning midnight of that day.
            if (!startTimeStr.contains(" ")) {
                startTimeStr += " 00:00";
            }
            startTime = DateUtils.parseDate(startTimeStr, "yyyy-MM-dd HH:mm");
        } else {
            // With no start time given, only the first request (reqCnt "1") starts from the newest
            // business log in the database; later requests, or an empty table, pass a null start
            // time.
            if ("1".equals(reqCnt)) {
                /**
                 * 首次加载日志的起始时间为数据库中日志的最大时间
                 */
                BusinessLog busiLog = ((BusinessLog)LogDBLoader.getLogDBHander().getRecentLog(LogType.BUSINESS));
                if (busiLog != null) {
                    startTime = busiLog.getOperaTime();
                }
            }
        }
        // A reset value of "true" makes LogLoader discard this loader's state and begin again.
        List<ILog> logs = LogLoader.getInstance().getLogList(loaderId, userId, startTime, configType, reset,
                lastQueryId);
        // Any failure while writing the JSON is rethrown as a PlatformException, so the caller
        // sees an error rather than an empty response.
        try {
            response.getWriter().print(JSONArray.fromObject(LogFormatter.format(logs)).toString());
        } catch (Exception e) {
            throw new PlatformException("查询日志业务信息出错！");
        }
    }

    /**
     * <li>说明：点击菜单 保存菜单日志信息
     * 
     */
    public void saveMenuLog(HttpServletRequest request, HttpServletResponse response) {
        // The menu id comes from fmdid, or from rootId when fmdid is empty; if both are empty
        // nothing is logged.
        String menuId = request.getParameter("fmdid");
        if (StringUtils.isEmpty(menuId)) {
            menuId = request.getParameter("rootId");
        }
        if (StringUtils.isNotEmpty(menuId)) {
            MenuLog log = LoggerHelper.newMenuLog(this.getClass());
            String url = request.getParameter("url");
            log.setSessionId(request.getSession().getId());
            log.setPageLocation(url);
            log.setPageTitle(request.getParameter("title"));
            log.setDomainName(request.getRemoteHost());
            String agent = request.getParameter("agent");
            // 相对路径
            if (StringUtils.isNotEmpty(url)) {
                url = url.replaceAll("https?://", "").replaceAll("//", "/").split("\\?")[0];
                // 第2个斜杠开始截取
                int position = url.indexOf("/", url.indexOf("/") + 1);
                if (position > -1) {
                    log.setRelativePath(url.substring(position));
                }
            }
            // Any agent containing "windows" in any case counts as the Windows client type; every
            // other non-empty agent counts as mobile.
            if (StringUtils.isNotEmpty(agent)) {
                log.setClientType(agent.toLowerCase().indexOf("windows") > -1 ? LogClientType.WINDOW.getValue()
                        : LogClientType.MOBILE.getValue());
            }
            log.setMenuBh(menuId);
            // Menu name and catalog are filled only when an ActionHelper is available for the
            // current call; otherwise the log is saved with just the menu id.
            ActionHelper logHelper = ActionHelperAuditor.getInstance().getActionHelper();
            if (logHelper != null) {
                PermissionsMenu menu = logHelper.getMenu(menuId);
                if (menu != null) {
                    log.setMenuName(menu.getMenuName());
                }
                String catalog = "";
                String catalogName = "";
                // Walks up the parent chain, prepending each ancestor's id and name, with a "/"
                // before every ancestor that has a parent. For C under B under A, catalog becomes
                // "A/B". The clicked menu itself is not included, and the walk stops at a menu
                // with no parent or at an unresolvable parent id.
                while (menu != null && StringUtils.isNotEmpty(menu.getParentId())) {
                    menu = logHelper.getMenu(menu.getParentId());
                    if (menu == null) {
                        break;
                    }
                    catalog = menu.getMenuId() + catalog;
                    catalogName = menu.getMenuName() + catalogName;
                    if (StringUtils.isNotEmpty(menu.getParentId())) {
                        catalog = "/" + catalog;
                        catalogName = "/" + catalogName;
                    }
                }
                log.setMenuCatalog(catalog);
                log.setMenuCatalogName(catalogName);
            }
            LoggerHelper.log(log);
        }
    }

    /**
     * 滚动加载
     * 
     */
    public void getLogDates(HttpServletRequest request, HttpServletResponse response) {
        String time = request.getParameter("time");
        String type = request.getParameter("type");
        String contain = request.getParameter("contain");
        Date date = null;
        int init = 1;
        int skip = 8;
        List<String> logDates = new ArrayList<String>();
        if (StringUtils.isNotEmpty(time)) {
            date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm");
        } else {
            date = new Date();
        }
        // Picks the range of offsets passed to DateUtils.delay. The default range is 1..7; with
        // contain "true" it is 0..6. For "prev" the range is -7..-1, or -6..0 with contain.
        if ("prev".equals(type)) {
            init = -7;
            skip = 0;
            if ("true".equals(contain)) {
                init++;
                skip++;
            }
        } else {
            if ("true".equals(contain)) {
                init--;
                skip--;
            }
        }
        // 获取7天的日志
        for (int i = init; i < skip; i++) {
            // Each offset i is applied to the base time with field argument 5, and the result is
            // formatted back to "yyyy-MM-dd HH:mm".
            logDates.add(DateUtils.simpleDateFormat(DateUtils.delay(date, 5, i), "yyyy-MM-dd HH:mm"));
        }
        // An IOException here is only printed, and the response is left without a body.
        try {
            response.getWriter().print(JSONArray.fromObject(logDates));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
