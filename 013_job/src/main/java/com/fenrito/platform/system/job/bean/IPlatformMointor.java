/*
 * Single-method contract for a monitoring task whose run method may throw any Exception.
 */
package com.fenrito.platform.system.job.bean;

public interface IPlatformMointor {
	
        /**
         * 执行任务
         */
	public abstract void run() throws Exception;
	
}
