package com.fenrito.platform.v3.util.log;

/**
 * 日志常量
 *
 */
public class LogConstants {
	/**日志数据源JNDI名称*/
	public static final String LOGGER_JNDI = "platform.logger_jndi";
	
	/**线程池大小*/
	public static final String LOGGER_THREAD_POOL_SIZE = "platform.logger_thread_pool_size";
	
	/**队列刷新时间间隔*/
	public static final String LOGGER_QUEUE_REFRESH_PERIOD = "platform.logger_queue_refresh_period";
	
	/**系统日志类型*/
	public static final String LOGGER_TYPE = "platform.logger_type";
	
	/**日志内存存储条数*/
	public static final String LOGGER_RECORD_SIZE = "platform.logger_record_size";
	
	/**日志清除时间间隔*/
	public static final String LOGGER_CLEAR_PERIOD = "platform.logger_clear_period";
	
	/**过滤包名*/
	public static final String LOGGER_FILTER_PACKAGE = "platform.logger_filter_package";
	
	/**业务日志开关*/
	public static final String LOGGER_BUSINESS = "platform.logger_business";
	
	/**Db日志开关*/
	public static final String LOGGER_DB = "platform.logger_db";
	
	/**登录模块日志开关*/
	public static final String LOGGER_LOGIN = "platform.logger_login";
	
	/**菜单模块日志开关*/
	public static final String LOGGER_MENU = "platform.logger_menu";
	
	/**服务日志开关*/
	public static final String LOGGER_SERVICE = "platform.logger_service";
	
	/**追踪日志开关*/
	public static final String LOGGER_TRACE = "platform.logger_trace";
	
	/**日志本地存储类型*/
	public static final String LOGGER_TYPE_LOCAL = "local";
	
	/**日志远程存储类型*/
	public static final String LOGGER_TYPE_REMOTE = "remote";
	
	/**日志显示样式*/
	public static final String LOGGER_SHOW_PATTERN = "platform.logger_show_pattern";
	
	/**日志时间显示样式*/
	public static final String LOGGER_SHOW_TIME_PATTERN = "platform.logger_show_time_pattern";
}
