/*
 * Buffers log records in one static queue and writes them in batches. The first getInstance call
 * creates the single manager and schedules a job that runs at once and then every configured
 * period. Each run drains the queue and hands the batch to a pool thread as a LogSaveTask. Pool
 * size and period are read from configuration when the class loads, defaulting to 5 threads and
 * 5000 milliseconds.
 */
package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志管理操作类
 * 
 */
public class LogManager {
	
	private static final int THREAD_NUMBER = Integer.parseInt(Configuration.getProperty("platform.logger_thread_pool_size", "5"));
	
	private static final int QUEUE_REFRESH_PERIOD = Integer.parseInt(Configuration.getProperty("platform.logger_queue_refresh_period","5000"));
	
	private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(THREAD_NUMBER);
	
	private static final Queue<ILog> queue = new ConcurrentLinkedQueue<ILog>();
	
	private static LogManager logManager = null;
	
	private LogManager(){}
	
	/**
	 * Synchronized so that concurrent first calls create one instance and schedule the flush job
	 * only once.
	 */
	public synchronized static LogManager getInstance(){
		if(logManager == null){
			logManager = new LogManager();
			logManager.start();
		}
		return logManager;
	}
	
	private void start() {
		executor.scheduleAtFixedRate(new FixedSchedule(), 0, QUEUE_REFRESH_PERIOD, TimeUnit.MILLISECONDS);
	}
	
	private void execute(Runnable command){
		executor.execute(command);
	}
	
	public void addLog(ILog log){
		queue.add(log);
	}

	public synchronized List<ILog> getAllPreLogs(){
		List<ILog> list = new ArrayList<ILog>();
		// Takes only as many records as were queued when the drain began, so records added during
		// the drain wait for the next run instead of extending this loop.
		int currentSize = queue.size();
		while(currentSize > 0){
			list.add(queue.poll());
			currentSize--;
		}
		return list;
	}
	
	private class FixedSchedule implements Runnable {

		@Override
		public void run() {
			List<ILog> preLogs = getAllPreLogs();
			// An empty drain schedules no save task.
			if(preLogs != null && preLogs.size() > 0){
				LogManager.this.execute(new LogSaveTask(preLogs));
			}
		}
		
	}
}
