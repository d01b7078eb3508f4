/*
 * Stamps each accepted log entry with a unique time-based ID, fills in user and department details
 * and any missing timestamps or durations, then hands the entry to the shared LogManager. log
 * first asks LogFilter whether the entry may be saved; only then does resetLog complete it and
 * addLog take it. IDs come from one static counter shared by every LocalLogger instance.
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
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 平台操作日志记录类
 */
public class LocalLogger implements ILogger {

    private LogManager logManager = LogManager.getInstance();

    /**
     * Last ID handed out, shared by all instances so IDs stay unique across loggers in the same
     * JVM.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private static long nextId() {
        // Uses the current millisecond time unless that is not greater than the last ID, in which
        // case last+1 is used; e.g. last 1000 and now 1000 gives 1001, while now 1005 gives 1005.
        // The atomic update keeps this correct under concurrent calls.
        return LAST_ID.accumulateAndGet(System.currentTimeMillis(), (last, now) -> Math.max(now, last + 1));
    }

    @Override
    public void log(ILog log) {
        if (LogFilter.filter(log)) {
            resetLog(log);
            logManager.addLog(log);
        }
    }

    /**
     * 如果部分信息为空，则自动计算其他信息，比如耗时等
     * 
     * @param log
     */
    @SuppressWarnings("deprecation")
    public void resetLog(ILog log) {
        // ID:当前时间戳（毫秒），同一毫秒内依次递增以保持唯一
        log.setId(nextId() + "");
        // 用户名称、部门
        if (StringUtils.isNotEmpty(log.getUserId()) && StringUtils.isEmpty(log.getUserName())) {
            // The lookup runs only when a user ID is present and no user name was supplied; if the
            // cache has no such user, the fields are left as they were.
            IUser user = JDBCUsersCache.getInstance().getUser(log.getUserId());
            if (user != null) {
                log.setUserId(user.getUserId());
                log.setUserName(user.getUserName());
                log.setDepartId(user.getDepartment());
                log.setDepartName(user.getDepartmentName());
            }
        }

        // The class comparison is exact, so a subclass of any of these log types gets none of the
        // defaults below.
        if (log.getClass() == MenuLog.class) {
            if (((MenuLog) log).getViewTime() == null) {
                ((MenuLog) log).setViewTime(new Date());
            }
        } else if (log.getClass() == BusinessLog.class) {
            if (((BusinessLog) log).getOperaTime() == null) {
                ((BusinessLog) log).setOperaTime(new Date());
            }
        } else if (log.getClass() == DBLog.class) {
            if (((DBLog) log).getStartTime() != null) {
                if (((DBLog) log).getEndTime() == null) {
                    ((DBLog) log).setEndTime(new Date());
                }
                // A duration of 0 counts as unset and is derived as end minus start in
                // milliseconds; a start of 12:00:00.000 and an end of 12:00:01.250 give 1250.
                if (((DBLog) log).getUseTime() == 0) {
                    ((DBLog) log).setUseTime(
                            (int) (((DBLog) log).getEndTime().getTime() - ((DBLog) log).getStartTime().getTime()));
                }
            }
        } else if (log.getClass() == ServiceLog.class) {
            if (((ServiceLog) log).getStartTime() != null) {
                if (((ServiceLog) log).getEndTime() == null) {
                    ((ServiceLog) log).setEndTime(new Date());
                }
                if (((ServiceLog) log).getUseTime() == 0) {
                    ((ServiceLog) log).setUseTime((int) (((ServiceLog) log).getEndTime().getTime()
                            - ((ServiceLog) log).getStartTime().getTime()));
                }
            }
        } else if (log.getClass() == TraceLog.class) {
            if (((TraceLog) log).getTraceTime() == null) {
                ((TraceLog) log).setTraceTime(new Date());
            }
        } else if (log.getClass() == LoginLog.class) {
            if (((LoginLog) log).getLoginTime() == null) {
                ((LoginLog) log).setLoginTime(new Date());
            }
        }
    }

}
