/*
 * Decides whether a log entry may be saved, using two configuration checks: a per-type on/off
 * switch and a list of class-name prefixes to exclude.
 */
package com.fenrito.platform.util.log.save;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.log.bean.BusinessLog;
import com.fenrito.platform.util.log.bean.DBLog;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.bean.LoginLog;
import com.fenrito.platform.util.log.bean.MenuLog;
import com.fenrito.platform.util.log.bean.ServiceLog;
import com.fenrito.platform.util.log.bean.TraceLog;
import com.fenrito.platform.util.resources.Configuration;

public class LogFilter {

    /**
     * 返回true：目标允许保存，false：目标不允许保存
     * 
     * @param log
     * @return
     */
    public synchronized static boolean filter(ILog log) {
        if (log != null) {
            // Stays "true" for classes not listed below, so unknown log types are never rejected
            // by the type switch; an unset property yields "", which also passes.
            String loggerType = "true";
            // 日志类型过滤
            if (log.getClass() == MenuLog.class) {
                loggerType = Configuration.getProperty("platform.logger_menu", "");
            } else if (log.getClass() == BusinessLog.class) {
                loggerType = Configuration.getProperty("platform.logger_business", "");
            } else if (log.getClass() == DBLog.class) {
                loggerType = Configuration.getProperty("platform.logger_db", "");
            } else if (log.getClass() == LoginLog.class) {
                loggerType = Configuration.getProperty("platform.logger_login", "");
            } else if (log.getClass() == ServiceLog.class) {
                loggerType = Configuration.getProperty("platform.logger_service", "");
            } else if (log.getClass() == TraceLog.class) {
                loggerType = Configuration.getProperty("platform.logger_trace", "");
            }
            // Only the exact text "false" disables a type; any other value, including empty, lets
            // it through.
            if ("false".equals(loggerType)) {
                return false;
            }
        }
        // 包路径过滤
        String filterPackageStr = Configuration.getProperty("platform.logger_filter_package", "");
        if (StringUtils.isNotEmpty(filterPackageStr)) {
            // Entries are matched as raw prefixes and are not trimmed, so "com.a,com.b" rejects
            // class names starting with "com.a" or "com.b", while a space after a comma would
            // become part of the next prefix.
            String[] filterPackages = filterPackageStr.split(",");
            String className = log.getClassName();
            // An entry with no class name skips the prefix check and is accepted.
            if (StringUtils.isNotEmpty(className)) {
                for (String filterPackage : filterPackages) {
                    if (className.startsWith(filterPackage)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
