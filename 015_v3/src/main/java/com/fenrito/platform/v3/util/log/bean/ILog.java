package com.fenrito.platform.v3.util.log.bean;

/**
 * 日志信息父接口
 */
public interface ILog {

	/**
	 * 获取日志主键
	 * @return 日志主键
	 */
	public String getId();
	/**
	 * 设置日志主键
	 * @param logId
	 */
	public void setId(String logId);
	/**
	 * 获取线程id
	 * @return 线程id
	 */
	public String getThreadId();
	/**
	 * 设置线程id
	 * @param threadId
	 */
	public void setThreadId(String threadId);
	/**
	 * 获取线程名称
	 * @return 线程名称
	 */
	public String getThreadName();
	/**
	 * 设置线程名称
	 * @param name
	 */
	public void setThreadName(String name);
	/**
	 * 获取执行日志的类名称
	 * @return 类名称
	 */
	public String getClassName();
	/**
	 * 设置执行日志的类名称
	 * @param className
	 */
	public void setClassName(String className);
	/**
	 * 获取执行此用户id
	 * @return 用户id
	 */
	public String getUserId();
	/**
	 * 设置执行用户id
	 * @param userId
	 */
	public void setUserId(String userId);
	/**
	 * 获取执行用户名称
	 * @return 用户名称
	 */
	public String getUserName();
	/**
	 * 设置执行用户名称
	 * @param userName
	 */
	public void setUserName(String userName);
	
	/**
	 * 获取执行用户部门id
	 * @return 部门id
	 */
	public String getDepartId();
	/**
	 * 设置执行用户部门id
	 * @param departId
	 */
	public void setDepartId(String departId);
	
	/**
	 * 获取执行用户部门名称
	 * @return 部门名称
	 */
	public String getDepartName();
	/**
	 * 设置执行用户部门名称
	 * @param departName
	 */
	public void setDepartName(String departName);


}
