package com.fenrito.platform.system.job;

/**定时任务常量
 */
public class SchedulerContants {
	/**
	 * 定时任务Job组名
	 */
	public static final String DEFAULT_JOB_GROUP = "FENRITO_GROUP";

	/**
	 * 表示定时策略启用
	 */
	public static final String JOB_RECORD_ACTIVE = "1";
	/**
	 * 表示定时策略停用
	 */
	public static final String JOB_RECORD_UNACTIVE = "0";

	/**
	 * 表示定时任务成功执行
	 */
	public static final String JOB_RUN_SUCCEES = "1";
	
	/**
	 * 表示定时任务执行中出现错误
	 */
	public static final String JOB_RUN_UNSUCCEES = "0";
	
	/**
	 * 定时策略记录默认创建人
	 */
	public static final String JOB_RECORD_DEFAULT_CREATER = "SYSTEM";
	
	/**
	 * 定时策略操作类型---删除
	 */
	public static final String JOB_ACTION_TYPE_DETELE = "D";

	/**
	 * 定时策略操作类型---更新
	 */
	public static final String JOB_ACTION_TYPE_UPDATE = "U";
	
	/**
	 * 定时策略操作类型---启动
	 */
	public static final String JOB_ACTION_TYPE_BEGIN = "B";
	
	/**
	 * 定时策略操作类型---暂停
	 */
	public static final String JOB_ACTION_TYPE_STOP = "S";
	
	/**
	 * 定时策略操作类型---新增
	 */
	public static final String JOB_ACTION_TYPE_ADD = "I";
	
	/**
	 * 定时策略操作类型---加载
	 */
	public static final String JOB_ACTION_TYPE_LOAD = "L";

}
