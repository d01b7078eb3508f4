/*
 * Describes one log record as string properties, each read and written through a getter and setter
 * pair: its id, the thread and class it came from, and the user and department involved.
 */
package com.fenrito.platform.util.log.bean;

/**
 * 日志信息接口
 */
public interface ILog {
	
	public String getId();
	public void setId(String id);
	
	public String getThreadId();
	public void setThreadId(String threadId);
	
	public String getThreadName();
	public void setThreadName(String threadName);
	
	public String getClassName();
	public void setClassName(String className);
	
	public String getUserId();
	public void setUserId(String userId);
	
	public String getUserName();
	public void setUserName(String userName);
	
	public String getDepartId();
	public void setDepartId(String departId);
	
	public String getDepartName();
	public void setDepartName(String departName);
}
