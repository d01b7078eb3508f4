/*
 * Log levels, each holding an integer from 1 (NOTSET) to 9 (FATAL) in declaration order, so DEBUG
 * is 4 while CRITICAL is 3.
 */
package com.fenrito.platform.util.log;

/**
 * 日志级别
 * 
 */
public enum LogLevel{
	/**
	 * 未设置，控制台输出
	 */
	NOTSET(1),              
	/**
	 * INFORMATIONAL, 用于热键，非普通信息(例如开机、关机、硬件错误等)
	 */
    INFO(2), 
    /**
     * 将在控制台记录一条信息	  
     */
    CRITICAL(3), 
    /**
     * 用来代表绝大多数前台应用程序,大量有利于debug的信息
     */
    DEBUG(4), 
    /**
     * 系统中的某些部分可能出现了严重的问题
     */
    SEVERE(5), 
    /**
     * 对于有用或可操作信息进行警告
     */
    WARNING(6), 
    /**
     * 中断了用户正在执行的操作,将错误消息记录到磁盘 
     */
    ERROR(7), 
    /**
     * 审计
     */
    MESSAGE(8), 
    /**
     * 记录错误信息后重新启动应用程序
     */
    FATAL(9);
    
	/**
	 * Set only by the constructor, with no setter.
	 */
	private int level;

    LogLevel(int level)
    {
        this.level = level;
    }
    
    /**
     * Differs from ordinal() by one: INFO gives 2 here but 1 from ordinal().
     */
    public int getLevel()
    {
        return this.level;
    }
}
