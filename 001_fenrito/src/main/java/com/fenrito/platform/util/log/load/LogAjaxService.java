/*
 * Serves three HTTP endpoints for the logging feature, reading request parameters and writing
 * output to the response. getLogs resolves a loader ID and a start time, asks LogLoader for log
 * entries, and prints them as a JSON array after LogFormatter formats them. saveMenuLog builds a
 * MenuLog from page, client and menu details, including the chain of parent menus, and passes it
 * to LoggerHelper.log. getLogDates prints seven formatted time points before or after a base time.
 */
package com.fenrito.platform.util.log.load;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.LogClientType;
import com.fenrito.platform.util.log.LogType;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.bean.MenuLog;
import com.fenrito.platform.util.log.db.LogDBLoader;
import com.fenrito.platform.util.permissions.PermissionsMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 日志相关的Ajax服务，结果以JSON输出
 */
public class LogAjaxService {
	/**
	 * 查询日志列表，以JSON数组写入响应
	 * 
	 * @param request HTTP请求
	 * @param response HTTP响应
	 */
	public void getLogs(HttpServletRequest request,HttpServletResponse response){
		String reqCnt = request.getParameter("reqCnt");
		String loaderId = request.getParameter("loaderId");		
		String userId = request.getParameter("userId");
		String startTimeStr = request.getParameter("startTime");
		String configType = request.getParameter("configType");
		String reset = request.getParameter("reset");		
		String lastQueryId = request.getParameter("lastQueryId");
		Date startTime = null;
		// Without a loaderId the session ID is used, so requests in one session share a loader ID.
		if(StringUtils.isEmpty(loaderId)){
			loaderId = request.getSession().getId();
		}
		//未指定开始时间时，首次请求从最近一条业务日志的时间开始
		if(StringUtils.isNotEmpty(startTimeStr)){  				
			// A date-only value has " 00:00" appended so that it fits the yyyy-MM-dd HH:mm pattern
			// and starts at midnight.
			if(!startTimeStr.contains(" ")){						
				startTimeStr += " 00:00";
			}
			startTime = DateUtils.parseDate(startTimeStr, "yyyy-MM-dd HH:mm");
		}else if("1".equals(reqCnt)){
			BusinessLog busiLog = (BusinessLog)(LogDBLoader.getLogDBHander()).getRecentLog(LogType.BUSINESS);
			if(busiLog!=null){
				startTime = busiLog.getOperaTime();
			}
		}
		List<ILog> logs = LogLoader.getInstance().getLogList(loaderId, userId, startTime, 
				configType, reset, lastQueryId);
		try{
			response.getWriter().print(JSONArray.fromObject(LogFormatter.format(logs)).toString());
		}catch(Exception e){
			throw new PlatformException("查询日志业务信息出错！");
		}
	}
	
	/**
	 * 记录菜单访问日志
	 * 
	 * @param request HTTP请求
	 * @param response HTTP响应
	 */
	public void saveMenuLog(HttpServletRequest request,HttpServletResponse response){
		String menuId = request.getParameter("fmdid");
		// fmdid takes precedence over rootId. With neither present, nothing is logged.
		if(StringUtils.isEmpty(menuId)){
			menuId = request.getParameter("rootId");
		}
		if(StringUtils.isNotEmpty(menuId)){
			MenuLog log = LoggerHelper.newMenuLog(getClass());
			String url = request.getParameter("url");
			log.setSessionId(request.getSession().getId());
			log.setPageLocation(url);
			log.setPageTitle(request.getParameter("title"));
			log.setDomainName(request.getParameter("domain"));
			String agent = request.getParameter("agent");
			if(StringUtils.isNotEmpty(url)){
				//去掉协议、主机、第一级路径和查询参数，得到相对路径
				url = url.replaceAll("https?://", "").replaceAll("//", "/").split("\\?")[0];
				// Example: a URL with a scheme, host, app path /app, page /page/x and a query
				// string reduces to host/app/page/x. The second slash follows app, so the relative
				// path is /page/x. With fewer than two slashes, no relative path is set.
				int position = url.indexOf("/", url.indexOf("/")+1);
				if(position>-1){
					log.setRelativePath(url.substring(position));
				}
			}
			if(StringUtils.isNotEmpty(agent)){
				// Any agent containing "windows" in any letter case counts as WINDOW, and every
				// other non-empty agent as MOBILE. An empty agent leaves the client type unset.
				log.setClientType((agent.toLowerCase().indexOf("windows")>-1?LogClientType.WINDOW.getValue():LogClientType.MOBILE.getValue()));
			}
			log.setMenuBh(menuId);
			ActionHelper logHelper = ActionHelperAuditor.getInstance().getActionHelper();
			// Without an action helper, neither the menu name nor the catalog is set.
			if(logHelper!=null){
				PermissionsMenu menu = logHelper.getMenu(menuId);
				if(menu!=null){
					log.setMenuName(menu.getMenuName());
				}
				//逐级向上拼接父菜单的编号和名称，以"/"分隔
				String catalog = "";
				String catalogName = "";
				// Example: for menu C under B under root A, the first pass prepends B and, since B
				// has a parent, a slash, giving /B. The second pass prepends A, giving A/B, and
				// the walk stops because A has no parent. The catalog lists ancestors root first
				// and excludes the menu itself. A parent the helper cannot find ends the walk
				// early.
				while(menu!=null&&StringUtils.isNotEmpty(menu.getParentId())){
					menu = logHelper.getMenu(menu.getParentId());
					if(menu==null){
						break;
					}
					catalog = menu.getMenuId() + catalog;
					catalogName = menu.getMenuName() + catalogName;
					if(StringUtils.isNotEmpty(menu.getParentId())){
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
	 * 以给定时间（默认当前时间）为基准，输出其前或后的7个时间点；
	 * contain为true时包含基准时间本身
	 * 
	 * @param request HTTP请求
	 * @param response HTTP响应
	 */
	public void getLogDates(HttpServletRequest request,HttpServletResponse response){
		String time = request.getParameter("time");
		String type = request.getParameter("type");
		String contain = request.getParameter("contain");
		Date date = null;
		// init and skip are the inclusive start and exclusive end of the offsets passed to
		// DateUtils.delay together with the base date.
		int init = 1;
		int skip = 8;
		List<String> logDates = new ArrayList<String>();
		if(StringUtils.isNotEmpty(time)){
			date = DateUtils.parseDate(time,"yyyy-MM-dd HH:mm");
		}else{
			date = new Date();
		}
		// Offsets: next gives 1..7, next with contain gives 0..6, prev gives -7..-1, and prev with
		// contain gives -6..0. Each range has seven values, and any type other than prev is
		// treated as next.
		if("prev".equals(type)){
			init = -7;
			skip = 0;
			if("true".equals(contain)){
				init++;
				skip++;
			}
		}else{
			if("true".equals(contain)){
				init--;
				skip--;
			}
		}
		for(int i=init;i<skip;i++){
			logDates.add(DateUtils.simpleDateFormat(DateUtils.delay(date, 5, i), "yyyy-MM-dd HH:mm"));
		}
		try {
			response.getWriter().print(JSONArray.fromObject(logDates));
		} catch (IOException e) {
			// A write failure is only printed, so the caller receives no error.
			e.printStackTrace();
		}
	}
	
}
