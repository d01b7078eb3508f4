/*
 * Decides whether a log record is stored, using two checks read from configuration on every call.
 * The first is a per-type on/off switch and the second is a list of class-name prefixes to
 * exclude. Because the settings are read each time, configuration changes apply from the next
 * record onward.
 */
package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;
import com.fenrito.platform.v3.util.log.bean.DBLog;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.bean.LoginLog;
import com.fenrito.platform.v3.util.log.bean.MenuLog;
import com.fenrito.platform.v3.util.log.bean.ServiceLog;
import com.fenrito.platform.v3.util.log.bean.TraceLog;
import com.fenrito.platform.v3.util.resources.Configuration;

/**
 * 日志记录控制器
 *
 */
public class LogFilter {
	
	/**
	 * 日志过滤器
	 * @param log
	 * @return
	 */
	public static synchronized boolean filter(ILog log){
		//配置的包过滤器
		String filterPackageStr = Configuration.getProperty("platform.logger_filter_package","");
		// Only the exact value "false" turns a type off. An empty or missing setting, any other
		// text, and log classes not listed here all leave logging on.
		if(log != null){
			//控制日志开关
			String loggerType = "true";
			if (log.getClass() == MenuLog.class) {
				loggerType = Configuration.getProperty("platform.logger_menu", "");
			}
			else if (log.getClass() == BusinessLog.class) {
				loggerType = Configuration.getProperty("platform.logger_business", "");
			}
			else if (log.getClass() == DBLog.class) {
				loggerType = Configuration.getProperty("platform.logger_db", "");
			}
			else if (log.getClass() == LoginLog.class) {
				loggerType = Configuration.getProperty("platform.logger_login", "");
			}
			else if (log.getClass() == ServiceLog.class) {
				loggerType = Configuration.getProperty("platform.logger_service", "");
			}
			else if (log.getClass() == TraceLog.class) {
				loggerType = Configuration.getProperty("platform.logger_trace", "");
			}
			//根据对应的开关，返回是否记录日志
			if("false".equals(loggerType)){
				return false;
			}
		}
		//不需要记录的包名
		if(StringUtils.isNotEmpty(filterPackageStr)){
			// The setting is a comma-separated list of prefixes, e.g. "com.a,com.b", and a record
			// whose class name starts with either prefix is dropped. Entries are not trimmed, so a
			// space after a comma becomes part of the prefix.
			String[] filterPackages = filterPackageStr.split(",");
			String className = log.getClassName();
			// A record with no class name skips the prefix check and is kept.
			if(StringUtils.isNotEmpty(className))
			for(String filterPackage : filterPackages){
				if(className.startsWith(filterPackage))
					return false;
			}
		}
		return true;
	}
}
