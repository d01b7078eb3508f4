/*
 * Holds string constants for the scheduler: default Quartz instance, group and trigger names,
 * property keys for the Quartz datasource and manager class, and short codes for job record state,
 * run results, job types and job actions; nothing here is computed.
 */
package com.fenrito.platform.scheduler;

/**
 *
 * <b>documentation：</b> 调度管理的常量集合
 *
 */
public class SchedulerContants {

	/**默认的instance*/
	public final static String DEFAULT_INSTRANCE = "FENRITO_INSTANCE";
	/**默认的instance*/
	public final static String DEFAULT_INSTRANCE_ID = "AUTO";
	/**默认的任务分组*/
	public final static String DEFAULT_JOB_GROUP = "FENRITO_GROUP";
	/**默认的定时*/
	public final static String DEFAULT_TRIGGER = "TRIGGER";
	/**工作流任务组*/
	public final static String WORKFLOW_JOB_GROUP ="WORKFLOW_GROUP";
	/**工作流触发器*/
	public final static String WORKFLOW_TRIGGER = "WORKFLOW_TRIGGER";
	/**下面的所有此属性都与数据库配置相关*/
	//属性key值
	public final static String PROP_KEY_JOB_CLASS="job.reload.job.class";

	public final static String JOB_REALNAME_KEY = "JobRealName";
	//JOB_DATA_MAP 引擎持久设置数据库持久类
	public final static String DEFAULT_QUARTZ_TABLE_PREFIX = "T_QUARTZ_";
	public final static String QUARTZ_DATABASE_NAME = "quartzDb";


	/**
	 * Property keys read from configuration for Quartz clustering, table prefix and JDBC
	 * connection; JOB_QUARTZ_JNDI shares the job.quartz.jdbc prefix.
	 */
	public final static String PROP_QUARTZ_CLUSTERED = "job.quartz.clustered";
	public final static String PROP_QUARTZ_TABLE_PREFIX="job.quartz.database.tableprefix";
	public final static String PROP_QUARTZ_DRIVER="job.quartz.jdbc.driver";
	public final static String PROP_QUARTZ_URL="job.quartz.jdbc.url";
	public final static String PROP_QUARTZ_USER="job.quartz.jdbc.user";
	public final static String PROP_QUARTZ_PASS="job.quartz.jdbc.password";
	public final static String JOB_QUARTZ_JNDI = "job.quartz.jdbc.jndi";
	//操作任务类的CLASS.
	public final static String JOB_DB_MANAGER_CLASS = "job.db.manager.class";
	/**
	 * A plain string class name, so renaming or moving that class breaks it without a compile
	 * error.
	 */
	public final static String DEFAULT_JOB_DB_MANAGER = "com.fenrito.platform.scheduler.manager.SchedulerManager";
	//是否为激活状态
	public final static String JOB_RECORD_ACTIVE = "1";
	/**
	 * Active and inactive flags are "1" and "0", the same strings as the run result codes below,
	 * so which field a value is compared with decides its meaning.
	 */
	public final static String JOB_RECORD_UNACTIVE = "0";
	/**系统任务*/
	public final static String JOB_RECORD_SYSTEM = "S";
	//运行结果
	public final static String JOB_RUN_SUCCEES = "1";
	public final static String JOB_RUN_UNSUCCEES = "0";
	//任务记录人
	public final static String JOB_RECORD_DEFAULT_CREATER = "SYSTEM";
	//参数列表KEY
	public final static String JOB_DETIAL_ARGS_KEY = "JOB_ARGS_KEY";
	//参数列表值
	public final static String JOB_DETIAL_ARG_VALUE = "JOB_ARGS_VALUE";
	//脚本
	public final static String JOB_SCRIPT = "JOB_SCRIPT";
	/**脚本类型*/
	public final static String JOB_SCRIPT_CLASS = "com.fenrito.platform.scheduler.CtmScriptJob";
	/**自定义任务类型*/
	public final static String JOB_TYPE_ZDY = "ZDY";
	/**脚本类型*/
	public final static String JOB_TYPE_JS = "JS";
	//JOB 的action 类型（删除，修改，开始，停止，新增，获取）
	public final static String JOB_ACTION_TYPE_DETELE = "D";
	/**
	 * Action codes are one-letter strings; stop is "S", the same letter as JOB_RECORD_SYSTEM, and
	 * add is "I".
	 */
	public final static String JOB_ACTION_TYPE_UPDATE = "U";
	public final static String JOB_ACTION_TYPE_BEGIN = "B";
	public final static String JOB_ACTION_TYPE_STOP = "S";
	public final static String JOB_ACTION_TYPE_ADD = "I";
	public final static String JOB_ACTION_TYPE_LOAD = "L";
}
