/*
 * Shared string constants for the scheduler: Quartz instance and group names, configuration
 * property keys, status codes for job records and run details, script-job keys, job type codes and
 * action codes. Several of these values are compared with equals or written into job records and
 * run-detail records. Changing one therefore changes how records written with the old value are
 * read.
 */
package com.fenrito.platform.v3.scheduler;

public class SchedulerContants {
	/* 默认实例 */
	public static final String DEFAULT_INSTRANCE = "FENRITO_INSTANCE";
	/* 默认实例ID */
	public static final String DEFAULT_INSTRANCE_ID = "AUTO";
	/* JOB默认组 */
	public static final String DEFAULT_JOB_GROUP = "FENRITO_GROUP";
	/* JOB 默认任务触发名 */
	public static final String DEFAULT_TRIGGER = "TRIGGER";

	/* WORKFLOW JOB 默认组 */
	public static final String WORKFLOW_JOB_GROUP = "WORKFLOW_GROUP";
	/* WORKFLOW JOB 默认任务触发名 */
	public static final String WORKFLOW_TRIGGER = "WORKFLOW_TRIGGER";

	/***************** JOB 配置文件属性 *******************/
	/* JOB配置文件类名KEY */
	public static final String PROP_KEY_JOB_CLASS = "job.reload.job.class";
	/* JOB配置文件真实名字 */
	public static final String JOB_REALNAME_KEY = "JobRealName";
	/* Quartz事务表的默认前缀 */
	public static final String DEFAULT_QUARTZ_TABLE_PREFIX = "T_QUARTZ_";
	/* 使用的Quartz事务的默认数据库名称 */
	public static final String QUARTZ_DATABASE_NAME = "quartzDb";

	/* Quartz 是否使用 集群 */
	public static final String PROP_QUARTZ_CLUSTERED = "job.quartz.clustered";
	/* Quartz 表的 前缀 */
	public static final String PROP_QUARTZ_TABLE_PREFIX = "job.quartz.database.tableprefix";
	/* Quartz 使用的数据连接信息 */
	public static final String PROP_QUARTZ_DRIVER = "job.quartz.jdbc.driver";
	/**
	 * Property key names only, for the JDBC URL, user and password; the values come from
	 * configuration.
	 */
	public static final String PROP_QUARTZ_URL = "job.quartz.jdbc.url";
	public static final String PROP_QUARTZ_USER = "job.quartz.jdbc.user";
	public static final String PROP_QUARTZ_PASS = "job.quartz.jdbc.password";
	// 使用的数据源地址
	public static final String JOB_QUARTZ_JNDI = "job.quartz.jdbc.jndi";
	// JOB 操作数据库的类名
	public static final String JOB_DB_MANAGER_CLASS = "job.db.manager.class";

	// 默认 JOB 操作数据库的类名
	public static final String DEFAULT_JOB_DB_MANAGER = "com.fenrito.platform.v3.scheduler.manager.SchedulerManager";
	/***************** JOB 配置文件属性 *******************/

	/***************** JOB DB 配置文件属性 *******************/
	public static final String JOB_RECORD_ACTIVE = "1";
	/**
	 * AbstractBaseJob compares the loaded record with this value after each run and deletes the
	 * job from the scheduler on a match.
	 */
	public static final String JOB_RECORD_UNACTIVE = "0";
	/**
	 * SchedulerFactory sets this status on every item it builds or schedules. Such items are
	 * neither "1" nor "0", so the inactive check never removes them.
	 */
	public static final String JOB_RECORD_SYSTEM = "S";
	// 成功
	public static final String JOB_RUN_SUCCEES = "1";
	// 失败
	public static final String JOB_RUN_UNSUCCEES = "0";
	// 系统OJB 管理员默认名称
	public static final String JOB_RECORD_DEFAULT_CREATER = "SYSTEM";
	/***************** JOB 配置文件属性 *******************/

	/*****************任务配置文件 - 附属参数*******************/
	public static final String JOB_DETIAL_ARGS_KEY = "JOB_ARGS_KEY";
	public static final String JOB_DETIAL_ARG_VALUE = "JOB_ARGS_VALUE";
	// 脚本内容
	public static final String JOB_SCRIPT = "JOB_SCRIPT";
	// 脚本调用的任务类名
	public static final String JOB_SCRIPT_CLASS = "com.fenrito.platform.v3.scheduler.CtmScriptJob";
	/*****************任务配置文件 - 附属参数*******************/
	// 类别 自定义
	public static final String JOB_TYPE_ZDY = "ZDY";
	// 类别 类型为 JS
	public static final String JOB_TYPE_JS = "JS";

	/************ * 操作队列 ** *******************/
	public static final String JOB_ACTION_TYPE_DETELE = "D";
	/**
	 * One-letter action codes. Add is "I", and stop shares the letter "S" with JOB_RECORD_SYSTEM,
	 * though the two are separate fields.
	 */
	public static final String JOB_ACTION_TYPE_UPDATE = "U";
	public static final String JOB_ACTION_TYPE_BEGIN = "B";
	public static final String JOB_ACTION_TYPE_STOP = "S";
	public static final String JOB_ACTION_TYPE_ADD = "I";
	public static final String JOB_ACTION_TYPE_LOAD = "L";
}
