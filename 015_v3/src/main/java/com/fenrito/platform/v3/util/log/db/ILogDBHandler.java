package com.fenrito.platform.v3.util.log.db;

import com.fenrito.platform.v3.util.log.LogType;
import com.fenrito.platform.v3.util.log.bean.ILog;

import java.util.Date;
import java.util.List;

/**
 * 类描述: 日志数据库操作接口类
 */
public interface ILogDBHandler{
	
	/**
	 * 方法说明:保存数据.
	 *
	 * @param logs 日志列表
	 */
	void save(List<ILog> logs);
	
	/**
	 * 方法说明:返回指定条件下的日志列表信息,日志信息根据各类日志的实现而不同.
	 *
	 * @param userId 用户ID
	 * @param date 目标日期
	 * @param departId 部门ID
	 * @param level 日志级别
	 * @return 日志列表
	 */
	List<ILog> getLog(String userId, Date date, String departId, LogType level);
	
	/**
	 * 方法说明:根据不同数据库类型,进行sql语句的特殊处理.
	 *
	 * @param sql 源sql语句
	 * @return 处理后的sql语句
	 */
	String mergeSql(String sql);

	/**
	 * 方法说明:返回指定日志类型下的最近一条的日志信息,日志信息根据各类日志的实现而不同.
	 *
	 * @param level 日志级别
	 * @return 日志信息
	 */
	ILog getRecentLog(LogType level);
}
