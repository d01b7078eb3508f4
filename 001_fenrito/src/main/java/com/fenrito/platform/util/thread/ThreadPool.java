/*
 * Extends the JDK thread pool so that each task a worker finishes is timed and reported.
 * beforeExecute stores the start time in a thread-local on the worker thread. afterExecute runs on
 * that same thread, reads and clears the value, and builds a multi-line report with start, end,
 * duration, active count and largest pool size, which it logs at debug level. When more than 100
 * threads are active, or a task ran longer than 30 seconds, the report is also logged at info
 * level. Each of those two conditions that holds also sends its own TraceLog record to
 * LoggerHelper.
 */
package com.fenrito.platform.util.thread;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.log.LoggerHelper;
import com.fenrito.platform.util.log.bean.TraceLog;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 自定义线程池
 * 记录线程的完成情况 (包括线程完成时间点、耗时，并记录历史最大线程数量)
 * 线程超时报警 
 */
public class ThreadPool extends ThreadPoolExecutor {
	
	private Logger logger = Logger.getLogger(ThreadPool.class);
	
	/* 存放起始时间 */ 
	private Map<Integer, Date> startDatesMap = new ConcurrentHashMap<Integer, Date>();
	/* 当前工作线程所执行任务的起始时间 */
	private final ThreadLocal<Date> startTime = new ThreadLocal<Date>();
	/* 换行符 */
	private final String enter = System.getProperty("line.separator");
	
  /**
   * 构造一个线程池，拒绝处理策略固定为由调用者线程执行
   * 1.corePoolSize 核心线程池的大小
   * 2.maximumPoolSize 最大线程池数量
   * 3.keepAliveTime 当线程池大小大于核心线程池大小时，多余的空闲线程等待新任务的超时时间，超过这个时间会被终止
   * 4.unit 时间单位
   * 5.workQueue 线程执行前保存的任务队列
   * @param corePoolSize
   * @param maximumPoolSize
   * @param keepAliveTime
   * @param unit
   * @param workQueue
   */
  public ThreadPool(
	                  int corePoolSize, 
	                  int maximumPoolSize, 
	                  long keepAliveTime, 
	                  TimeUnit unit,
	                  BlockingQueue<Runnable> workQueue
	                 ) {
		// CallerRunsPolicy runs a rejected task directly on the submitting thread, so that task
		// skips beforeExecute and afterExecute and gets no timing report.
		super(corePoolSize,
		      maximumPoolSize,
		      keepAliveTime,
		      unit,
		      workQueue,
		      new ThreadPoolExecutor.CallerRunsPolicy());
	}  
	
	/* (non-Javadoc)
	 * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute(java.lang.Thread, java.lang.Runnable)
	 * 任务执行前记录开始时间
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		
		Date startDate = new Date(); 
		// Held per worker thread. afterExecute runs on the same thread and clears the value, so
		// only tasks that are currently running have a start time.
		startTime.set(startDate);
	}
	
	/* (non-Javadoc)
	 * @see java.util.concurrent.ThreadPoolExecutor#afterExecute(java.lang.Runnable, java.lang.Throwable)
	 * 程序执行完成后
	 */
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		
		//完成执行的任务  起始时间 结束时间
		Date startDate = startTime.get();
		startTime.remove();
		Date endDate = new Date();
		//耗时
		String start = DateUtils.stringFormat(startDate, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		String end = DateUtils.stringFormat(endDate, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		// The value -1 marks an unknown duration, which happens when no start time was stored; it
		// suppresses the duration line and, being negative, fails both 30-second checks.
		long diff = -1;
		if(startDate != null)
			diff = endDate.getTime() - startDate.getTime();
		//线程日志信息
		StringBuffer buffer = new StringBuffer();
		buffer.append("执行任务：[").append(r.hashCode()).append("]").append(r.toString()).append(enter);
		buffer.append(" 开始时间：").append(start).append(enter);
		buffer.append(" 结束时间：").append(end).append(enter);
		if(diff != -1) 
		  buffer.append(" 耗时：").append(diff).append("毫秒").append(enter);
		// getActiveCount is an estimate and is read again in each check below, so the printed
		// count and the count that is tested can differ.
		buffer.append(" 此时活动线程数：").append(this.getActiveCount()).append(enter);
		buffer.append(" 历史最大线程数：").append(this.getLargestPoolSize()).append(enter);
		
		if(logger.isDebugEnabled()) 
			logger.debug(buffer.toString());
		// Info level repeats the same report only in the two alarm cases; for example, a task
		// taking 45000 ms is logged at info even when few threads are active.
		if(logger.isInfoEnabled() && (this.getActiveCount() > 100 || diff > 30*1000))
			logger.info(buffer.toString());
		
		//线程数量超过100 、线程执行时间超过30秒，记录跟踪日志
		if(this.getActiveCount() > 100){
		  TraceLog log = new TraceLog();
		  log.setId(IDGenerator.getInstance().generate());
		  log.setTraceTime(endDate);
		  log.setBt("线程池");
		  log.setThreadId(String.valueOf(Thread.currentThread().getId()));
			log.setThreadName(Thread.currentThread().getName());
			log.setTraceInfo("线程数量达到" + this.getActiveCount());
			LoggerHelper.log(log);
		}
		if(diff > 30*1000){
		  TraceLog log = new TraceLog();
		  log.setId(IDGenerator.getInstance().generate());
		  log.setTraceTime(endDate);
		  log.setBt("线程池");
		  log.setThreadId(String.valueOf(Thread.currentThread().getId()));
			log.setThreadName(Thread.currentThread().getName());
			// diff/1000 is integer division, so a run of 45999 ms is reported as 45 seconds.
			StringBuffer msg = new StringBuffer("线程执行时间超过")
													  .append(diff/1000)
													  .append("秒，执行的任务为[")
													  .append(r.hashCode())
													  .append("]")
													  .append(r.toString());
			log.setTraceInfo(msg.toString());
			LoggerHelper.log(log);
		}
	}
}
