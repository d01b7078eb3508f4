package com.fenrito.platform.v3.util.log;

/**
 * 参考Java Util Log
 *
 */
public enum LogLevel {
	/**
	 * getLevel returns this number into logs. The numbers do not follow severity, e.g. DEBUG is 4
	 * and ERROR is 7.
	 */
	NOTSET(1),//不设置日志
	
	INFO(2),//信息
	
	CRITICAL(3),//系统异常
	
	DEBUG(4),//调试信息
	
	SEVERE(5),//系统错误
	
	WARNING(6),//警告
	
	ERROR(7),//普通异常
	
	MESSAGE(8),//业务信息 
	
	FATAL(9);//返回数据错误
	
	LogLevel(int level) {
        this.level = level;
    }
	private int level;

	public int getLevel() {
		return level;
	}

	
}
