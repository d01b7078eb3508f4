/*
 * Buffers logs in one shared queue and saves them in batches on a timer. The first call to
 * getInstance creates the only instance and schedules FixedSchedule on the pool. Each run of
 * FixedSchedule drains the queue and hands any non-empty batch to another pool thread as a
 * LogSaveTask. Callers only enqueue through addLog.
 */
package com.fenrito.platform.util.log.save;

import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.resources.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * <code>LogManager</code>
 * <p>负责本类日志的保存
 * 
 * <p>采用ScheduledThreadPoolExecutor线程池，按配置的时间间隔（默认5000毫秒）定时将队列中的所有日志信息整理出来，
 * 再提交给同一线程池中的工作线程去处理。<br>
 * 
 * 
 */
public class LogManager {

	/**
	 * Read once when the class loads; a value that is not an integer throws during class
	 * initialisation.
	 */
	private static final int THREAD_NUMBER = Integer.parseInt(Configuration
			.getProperty("platform.logger_thread_pool_size", "5"));

	private static final int QUEUE_REFRESH_PERIOD = Integer
			.parseInt(Configuration.getProperty(
					"platform.logger_queue_refresh_period", "5000"));

	private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
			THREAD_NUMBER);

	private static final Queue<ILog> queue = new ConcurrentLinkedQueue<ILog>();

	private static LogManager logManager = null;

	private LogManager() {
	}

	public static synchronized LogManager getInstance() {
		if (logManager == null) {
			logManager = new LogManager();
			// This runs only on first creation, and the lock keeps it that way, so exactly one
			// drain schedule exists.
			logManager.start();
		}
		return logManager;
	}

	/**
	 * 启动管理线程，每隔指定的时间将队列中的所有的日志信息整理出来，交给工作线程去处理。
	 */
	private void start() {
		// The first drain runs at once, then every QUEUE_REFRESH_PERIOD milliseconds.
		executor.scheduleAtFixedRate(new FixedSchedule(), 0,
				QUEUE_REFRESH_PERIOD, TimeUnit.MILLISECONDS);
	}

	/**
	 * 管理线程，调用一次工作线程
	 */
	private void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public void addLog(ILog log) {
		queue.add(log);
	}

	/**
	 * 获取之前队列中的所有日志对象
	 * 
	 * @return 队列中取出的日志列表
	 */
	public synchronized List<ILog> getAllPreLogs() {
		int currentSize = 0;
		List<ILog> list = new ArrayList<ILog>();
		// The size is taken once, so logs added during the drain wait for the next batch: with 3
		// queued and 2 added meanwhile, 3 are polled.
		currentSize = queue.size();
		while (currentSize > 0) {
			list.add(queue.poll());
			currentSize--;
		}
		return list;
	}

	/**
	 * 
	 * <code>FixedSchedule</code> 管理线程<br>
	 * 有规定时间间隔后，通知工作线程开始一次新的工作任务
	 * 
	 */
	private class FixedSchedule implements Runnable {

		@Override
		public void run() {
			List<ILog> arr = getAllPreLogs();
			// An empty batch submits no save task.
			if (arr != null && arr.size() > 0) {
				execute(new LogSaveTask(arr));
			}
		}

	}

}
