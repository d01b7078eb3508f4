/*
 * Buffers one record per served client request in memory and writes the records to the database in
 * batches. A write happens when the active buffer reaches CACHE_SIZE entries, or when the Quartz
 * job RequestLoggerJob calls forceSaveLog on its schedule. Two lists and two locks form a pair of
 * buffers, and the static judgeFlag picks which one is active. Each database write flips that
 * flag, so later log calls fill the other list. The single instance is built when the class loads,
 * and its constructor creates the scheduler and registers or resumes the job, so periodic flushing
 * starts as soon as the class is first used.
 */
package com.fenrito.platform.mobile.server.http;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.server.system.bean.DataRequestLog;
import com.fenrito.platform.mobile.server.system.service.DataRequestLogService;
import com.fenrito.platform.v3.util.NumericUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.TransactionManager;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class HttpClientRequestLogger {

	/**
	 * LOG_CACHE pairs with LOCK and LOG_CACHE_SLAVE pairs with LOCK_SLAVE; additions to and
	 * clearing of both lists happen inside blocks synchronized on HttpClientRequestLogger.class.
	 */
	private static final List<DataRequestLog> LOG_CACHE = new ArrayList<DataRequestLog>();
	private static final List<DataRequestLog> LOG_CACHE_SLAVE = new ArrayList<DataRequestLog>();
	
	/**
	 * true selects LOG_CACHE and LOCK, false selects LOG_CACHE_SLAVE and LOCK_SLAVE; saveLogToDb
	 * inverts it on every write.
	 */
	private static boolean judgeFlag = true;
	
	private static final ReentrantLock LOCK = new ReentrantLock();
	private static final ReentrantLock LOCK_SLAVE = new ReentrantLock();

	// 缓存达到该条数时入库
	private static final int CACHE_SIZE = NumericUtils.parseInteger(Configuration.getProperty("emop.server.logs.size", "100"));

	private DataRequestLogService logService = new DataRequestLogService();

	/**
	 * Created during static initialisation, so the constructor, and with it scheduler start-up,
	 * runs once when the class is first used.
	 */
	private static HttpClientRequestLogger logger = new HttpClientRequestLogger();

	private static Scheduler innerScheduler;
	private static final String JOB_NAME = "RequestLoggerPersist";
	private static final String JOB_GROUPNAME = "RequestLogger";
	
	/**
	 * If the scheduler cannot be obtained or the job cannot be scheduled, only a warning is
	 * logged, and writes then happen only through the size threshold in saveLog.
	 */
	private HttpClientRequestLogger() {
		SchedulerFactory innerSchedulerFactory = new StdSchedulerFactory();
		try {
			innerScheduler = innerSchedulerFactory.getScheduler();
			// 启动自动持久化客户端访问记录
			startAutoSave();
		} catch (SchedulerException e) {
			SysLog.warn(getClass(), "无法创建任务调度器以完成定时对终端访问记录的持久化");
		}
	}

	public static synchronized HttpClientRequestLogger getIntance() {
		return logger;
	}

	/**
	 * Builds one DataRequestLog, adds it to the active buffer and then checks the size threshold;
	 * the elapsed time is now minus startTime, so a start of 10:00:00.000 and an end of
	 * 10:00:01.250 store hssj 1250 ms, and an empty userId or machineNumber is stored as WEB.
	 */
	public void log(String machineNumber, String serviceName, String userId, Date startTime, int respnoseSize) {
		Date endTime = new Date();
		SysLog.info(getClass(), "机器【{}】请求【{}】服务,请求时间：{},响应大小：{}", machineNumber, serviceName, (endTime.getTime() - startTime.getTime()), respnoseSize);
		DataRequestLog requestLog = new DataRequestLog();
		requestLog.setFwmc(serviceName);
		requestLog.setDqyh(StringUtils.isEmpty(userId) ? "WEB" : userId);
		requestLog.setKhdbh(StringUtils.isEmpty(machineNumber) ? "WEB" : machineNumber);
		requestLog.setQqsj(startTime);
		requestLog.setXysj(endTime);
		requestLog.setXydx(respnoseSize);
		requestLog.setHssj((int) (endTime.getTime() - startTime.getTime()));
		// Keeps the add from overlapping a flush that is copying and clearing the same list.
		synchronized (HttpClientRequestLogger.class) {
			getCache().add(requestLog);
		}
		saveLog();
	}

	/**
	 * Writes only when the active buffer holds at least CACHE_SIZE records; smaller buffers wait
	 * for the next call or for the scheduled forceSaveLog.
	 */
	protected void saveLog() throws PlatformException {
		List<DataRequestLog> cache = getCache();
		ReentrantLock lock = getLock();
		if (cache.size() >= CACHE_SIZE) {
			safeSaveLog(cache, lock);
		}
	}
	
	/**
	 * Writes the active buffer whatever its size, returning early when it is empty so no empty
	 * transaction is opened.
	 */
	protected void forceSaveLog() throws PlatformException {
		List<DataRequestLog> cache = getCache();
		ReentrantLock lock = getLock();
		if(CollectionUtils.isEmpty(cache)){
			return;
		}
		safeSaveLog(cache, lock);
	}
	
	/**
	 * While holding the chosen lock, copies the buffer and clears it under the class monitor, so
	 * records logged during the database write land in the list instead of being written twice;
	 * the lock is released after the write, and again in finally only if the write threw, and
	 * exceptions are logged rather than rethrown.
	 */
	private void safeSaveLog(List<DataRequestLog> cache,ReentrantLock lock){
		try {
			lock.lock();
			List<DataRequestLog> batch;
			synchronized (HttpClientRequestLogger.class) {
				batch = new ArrayList<DataRequestLog>(cache);
				cache.clear();
			}
			saveLogToDb(batch);
			lock.unlock();
		} catch (Exception e) {
			SysLog.error(getClass(), e.getMessage());
		} finally {
			if(lock.isHeldByCurrentThread()){
				lock.unlock();
			}
		}
	}

	private void saveLogToDb(List<DataRequestLog> cache) throws PlatformException {
		// Flipping here, after the copy, sends later log calls to the other list and lock.
		judgeFlag = !judgeFlag;
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			// All records of a batch share one transaction, so one failed insert rolls back the
			// whole batch; the source list was already cleared, so those records are not buffered
			// again.
			transactionManager.open();
			for (DataRequestLog dataRequestLog : cache) {
				logService.insert(dataRequestLog);
			}
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			SysLog.error(getClass(), "请求日志入库异常，异常信息为：{}", e.getMessage());
		} finally {
			transactionManager.close();
		}
	}
	
	private List<DataRequestLog> getCache(){
		return judgeFlag ? LOG_CACHE  : LOG_CACHE_SLAVE;
	}
	
	public ReentrantLock getLock() {
		return judgeFlag ? LOCK : LOCK_SLAVE;
	}

	/**
	 * 开始自动执行将客户端访问日志持久化到数据库的任务
	 * 
	 * @throws SchedulerException
	 * 
	 */
	public void startAutoSave() throws SchedulerException {
		// Reached with null only when construction failed to obtain a scheduler.
		if (null == innerScheduler) {
			throw new MobileServiceException("内部任务计划对象为null，无法自动持久化访问记录");
		}
		
		// 尝试获取已存在的任务以进行恢复
		JobKey jobKey = new JobKey(JOB_NAME, JOB_GROUPNAME);
		// An existing job with the same key is resumed instead of scheduled a second time, which
		// also reverses stopAutoSave.
		if (innerScheduler.checkExists(jobKey)) {
			innerScheduler.resumeJob(jobKey);
			return;
		}
		
		// 创建任务对象
		JobDetail jobDetail = JobBuilder.newJob(RequestLoggerJob.class).withIdentity(JOB_NAME, JOB_GROUPNAME).build();
		// 获取CRON表达式
		String cornSchedule = Toolkit.getConfigValue("bd.sys.config.mobile.base.logcrontab", "0 0 0/2 * * ?");
		// The cron expression comes from bd.sys.config.mobile.base.logcrontab; the default 0 0 0/2
		// * * ? fires at second 0, minute 0 of every second hour counted from midnight.
		Trigger cronTrigger = TriggerBuilder.newTrigger().withIdentity("CronTrigger", JOB_GROUPNAME).withSchedule(CronScheduleBuilder.cronSchedule(cornSchedule)).build();
		innerScheduler.scheduleJob(jobDetail, cronTrigger);
		innerScheduler.start();
	}

	/**
	 * 停止自动持久化任务
	 * 
	 * @throws SchedulerException
	 */
	public void stopAutoSave() throws SchedulerException {
		if (null == innerScheduler) {
			// 认为已经关闭的
			return;
		}

		JobKey key = new JobKey(JOB_NAME, JOB_GROUPNAME);
		// Pausing keeps the job registered so startAutoSave can resume it; records already
		// buffered stay until the next size-triggered write.
		innerScheduler.pauseJob(key);
	}

}
