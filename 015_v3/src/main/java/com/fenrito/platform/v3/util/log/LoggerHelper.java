/*
 * Builds log records and hands them to a storage backend. Each factory method creates one kind of
 * log, and initLog fills in the current user, the caller's class name and the current thread. The
 * Class overloads pass the class name, or an empty string when the class is null. The message
 * methods build a business log from operation details, with the level defaulting to INFO. log
 * picks a local or remote backend on first use and sends every record to it.
 */
package com.fenrito.platform.v3.util.log;

import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;
import com.fenrito.platform.v3.util.log.bean.DBLog;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.bean.LoginLog;
import com.fenrito.platform.v3.util.log.bean.MenuLog;
import com.fenrito.platform.v3.util.log.bean.ServiceLog;
import com.fenrito.platform.v3.util.log.bean.TraceLog;
import com.fenrito.platform.v3.util.log.load.LogFormatter;
import com.fenrito.platform.v3.util.log.save.ILogger;
import com.fenrito.platform.v3.util.log.save.LocalLogger;
import com.fenrito.platform.v3.util.log.save.RemoteLogger;
import com.fenrito.platform.v3.util.resources.Configuration;

import javax.servlet.http.HttpServletRequest;

public class LoggerHelper {
	//日志保存者对象
	private static volatile ILogger logger = null;
	
	/**系统级别日志处理的工具方法*/
	public static MenuLog newMenuLog(Class<?> clazz){
		// A null class gives an empty class name rather than a NullPointerException; the same
		// holds for every Class overload below.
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
	
	public static LoginLog newLoginLog(HttpServletRequest request, Class<?> clazz){
		return newLoginLog(request, clazz != null ? clazz.getName() : "");
	}
	
	public static LoginLog newLoginLog(HttpServletRequest request, String className){
		LoginLog loginLog = newLoginLog(className);
		// initLog runs before LogFormatter.format, so anything format writes to the same fields
		// replaces the user and thread values.
		LogFormatter.format(request, loginLog);
		return loginLog;
	}
	
	public static BusinessLog newBusinessLog(Class<?> clazz){
		return newBusinessLog(clazz != null ? clazz.getName() : "");
	}
	
	public static BusinessLog newBusinessLog(String className){
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		BusinessLog log = new BusinessLog();		
		initLog(log, className);
		// The IP comes from the ActionHelper returned by ActionHelperAuditor's instance; when that
		// is null, the IP stays null.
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
	
	public static ServiceLog newServiceLog(HttpServletRequest request, Class<?> clazz){
		return newServiceLog(request, clazz != null ? clazz.getName() : "");
	}
	
	public static ServiceLog newServiceLog(HttpServletRequest request, String className){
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
	
	/**业务级别日志处理的工具方法*/
	public static BusinessLog message(String message, String moduleName, 
			LogOperaType operaType, LogClientType clientType, Class<?> clazz
	){
		return message(
			message, 
			moduleName,
			operaType,
			clientType,
			clazz != null ? clazz.getName() : "",
			LogLevel.INFO
		);
	}

	public static BusinessLog message(String message, String moduleName, 
			LogOperaType operaType, LogClientType clientType, String className
	){
		return message(
			message, 
			moduleName,
			operaType,
			clientType,
			className, 
			LogLevel.INFO
		);
	}
	
	public static BusinessLog message(String message, String moduleName, 
			LogOperaType operaType, LogClientType clientType, 
			Class<?> clazz, LogLevel level
	){
		return message(
			message, 
			moduleName,
			operaType,
			clientType,
			clazz != null ? clazz.getName() : "",
			level
		);
	}
	
	public static BusinessLog message(String message, String moduleName, 
			LogOperaType operaType, LogClientType clientType, 
			String className, LogLevel level
	){
		// A class name that StringUtils.isNotEmpty rejects is replaced with an empty string.
		BusinessLog log = newBusinessLog(StringUtils.isNotEmpty(className) ? className : "");		
		log.setOperaContent(message);
		// A null level is stored as 0, below every LogLevel value, which run from 1 for NOTSET to
		// 9 for FATAL.
		log.setLevel(level != null ? level.getLevel() : 0);
		log.setModuleName(moduleName);
		// Stores the enum's display label rather than its constant name; a null operation or
		// client type stores null.
		log.setOperaType(operaType != null ? operaType.getValue() : null);
		log.setClientType(clientType != null ? clientType.getValue() : null);
		return log;
	}
	
	/**初始化公用参数*/
	public static void initLog(ILog log, String className){
		UserVO user = UserHelper.getUser(ActionHelper.getShareId());
		
		// Without a current user, the user and department fields are left as they were.
		if(user != null){
			log.setUserId(user.getYhid());
			log.setUserName(user.getYhmc());
			log.setDepartId(user.getBmbh());
			log.setDepartName(user.getBmmc());
		}

		log.setClassName(className);
		
		// The thread id is stored as a decimal string, e.g. id 17 becomes "17".
		log.setThreadId(Thread.currentThread().getId() + "");
		log.setThreadName(Thread.currentThread().getName());
	}
	
	/**入库*/
	public static void log(ILog log){
		// Double-checked locking on the volatile field creates the backend once; the configured
		// type is read only then, so later changes to platform.logger_type have no effect.
		if(logger == null){
			synchronized(LoggerHelper.class){
				if(logger == null){
					String loggerType = Configuration.getProperty(LogConstants.LOGGER_TYPE, 
						LogConstants.LOGGER_TYPE_LOCAL
					);
					// Only the exact, case-sensitive value "remote" selects RemoteLogger; an unset
					// property defaults to "local", and any other value, such as "Remote", also
					// gives LocalLogger.
					if(LogConstants.LOGGER_TYPE_REMOTE.equals(loggerType)){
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
