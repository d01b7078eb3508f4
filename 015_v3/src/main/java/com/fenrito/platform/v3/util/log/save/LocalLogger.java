/*
 * Fills in log records and queues them for storage inside the platform. log first asks LogFilter
 * whether the record's type and class name are switched on. If so, resetLog assigns a unique id,
 * fills user and department details from the user id and sets any missing timestamps, then the
 * record goes to the shared LogManager queue, which writes it out in batches later. Records the
 * filter rejects are neither changed nor queued.
 */
package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.log.bean.BusinessLog;
import com.fenrito.platform.v3.util.log.bean.DBLog;
import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.bean.LoginLog;
import com.fenrito.platform.v3.util.log.bean.MenuLog;
import com.fenrito.platform.v3.util.log.bean.ServiceLog;
import com.fenrito.platform.v3.util.log.bean.TraceLog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 当日志记录及查询功能安装在平台内部时，通过该类来完成日志的记录
 *
 */
public class LocalLogger implements ILogger {
	
	private LogManager logManager;
	
	/**
	 * Static, so every LocalLogger in the JVM draws ids from one increasing sequence.
	 */
	private static final AtomicLong LAST_ID = new AtomicLong();
	
	private static long nextId() {
		// Atomically takes the larger of the clock and the last id plus one. If the last id was
		// 1000 and the clock reads 999, the result is max(999, 1001) = 1001, so ids never repeat
		// or go backwards even when the clock does.
		return LAST_ID.accumulateAndGet(System.currentTimeMillis(), (last, now) -> Math.max(now, last + 1));
	}
	
	public LocalLogger() {
		// Every LocalLogger shares one LogManager, and the first getInstance call starts its
		// periodic flush.
		logManager = LogManager.getInstance();
	}
	
	@Override
	public void log(ILog log) {
		if(LogFilter.filter(log)){
			// Filled in before queuing, so the record's id and default times reflect the moment of
			// logging, not the moment the batch is written.
			resetLog(log);
			this.logManager.addLog(log);
		}
	}
	
	/**
	 * 补充完整对象的属性值
	 * @param log
	 */
	public void resetLog(ILog log){
		// The id is the current time in milliseconds, raised by one within the same millisecond so
		// that it stays unique.
		log.setId(nextId() + "");
		// User details are looked up only when a user id is set and no user name is. A record that
		// already carries a name is left as is, and an unknown user id leaves all four fields
		// unchanged.
		if(StringUtils.isNotEmpty(log.getUserId()) && StringUtils.isEmpty(log.getUserName())){
			UserVO user = UserHelper.getUser(log.getUserId());
			if(user != null){
				log.setUserId(user.getYhid());
				log.setUserName(user.getYhmc());
				log.setDepartId(user.getBmbh());
				log.setDepartName(user.getBmmc());
			}
		}
		// Compares exact classes, so a subclass of one of these log types gets no timestamps
		// filled in.
		if(log.getClass() == MenuLog.class){
			if(((MenuLog)log).getViewTime() == null)
				((MenuLog)log).setViewTime(new Date());
		}
		else if(log.getClass() == BusinessLog.class){
			if(((BusinessLog)log).getOperaTime() == null)
				((BusinessLog)log).setOperaTime(new Date());
		}
		else if(log.getClass() == DBLog.class){
			// Duration is filled only when a start time exists and use time is still 0. For
			// example, start 10:00:00.000 and end 10:00:01.250 give 1250 milliseconds. An end time
			// filled here is the moment of logging.
			if(((DBLog)log).getStartTime() != null){
				if(((DBLog)log).getEndTime() == null)
					((DBLog)log).setEndTime(new Date());
				if(((DBLog)log).getUseTime() == 0){
					((DBLog)log).setUseTime((int) (((DBLog)log).getEndTime().getTime() - ((DBLog)log).getStartTime().getTime()));
				}
			}
		}
		else if(log.getClass() == ServiceLog.class){
			if(((ServiceLog)log).getStartTime() != null){
				if(((ServiceLog)log).getEndTime() == null)
					((ServiceLog)log).setEndTime(new Date());
				if(((ServiceLog)log).getUseTime() == 0){
					((ServiceLog)log).setUseTime((int) (((ServiceLog)log).getEndTime().getTime() - ((ServiceLog)log).getStartTime().getTime()));
				}
			}
		}
		else if(log.getClass() == TraceLog.class){
			if(((TraceLog)log).getTraceTime() == null)
				((TraceLog)log).setTraceTime(new Date());
		}
		else if(log.getClass() == LoginLog.class){
			if(((LoginLog)log).getLoginTime() == null)
				((LoginLog)log).setLoginTime(new Date());
		}
	}
}
