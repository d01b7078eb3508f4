/*
 * Declares database storage for log records: batch saving, lookup by record type, time, system
 * code and log type, and fetching the latest record of a type.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.log.LogType;
import com.fenrito.platform.util.log.bean.ILog;

import java.util.Date;
import java.util.List;

/**
 * 日志数据库处理接口
 */
public interface ILogDBHandler{
	
	public void save(final List<ILog> list);
	
	public List<ILog> getLog(String recordtype, Date execTime, String systemcode, LogType logType);
	
	public String mergeSql(String sql);
	
	public ILog getRecentLog(LogType logType);
}
