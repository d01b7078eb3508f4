/*
 * Facade that builds and records log records. Each newXxxLog overload turns its class into a name,
 * using "" for a null class. It creates the record bean and fills in user, class and thread fields
 * through initLog. Request variants then let LogFormatter add request data. The message overloads
 * build a business log with content, level, module and types but do not record it; log() sends any
 * record to a sink that is chosen once from configuration.
 */
package com.fenrito.platform.util.log;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.log.bean.DBLog;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.bean.LoginLog;
import com.fenrito.platform.util.log.bean.MenuLog;
import com.fenrito.platform.util.log.bean.ServiceLog;
import com.fenrito.platform.util.log.bean.TraceLog;
import com.fenrito.platform.util.log.load.LogFormatter;
import com.fenrito.platform.util.log.save.ILogger;
import com.fenrito.platform.util.log.save.LocalLogger;
import com.fenrito.platform.util.log.save.RemoteLogger;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>日志组件的外观类，用于提供初始日志对象和记录日志的静态方法</p>
 * 
 *
 */
public class LoggerHelper {
	
	/**
	 * Volatile so that the double-checked creation in log() publishes a fully built logger to
	 * other threads.
	 */
	private static volatile ILogger logger = null;
	
	public static MenuLog newMenuLog(Class<?> clazz){
		return newMenuLog(clazz != null ? clazz.getName() : "");
	}
	
	public static MenuLog newMenuLog(String className){
		MenuLog log = new MenuLog();
		initLog(log, className);
		return log;
	}
	
	public static LoginLog newLoginLog(Class<?> clazz){
		return newLoginLog(clazz != null ? clazz.getName() : "");
	}
	
	public static LoginLog newLoginLog(String className){
		LoginLog log = new LoginLog();
		initLog(log, className);
		return log;
	}
	
	public static LoginLog newLoginLog(HttpServletRequest request,Class<?> clazz){
		return newLoginLog(request, clazz != null ? clazz.getName() : "");
	}
	
	public static LoginLog newLoginLog(HttpServletRequest request,String className){
		LoginLog loginLog = newLoginLog(className);
		// Runs after initLog, so request data is applied to a record whose user and thread fields
		// are already set.
		LogFormatter.format(request, loginLog);
		return loginLog;
	}
	
	public static BusinessLog newBusinessLog(Class<?> clazz){
		return newBusinessLog(clazz != null ? clazz.getName() : "");
	}
	
	public static BusinessLog newBusinessLog(String className){
		// The IP comes from the action helper of the current request; with none, the IP stays
		// null.
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		BusinessLog log = new BusinessLog();
		initLog(log, className);
		log.setIp(helper != null ? helper.getIp() : null);
		return log;
	}
	
	public static DBLog newDBLog(Class<?> clazz){
		return newDBLog(clazz != null ? clazz.getName() : "");
	}
	
	public static DBLog newDBLog(String className){
		DBLog log = new DBLog();
		initLog(log, className);
		return log;
	}
	
	public static ServiceLog newServiceLog(HttpServletRequest request,Class<?> clazz){
		return newServiceLog(request, clazz != null ? clazz.getName() : "");
	}
	
	public static ServiceLog newServiceLog(HttpServletRequest request,String className){
		ServiceLog serviceLog = newServiceLog(className);
		LogFormatter.format(request, serviceLog);
		return serviceLog;
	}
	
	public static ServiceLog newServiceLog(Class<?> clazz){
		return newServiceLog(clazz != null ? clazz.getName() : "");
	}
	
	public static ServiceLog newServiceLog(String className){
		ServiceLog log = new ServiceLog();
		initLog(log, className);
		return log;
	}
	
	public static TraceLog newTraceLog(Class<?> clazz){
		return newTraceLog(clazz != null ? clazz.getName() : "");
	}
	
	public static TraceLog newTraceLog(String className){
		TraceLog log = new TraceLog();
		initLog(log, className);
		return log;
	}
	
	public static BusinessLog message(String message,String moduleName,LogOperaType operaType,LogClientType clientType,Class<?> clazz){
		return message(message,moduleName,operaType,clientType,clazz != null ? clazz.getName() : "",LogLevel.INFO);
	}
	
	public static BusinessLog message(String message,String moduleName,LogOperaType operaType,LogClientType clientType, String className){
		return message(message,moduleName,operaType,clientType,className,LogLevel.INFO);
	}
	
	public static BusinessLog message(String message,String moduleName,LogOperaType operaType,LogClientType clientType,Class<?> clazz,LogLevel level){
		return message(message,moduleName,operaType,clientType,clazz != null ? clazz.getName() : "",level);
	}
	/**
	 * 简化相关代码
	 * @param message
	 * @param moduleName
	 * @param operaType
	 * @param clientType
	 * @param className
	 * @param level
	 */
	public static BusinessLog message(String message,String moduleName,LogOperaType operaType,LogClientType clientType, String className,LogLevel level){
		// A null or empty className is recorded as "".
		BusinessLog log = newBusinessLog(StringUtils.isNotEmpty(className) ? className : "");
		log.setOperaContent(message);
		// A null level becomes 0, while null operation or client types are stored as null.
		log.setLevel(level != null ? level.getLevel() : 0);
		log.setModuleName(moduleName);
		log.setOperaType(operaType != null ? operaType.getValue() : null);
		log.setClientType(clientType != null ? clientType.getValue() : null);
		// The record is only built here; callers must pass it to log() to have it saved.
		return log;
	}
	
	/**
	 * 初始化通用属性
	 * @param log
	 * @param className
	 */
	public static void initLog(ILog log,String className){
		// The user is found by the share id of the current request; if no user matches, the user
		// and department fields stay unset.
		IUser user = JDBCUsersCache.getInstance().getUser(ActionHelper.getShareId());
		if(user != null){
			log.setUserId(user.getUserId());
			log.setUserName(user.getUserName());
			log.setDepartId(user.getDepartment());
			log.setDepartName(user.getDepartmentName());
		}
		log.setClassName(className);
		// The thread id is stored as a decimal string, for example 1 becomes "1".
		log.setThreadId(Thread.currentThread().getId()+"");
		log.setThreadName(Thread.currentThread().getName());
	}
	
	/**
	 * 记录日志到文件或数据库
	 * @param log
	 */
	public static void log(ILog log){
		
		// The sink is chosen on first use and kept for the life of the class, so later changes to
		// platform.logger_type have no effect.
		if(logger == null){
			synchronized(LoggerHelper.class){
				if(logger == null){
					String loggerType = Configuration.getProperty("platform.logger_type","local");
					// Only the exact value "remote" selects the remote sink; any other value, or
					// an unset property (default "local"), selects the local one.
					if("remote".equals(loggerType)){
						logger = new RemoteLogger();
					}else{
						logger = new LocalLogger();
					}
				}
			}
		}
		
		logger.log(log);
	}

}
