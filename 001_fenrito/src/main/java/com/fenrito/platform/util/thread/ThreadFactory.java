/*
 * Runs tasks on one static ThreadPool shared through a singleton. Tasks given a non-empty flag
 * have their Future kept in a concurrent map, so callers can poll isComplete with that flag.
 * isComplete drops the entry once it reports the task done.
 */
package com.fenrito.platform.util.thread;

import com.fenrito.platform.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ThreadFactory {

	private static final ThreadPool POOL = new ThreadPool(10, 100, 60, TimeUnit.SECONDS, 
			new ArrayBlockingQueue<Runnable>(1000));
	
	private static final ThreadFactory FACTORY = new ThreadFactory();
	
	private final Map<String, Future<Boolean>> results = new ConcurrentHashMap<String, Future<Boolean>>();
	
	private ThreadFactory() {};
	
	public static ThreadFactory getInstance() {
		return FACTORY;
	}
	
	public void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
	
	@SuppressWarnings("unchecked")
	public void execute(Runnable runnable, String threadFlag) {
		if(StringUtils.isEmpty(threadFlag)) {
			execute(runnable);
		}else {
			Future<Boolean> f = POOL.submit(runnable, true);
			// Reusing a flag replaces the earlier Future, so only the latest task under that flag
			// is tracked.
			results.put(threadFlag, f);
		}
	}
	
	public boolean isComplete(String threadFlag) {
		Future<Boolean> f = results.get(threadFlag);
		if(f != null) {
			if(f.isDone()) {
				results.remove(threadFlag);
				return true;
			}
			return false;
		}
		// An unknown flag, or one already reported done and removed, counts as complete, so
		// repeated polls after true keep returning true.
		return true;
	}
	
	public int getActiveCount(){
		return POOL.getActiveCount();
	}

	
	public int getLargestPoolSize(){
		return POOL.getLargestPoolSize();
	}
}
