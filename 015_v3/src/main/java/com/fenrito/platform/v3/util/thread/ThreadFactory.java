/*
 * Runs background tasks on one shared thread pool behind a single instance: 10 core threads, up to
 * 100 threads, 60 seconds idle keep-alive and a queue of 1000 waiting tasks. A task sent with a
 * non-empty flag is submitted so that its Future is kept in a concurrent map under that flag.
 * isComplete later polls the map by flag, and it removes the entry once it reports completion.
 */
package com.fenrito.platform.v3.util.thread;

import com.fenrito.platform.v3.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 线程工厂类
 * 
 */
public class ThreadFactory {
	/**
	 * Shared by every caller. Because the pool is a ThreadPool, work it cannot queue or hand to a
	 * thread runs on the submitting thread rather than being dropped.
	 */
	private final static ThreadPool POOL = new ThreadPool(10, 100, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
			1000));
	private final static ThreadFactory FACTORY = new ThreadFactory();
	private final Map<String,Future<Boolean>> results = new ConcurrentHashMap<String, Future<Boolean>>();
	private ThreadFactory(){}
	
	public static ThreadFactory getInstance(){
		return FACTORY;
	}
	
	public void execute(Runnable runnable){
		POOL.execute(runnable);
	}
	
	public void execute(Runnable runnable,String threadFlag){
		if(StringUtils.isEmpty(threadFlag)){
			execute(runnable);
		} else {
			// A second task under the same flag replaces the earlier Future, so only the latest
			// task with that flag is tracked.
			Future<Boolean> future = POOL.submit(runnable,Boolean.TRUE);
			results.put(threadFlag, future);
		}
	}
	
	/**
	 * Returns true for an unknown flag, so a flag already reported done, or never registered,
	 * reads as complete. isDone is also true after the task failed or was cancelled.
	 */
	public boolean isComplete(String threadFlag){
		Future<Boolean> future = results.get(threadFlag);
		if(future != null){
			if(future.isDone()){
				results.remove(threadFlag);
				return true;
			}
			return false;
		} else {
			return true;
		}
	}
	
	public int getActiveCount(){
		return POOL.getActiveCount();
	}
	
	public int getLargestPoolSize(){
		return POOL.getLargestPoolSize();
	}
}
