/*
 * Thread pool that times each task and logs a report when it finishes. beforeExecute stores the
 * start time in a ThreadLocal on the worker thread. afterExecute reads and clears that value on
 * the same thread, then builds the report with start, end, duration and thread counts. The report
 * goes to debug logging every time, and to info logging when more than 100 threads are active or
 * the task ran longer than 30000 ms. With CallerRunsPolicy, a task refused by a full pool runs
 * directly on the caller's thread without these hooks, so it is neither timed nor logged.
 */
package com.fenrito.platform.v3.util.thread;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.DateUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ThreadPool extends ThreadPoolExecutor {
	private Logger logger = Logger.getLogger(ThreadPool.class);
	private Map<Integer,Date> startDatesMap = new ConcurrentHashMap<Integer,Date>();
	private final ThreadLocal<Date> startTime = new ThreadLocal<Date>();
	private final String enter = System.getProperty("line.separator");

	public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		// CallerRunsPolicy slows submitters down instead of throwing RejectedExecutionException
		// when the pool and queue are both full.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,new CallerRunsPolicy());
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		Date startDate = new Date();
		// Held per worker thread. afterExecute runs on the same thread and clears the value, so
		// only tasks that are currently running have a start time.
		startTime.set(startDate);
	}
	
	@Override
	protected void afterExecute(final Runnable r,final Throwable t) {
		super.afterExecute(r, t);
		
		// Removing here keeps stale values off the worker thread. With no value, startDate is null
		// and diff stays -1.
		Date startDate = startTime.get();
		startTime.remove();
		
		Date endDate = new Date();
		
		String start = DateUtils.stringFormat(startDate,"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS");
		String end = DateUtils.stringFormat(endDate,"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS"); 
		
		long diff = -1;
		if(startDate != null){
			diff = endDate.getTime()-startDate.getTime();
		} 
		
		StringBuffer buffer = new StringBuffer();
		// After submit(), r is the FutureTask that wraps the caller's Runnable, so this hash code
		// and text describe the wrapper.
		buffer.append("执行任务：[").append(r.hashCode()).append("]")
		.append(r.toString()).append(enter);
		
		buffer.append(" 开始时间：").append(start).append(enter);
		buffer.append(" 结束时间：").append(end).append(enter);
		
		// The duration is added only when a start time was found.
		if(diff != -1)
			buffer.append(" 耗时：").append(diff).append("毫秒");
		
		buffer.append(" 此时活动线程数：").append(getActiveCount()).append(enter);
		buffer.append(" 历史最大线程数：").append(getLargestPoolSize()).append(enter);
		if(logger.isDebugEnabled()){
			logger.debug(buffer.toString());
		}
		// Thresholds: more than 100 active threads, or a run longer than 30000 ms.
		if(logger.isInfoEnabled() && (getActiveCount()>100 || diff>30000) ){
			logger.info(buffer.toString());
		}
		if( getActiveCount()>100 ){
			LoggerUtil.info(getClass(), "线程数量达到"+getActiveCount());
		}
		if( diff>30000 ){
			// Integer division truncates, so 45678 ms is reported as 45 seconds.
			StringBuffer msg = (new StringBuffer("线程执行时间超过")).append(diff/1000)
			.append("秒，执行的任务为[").append(r.hashCode()).append("]").append(r.toString());
			LoggerUtil.info(getClass(), msg.toString());
		}
		
	}

}
