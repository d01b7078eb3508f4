/*
 * Collects the logging service's configuration key names, each prefixed with "platform.". They
 * cover the JNDI name, thread pool size, queue refresh period, logger type, cache size, clear
 * period, filter package, per-category switches (business, database, login, menu, service, trace)
 * and output patterns. Two plain values, local and remote, are documented as the choices for the
 * logger type setting.
 */
package com.fenrito.platform.util.log;

/**
 * Only public static final String fields and the implicit constructor, so the class holds no state
 * and needs no instance.
 */
public class LogConstants
{
	/**
	 * 日志服务JNDI名称
	 */
	public final static String LOGGER_JNDI = "platform.logger_jndi";
	/**
	 * 日志服务线程池处理大小
	 */
	public final static String LOGGER_THREAD_POOL_SIZE = "platform.logger_thread_pool_size";
	/**
	 * 日志服务队列刷新周期
	 */
	public final static String LOGGER_QUEUE_REFRESH_PERIOD = "platform.logger_queue_refresh_period";
	/**
	 * 本地Logger或远程Logger
	 */
	public final static String LOGGER_TYPE = "platform.logger_type";
	/**
	 * 日志缓存大小
	 */
	public final static String LOGGER_RECORD_SIZE = "platform.logger_record_size";
	/**
	 * 日志清理周期
	 */
	public final static String LOGGER_CLEAR_PERIOD = "platform.logger_clear_period";
	/**
	 * 日志过滤包
	 */
	public final static String LOGGER_FILTER_PACKAGE = "platform.logger_filter_package";
	/**
	 * 开启业务日志
	 */
	public final static String LOGGER_BUSINESS = "platform.logger_business";
	/**
	 * 开启数据库日志
	 */
	public final static String LOGGER_DB = "platform.logger_db";
	/**
	 * 开启登陆日志
	 */
	public final static String LOGGER_LOGIN = "platform.logger_login";
	/**
	 * 开启菜单日志
	 */
	public final static String LOGGER_MENU = "platform.logger_menu";
	/**
	 * 开启服务日志
	 */
	public final static String LOGGER_SERVICE = "platform.logger_service";
	/**
	 * 开启追踪日志
	 */
	public final static String LOGGER_TRACE = "platform.logger_trace";
	/**
	 * 本地
	 */
	public final static String LOGGER_TYPE_LOCAL = "local";
	/**
	 * 远程
	 */
	public final static String LOGGER_TYPE_REMOTE = "remote";
	
	/**
	 * 日志输出格式
	 */
  public final static String LOGGER_SHOW_PATTERN="platform.logger_show_pattern";
  
  /**
   * 格式化时间格式
   */
  public final static String LOGGER_SHOW_TIME_PATTERN="platform.logger_show_time_pattern";
}
