package com.fenrito.platform.util.log.load;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.log.LogType;
import com.fenrito.platform.util.log.bean.ILog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * @description 日志加载配置类
 */
public class LogLoadConfig {
	/**
	 * 日志加载任务
	 */
	private List<LogLoadTask> tasks;
	/**
	 * 执行多个任务后的线程返回结果Future
	 */
	private List<Future<List<ILog>>> futures;
	/**
	 * 最后一次读取时间
	 */
	private long lastReadTime;
	
	public LogLoadConfig(){
		tasks = new ArrayList<LogLoadTask>();
	}
	/**
	 * 开启日志加载线程
	 * @param executor
	 * @param userId
	 * @param startTime
	 * @param configType
	 * @param lastQueryId
	 */
	public void start(ExecutorService executor,String userId,Date startTime,String configType,String lastQueryId){
		// Each "#"-separated part must be a LogType constant name; an unknown one throws before
		// any task runs. Tasks accumulate, so a second call adds to the earlier ones.
		if(StringUtils.isNotEmpty(configType)){
			String[] configs = configType.split("#");
			for(String config:configs){
				tasks.add(new LogLoadTask(userId,startTime,LogType.valueOf(config),lastQueryId));
			}
			execute(executor);
		}
	}
	
	/**
	 * 开启日志加载任务
	 * @param executor
	 */
	public void execute(ExecutorService executor){
		try {
			// invokeAll blocks until every task finishes. If interrupted, futures keeps its
			// previous value.
			futures = executor.invokeAll(tasks);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取未读日志
	 * @param executor
	 * @return
	 */
	public List<ILog> getUnReadLogs(ExecutorService executor) {
		// Set before collecting, so it marks when the read began.
		lastReadTime = System.currentTimeMillis();
		List<ILog> logs = new ArrayList<ILog>();
		if(futures!=null){
			for(Future<List<ILog>> future:futures){
				List<ILog> list = null;
				try {
					list = future.get();
					if(list!=null&&list.size()>0){
						logs.addAll(list);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					future.cancel(true);
				} catch (ExecutionException e) {
					e.printStackTrace();
				} finally {
					// Futures from invokeAll are already done, so get does not wait and cancel has
					// no effect.
					future.cancel(true);
				}
			}
			// Reruns the same tasks so the next call has fresh results; this blocks until they
			// finish.
			execute(executor);
		}
		return logs;
	}
	
	/**
	 * 获取最后一次读取时间
	 * @return
	 */
	public long getLastReadTime(){
		return lastReadTime;
	}
}
