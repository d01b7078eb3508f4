/*
 * Collects one record per served request in a static in-memory list and writes the list to the
 * database in a single transaction. log builds the record and calls saveLog, which flushes once
 * the list reaches CACHE_SIZE. A Quartz cron job, set up when the singleton is built, adds a
 * time-based flush. The list, the size and the scheduler are static and shared by the one instance
 * from getIntance. Every method that touches the list holds that instance's lock.
 */
package com.fenrito.mobile.server.http;

import com.fenrito.mobile.server.system.bean.DataRequestLog;
import com.fenrito.mobile.server.system.service.DataRequestLogService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.http.RequestLoggerJob;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class HttpClientRequestLogger {
	
	private Logger log = Logger.getLogger(HttpClientRequestLogger.class);
	
	private static List<DataRequestLog> LOG_CACHE = new ArrayList<DataRequestLog>();
	
	/** 配置项 emop.server.logs.size 表示多少条数据进行一次写入到数据库 默认100*/
	private static int CACHE_SIZE = NumericUtils.parseInteger(Configuration.getProperty("emop.server.logs.size","100"));
	
	private DataRequestLogService logService = new DataRequestLogService();
	
	private static Scheduler innerScheduler;
	private static final String JOB_NAME = "RequestLoggerPersist";
	private static final String JOB_GROUPNAME = "RequestLogger";
	
	/**
	 * Static fields initialize in textual order, so the cache and CACHE_SIZE already exist when
	 * this constructor runs.
	 */
	private static HttpClientRequestLogger LOGGER = new HttpClientRequestLogger(); 
	
	private HttpClientRequestLogger() {
		try {
			innerScheduler = new StdSchedulerFactory().getScheduler();
			// 启动自动持久化客户端访问记录
			startAutoSave();
		} catch (SchedulerException e) {
			// If the scheduler cannot be built or started, the instance is still created. Entries
			// are then written only by the size-based flush.
			log.warn("无法创建任务调度器以完成定时对终端访问记录的持久化");
		}
	}
	
	public static synchronized HttpClientRequestLogger getIntance() {
		return LOGGER;
	}
	
	public void log(String machineNumber, String serviceName, String userId, Date startTime, int respnoseSize) {
		Date endTime = new Date();
		log.info(new StringBuilder().append("机器【").append(machineNumber).append("】请求【")
		.append(serviceName).append("】服务,").append("请求时间：").append(endTime.getTime() - startTime.getTime())
		.append("响应大小：").append(respnoseSize).toString());
		DataRequestLog requestLog = new DataRequestLog();
		requestLog.setFwmc(serviceName);
		requestLog.setDqyh(StringUtils.isEmpty(userId)? "WEB" : userId);
		requestLog.setKhdbh(StringUtils.isEmpty(machineNumber)? "WEB" : machineNumber);
		requestLog.setQqsj(startTime);
		requestLog.setXysj(endTime);
		requestLog.setXydx(respnoseSize);
		// Elapsed milliseconds cast to int; for example, a start of 1000 and an end of 1250 give
		// 250.
		requestLog.setHssj((int)(endTime.getTime() - startTime.getTime()));
		synchronized (this) {
			LOG_CACHE.add(requestLog);
		}
		// Called outside the synchronized block, because saveLog takes the same lock itself before
		// it checks the size.
		saveLog();
	}
	
	/**
	 * 根据加载配置文件的 CACHE_SIZE 大小 将日志信息写到数据库中
	 * @throws PlatformException
	 */
	protected synchronized void saveLog() throws PlatformException {
		if(LOG_CACHE.size() >= CACHE_SIZE) {
			saveLogToDb();
			// saveLogToDb catches its own failures, so the list is cleared whether the batch
			// committed or was rolled back.
			LOG_CACHE.clear();
		}
	}
	
	/**
	 * 不论缓存条数，把缓存的日志信息写到数据库中（定时任务调用）
	 * @throws PlatformException
	 */
	public synchronized void forceSaveLog() throws PlatformException {
		if(!LOG_CACHE.isEmpty()) {
			saveLogToDb();
			LOG_CACHE.clear();
		}
	}
	
	/**
	 * 开始自动执行将客户端访问日志持久化到数据库的任务，CRON表达式取配置 bd.sys.config.mobile.base.logcrontab
	 * @throws SchedulerException
	 */
	public void startAutoSave() throws SchedulerException {
		// 尝试获取已存在的任务以进行恢复
		JobKey jobKey = new JobKey(JOB_NAME, JOB_GROUPNAME);
		// A job left under the same key is resumed instead of being scheduled again, and the
		// method returns without calling start.
		if (innerScheduler.checkExists(jobKey)) {
			innerScheduler.resumeJob(jobKey);
			return;
		}
		JobDetail jobDetail = JobBuilder.newJob(RequestLoggerJob.class).withIdentity(JOB_NAME, JOB_GROUPNAME).build();
		// The default Quartz expression fires at second 0 and minute 0 of every second hour,
		// counting from midnight.
		String cornSchedule = Toolkit.getConfigValue("bd.sys.config.mobile.base.logcrontab", "0 0 0/2 * * ?");
		Trigger cronTrigger = TriggerBuilder.newTrigger().withIdentity("CronTrigger", JOB_GROUPNAME).withSchedule(CronScheduleBuilder.cronSchedule(cornSchedule)).build();
		innerScheduler.scheduleJob(jobDetail, cronTrigger);
		innerScheduler.start();
	}
	
	/**
	 * 把web请求的相关信息写入到数据库
	 * @throws PlatformException
	 */
	public synchronized void saveLogToDb() throws PlatformException {
		TransactionManager transactionManager =TransactionManager.getInstance();
		try {
			transactionManager.open();
			for (DataRequestLog dataRequestLog : LOG_CACHE) {
				logService.insert(dataRequestLog);
			}
			transactionManager.commit();
		} catch (Exception e) {
			transactionManager.rollBack();
			e.printStackTrace();
		} finally{
			transactionManager.close();
		}
	}


}
