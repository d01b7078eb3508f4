/*
 * Holds the platform's shared string constants: two configuration file names, the dotted keys used
 * to look up settings, and a few values that go with some of those keys. Keys are grouped by area,
 * such as data sources, permission SQL, login and cookies, authentication, ID generator tables,
 * logging, scheduled tasks, full-text search and message queue settings. The values include the
 * production mode string, the jdbc/default JNDI name, default table names and fully qualified
 * class names for the authentication, permission and user-info handlers. Not every key is dotted:
 * some are upper-case parameter names such as LOGIN_PAGE or underscore names such as
 * file_upload_limit_size, so each must be used exactly as written.
 */
package com.fenrito.platform.util;

/**
 * Each field is a public static final String literal, a compile-time constant, so its value is
 * copied into every class that reads it and a change here needs those classes recompiled too.
 */
public final class Constants {

	//默认配置文件
	public static final String PROPERTIES_FILE = "fenrito-config.xml";

	//默认节假日文件
	public static final String HOLIDAY_FILE = "holiday-config.xml";

	/**
	 * 系统标识
	 */
	public static final String SYSTEM_ID = "system.id";

	/**
	 * 系统使用部门主键
	 */
	public static final String SYSTEM_ORGID = "system.orgid";
	
	/**
	 * 模式 : 生产环境
	 */
	public static final String PLATFORM_MODE = "platform.mode";
	
	/**
	 * A setting value rather than a key: the mode text production that sits beside the
	 * platform.mode key.
	 */
	public static final String PLATFORM_MODE_VALUE = "production";
	
	/**
	 * 数据库连接池
	 */
	public static final String PLATFORM_JDBC_JNDI = "platform.jdbc.jndi";
	/**
	 * Also a value, the JNDI name jdbc/default, beside the platform.jdbc.jndi key; the next entry
	 * is again a key.
	 */
	public static final String PLATFORM_JDBC_JNDI_VALUE = "jdbc/default";
	/**
	 * Key platform.application.datasource, a data source setting separate from the JNDI key above.
	 */
	public static final String PLATFORM_APPLICATION_DATASOURCE = "platform.application.datasource";
	
	/**
	 * 权限数据库连接池
	 */
	public static final String PLATFORM_PERMISSIONS_DATABASE_JNDI = "platform.permissions.database.jndi";
	
	/**
	 * 通过userId获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_USER_SQL = "platform.permissions.user.sql";
	
	/**
	 * 通过postId获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_POST_SQL = "platform.permissions.post.sql";
	
	/**
	 * 通过postId批量获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_POSTS_SQL = "platform.permissions.posts.sql";
	
	/**
	 * 通过groupId获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_GROUP_SQL = "platform.permissions.group.sql";
	
	/**
	 * 通过groupId批量获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_GROUPS_SQL = "platform.permissions.groups.sql";
	
	/**
	 * 通过roleId获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_ROLE_SQL = "platform.permissions.role.sql";
	
	/**
	 * 通过roleId批量获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_ROLES_SQL = "platform.permissions.roles.sql";
	
	/**
	 * 通过menuId获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_MENU_SQL = "platform.permissions.menu.sql";
	
	/**
	 * 通过menuId批量获取权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_MENUS_SQL = "platform.permissions.menus.sql";
	
	/**
	 * 通过menuId批量获取功能权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_MENUS_FUNCTIONS_SQL = "platform.permissions.menu.functions.sql";
	
	/**
	 * 通过functionId获取功能权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_FUNCTION_SQL = "platform.permissions.function.sql";
	
	/**
	 * 通过functionId批量获取功能权限信息
	 */
	public static final String PLATFORM_PERMISSIONS_FUNCTIONS_SQL = "platform.permissions.functions.sql";


	/**
	 * 登录用户名
	 */
	public static final String LOGIN_USER = "userid"; 
	/**
	 * Bare parameter names, userid and password, without the dotted prefix the setting keys carry.
	 */
	public static final String LOGIN_PASSWORD = "password"; 
	/**
	 * The field name is written LOGIN_lIMIT_MOREUSERS, with a lower-case l, and references must
	 * use that exact spelling.
	 */
	public static final String LOGIN_lIMIT_MOREUSERS = "login.limit.moreusers";
	/**
	 * Key onlineuser.open, kept with the login keys.
	 */
	public static final String ONLINEUSER_OPEN = "onlineuser.open";
	/**
	 * cookie记住用户名、密码设置
	 */
	public static final String COOKIE_USER = "cookie.user";
	/**
	 * Password key next to the user key; the save, expire.time and auto.login keys below share the
	 * same cookie. prefix.
	 */
	public static final String COOKIE_PWD = "cookie.pwd";
	public static final String COOKIE_USER_SAVE = "cookie.user.save";
	public static final String COOKIE_PWD_SAVE = "cookie.pwd.save";
	public static final String COOKIE_EXPIRE_TIME = "cookie.expire.time";
	public static final String COOKIE_AUTO_LOGIN = "cookie.auto.login";
	
	/**
	 * 系统各个客户端定时请求间隔
	 */
	public static final String TIMING_REQUEST_TIME = "timing.request.time";
	/**
	 * Key offline.time.interval, separate from the timed request key above.
	 */
	public static final String OFFLINE_TIME_INTERVAL = "offline.time.interval";
	/**
	 * 释放缓存数据时间间隔
	 */
	public static final String RELEASE_CACHE_TIME = "release.cache.time";
	
	
	/**验证用户相关配置*/
	public static final String AUTHENTICATION_HANDLER = "authentication.handler";
	/**
	 * Key for the credential setting; the two entries after it hold fully qualified class names,
	 * values rather than keys, paired with authentication.handler and authentication.credential in
	 * that order.
	 */
	public static final String AUTHENTICATION_CREDENTIAL = "authentication.credential";
	public static final String AUTHENTICATION_HANDLER_DEFAULT = "com.fenrito.platform.util.authentication.DefaultAuthenticationHandler";
	/**
	 * Kept as written, UserPasswordCredentails; a class name string only matches a class whose
	 * name is spelled the same way.
	 */
	public static final String AUTHENTICATION_CREDENTIAL_DEFAULT = "com.fenrito.platform.util.authentication.UserPasswordCredentails";
	/**
	 * Key authentication.sql, the last of the authentication keys before the error-count and
	 * unlock settings.
	 */
	public static final String AUTHENTICATION_SQL = "authentication.sql";
	//密码错误n次冻结账号
	public static final String AUTHENTICATION_ERRORTIMES_LIMIT = "authentication.errortimes.limit";
	//密码错误次数
	public static final String AUTHENTICATION_ERRORTIMES = "authentication.errortimes";
	//解锁时间
	public static final String AUTHENTICATION_UNFREEZE_TIME = "authentication.unfreeze.time";
	//是否显示验证码
	public static final String AUTHENTICATION_NEED_VALICODE = "authentication.needvalicode";
	/**
	 * 平台ID生成器中用于获得格式化相关参数的表名
	 */
	public static final String ID_FORMAT_TAB_PARAMETER = "platform.id_generator.format";
	
	/**
	 * 平台ID生成器中用于获得当前系统序号相关参数的表名
	 */
	public static final String ID_CURRENT_TAB_PARAMETER = "platform.id_generator.current";
	
	/**
	 * 平台ID生成器中默认用于获得格式化相关参数的表名
	 */
	public static final String FORMAT_TAB_DEFAULT = "T_ADMIN_XTGL_SXHDY";
	
	/**
	 * 平台ID生成器中默认用于获得当前相关信息的表名
	 */
	public static final String CURRENT_TAB_DEFAULT = "T_ADMIN_XTGL_XTXH";
	
	/**
	 * 系统资源加载器参数
	 */
	public static final String SYS_RESOURCE_LOADER = "platform.resourceLoader"; 
	
	/**
	 * 平台日志配置文件路径
	 */
	public static final String LOG_PATH = "platform.log_path";
	
	/**
	 * 默认平台日志配置文件文件名
	 */
	public static final String DEFAULT_LOG_PATH = "log4j.properties";
	
	/**
	 * 日志记录数据源连接池
	 */
	public static final String LOGGER_DATASOURCE_PROPERTIES = "platform.logger_datasource";
	
	/**
	 * 日志记录使用表名
	 */
	public static final String LOGGER_TABLE_NAME = "platform.logger_table_name";
	
	/**
	 * 平台默认日志记录使用表名
	 */
	public static final String DEFUALT_TABLE_NAME = "T_PD_XTRZXX";
	
	/**
	 * 日志记录级别控制
	 */
	public static final String LOGGER_WRITE_LEVEL = "platform.logger_write_level";
	
	/**
	 * 配置文件忽略权限判断页面参数name
	 */
	public static final String IGNORE_PARAM_NAME = "IGNORE_PAGES";
	
	/**登陆界面参数名**/
	public static final String LOGIN_PAGE_NAME = "LOGIN_PAGE";
	/**
	 * 系统默认用户身份编号
	 **/
	public static final String SYSTEM_USER_IDENTITY = "helper";
	
	//---------------------定时任务配置 Start ------------------------------------
	/**定时任务数据源JNDI路径设置**/
	public static final String TASK_TIME_JNDI = "platform.taskTime.jndi";
	
	

	/***TRS 服务地址****/
	public static final String PLATFORM_TRS_JNDI = "platform.trs.jndi";
	
	/***TRS 全文检索服务地址*****/
	public static final String PLATFORM_TRS_INDEX_URL = "platform.trs.index.url";
	
	/**
	 * Username and password keys for the index service; these constants are key names only, not
	 * the credentials themselves.
	 */
	public static final String PLATFORM_TRS_INDEX_USERNAME = "platform.trs.index.username";
	
	public static final String PLATFORM_TRS_INDEX_PASSWORD = "platform.trs.index.password";
	
	/**制定索引的不包含查询的案事件字典项**/
	public static final String NO_SEARCH_FIRE_DIR = "platform.search.noSearchFireDir";
	
	
	/**索引建立存放跟目录**/
	public static final String INDEX_ROOT_DIR = "platform.search.index_root_dir";
	
	/**
	 * Key platform.search.index_dir, next to the index root directory key.
	 */
	public static final String INDEX_DIR = "platform.search.index_dir";
	
	/**工程上下文路径**/
	public static final String PROJECDT_CONTEXT_PATH = "platform.search.projectContextPath";
	
	
	
	/**综合查询注入标准数据的JSON数据文件路径**/
	public static final String DATALOADER = "platform.search.dataLoader";

	/**
	 * Each loader key is platform.search. plus the field prefix in lower case and DataLoader, for
	 * example ZXY gives zxyDataLoader.
	 */
	public static final String ZNSSDATALOADER = "platform.search.znssDataLoader";
	public static final String ZXYDATALOADER = "platform.search.zxyDataLoader";
	public static final String JCZDDATALOADER = "platform.search.jczdDataLoader";
	public static final String JCZXDATALOADER = "platform.search.jczxDataLoader";
	public static final String DSSYDATALOADER = "platform.search.dssyDataLoader";

	
	/****全文检索的数据加载方式****/
	public static final String SEARCHTYPE = "platform.search.searchType";
	
	/**
	 * Search type keys follow the same pattern, ZXY giving zxySearchType, with one exception on
	 * the next field.
	 */
	public static final String ZXYSEARCHTYPE = "platform.search.zxySearchType";

	/**
	 * ZNSSSEARCHTYPE maps to znSearchType, not znssSearchType, so it does not share the prefix
	 * used by ZNSSDATALOADER; use the key as written.
	 */
	public static final String ZNSSSEARCHTYPE = "platform.search.znSearchType";
	public static final String JCZDSEARCHTYPE = "platform.search.jczdSearchType";
	public static final String JCZXSEARCHTYPE = "platform.search.jczxSearchType";

	/**
	 * Key platform.search.dssySearchType, matching the prefix of DSSYDATALOADER.
	 */
	public static final String DSSYSEARCHTYPE = "platform.search.dssySearchType";
	
	//-----指数调度-----
	
	/**异常监控对比表**/
	public static final String TASK_TIME_ZDYB_QUERY = "platform.taskTime.zdybQuery";
	
	/**轨道交通对比表**/
	public static final String TASK_TIME_JDDYB_QUERY = "platform.taskTime.jdybQuery";
	
	/**隐患排查对比模板表**/
	public static final String TASK_TIME_BZDYB_QUERY = "platform.taskTime.bzdybQuery";
	
	/**生产回传数据处理调度器结束时间**/
	public static final String TASK_TIME_JSSJ_QUERY = "platform.taskTime.jsslbQuery";
	
	/**隐患排查指标值**/
	public static final String TASK_TIME_BZB_QUERY = "platform.taskTime.bzbQuery";
	
	/**隐患排查指数汇总**/
	public static final String TASK_TIME_BZZB_QUERY = "platform.taskTime.bzzbQuery";
	
	/**生产回传数据处理调度器插入数据**/
	public static final String TASK_TIME_JSSLB_INSERT = "platform.taskTime.jsslbInsert";
	
	/**隐患排查指标值 insert**/
	public static final String TASK_TIME_BZB_INSERT = "platform.taskTime.bzbInsert";
	/**隐患排查指数汇总 insert**/
	public static final String TASK_TIME_BZZB_INSERT = "platform.taskTime.bzzbInsert";
	
	
	/**
	 * Key platform.taskTime.jsslUpdate, grouped with the insert and update statement keys of the
	 * task section.
	 */
	public static final String TASK_TIME_JSSL_UPDATE = "platform.taskTime.jsslUpdate";
	
	/**隐患排查指标值 update**/
	public static final String TASK_TIME_BZB_UPDATE = "platform.taskTime.bzbUpdate";
	
	
	/**
	 * Keys bzbAllJssjUpdate and bzbAllStateUpdate, both under the platform.taskTime. prefix like
	 * the other task keys.
	 */
	public static final String TASK_TIME_BZB_ALL_JSSJ_UPDATE = "platform.taskTime.bzbAllJssjUpdate";
	
	public static final String TASK_TIME_BZB_ALL_STATE_UPDATE = "platform.taskTime.bzbAllStateUpdate";
	
	/**气象节假日businessId**/
	public static final String TASK_TIME_JJR_QUERY = "platform.taskTime.jjrbQuery";
	
	/**节假日数据来源**/
	public static final String HOLIDAY_FROM_SOURCE = "plaform.taskTime.holidayFormSource";
	
	/**
	 * This key and HOLIDAY_FROM_SOURCE start with plaform.taskTime, not platform.taskTime, so a
	 * lookup must use plaform exactly as written.
	 */
	public static final String TASK_DESCRIPTOR = "plaform.taskTime.taskDescriptor";
	
	//---------------------定时任务配置 End --------------------------------------
	
	/**
	 * 权限加载器
	 */
	public static final String PERMISSION_LOADER = "permission.loader";
	/**
	 * A fully qualified class name paired with the permission.loader key, a value rather than a
	 * key.
	 */
	public static final String PERMISSION_LOADER_DEFAULT = "com.fenrito.platform.util.permissions.DefaultPermissionsLoader";
	
	//代码加载语句
	public static final String CODE_LOAD_SQL = "platform.code_load_sql";
	
	//参数加载语句
	public static final String PARAM_LOAD_SQL = "platform.param_load_sql";
	
	//日志插入语句
	public static final String LOG_INSERT_SQL = "platform.log_insert_sql";
	
	
	//根据配置文件的排列顺序引入properties文件
	public static final String PRP_FILES = "platform.properties_files";
	
	
	
	//-------------activeMQ消息中间件相关配置-————————————————————
	/**activeMQ数据源**/
	public static final String PLATFORM_ACTIVEMQ_DATASOURCE ="platform.activemq.dataSource";
	
	/**activeMQ 连接地址**/
	public static final String PLATFORM_ACTIVEMQ_URL ="platform.activemq.url";
	
	/**activeMQ 默认用户**/
	public static final String PLATFORM_ACTIVEMQ_USER ="platform.activemq.user";
	
	/**activeMQ默认密码**/
	public static final String PLATFORM_ACTIVEMQ_PASSWORD ="platform.activemq.password";
	
	/**activeMQ默认参数**/
	public static final String PLATFORM_ACTIVEMQ_OTHERCONFIGS ="platform.activemq.otherConfigs";
	
	/**指定备份路径**/
	public static final String PLATFORM_ACTIVEMQ_BACKUPPATH ="platform.activemq.backupPath";
		
	
	/** 用户系统配置参数名 **/
	public static final String SYSTEM_USER_CONFIG = "USER_SYSTEM_CONFIG";
	
	
	/** 登录的用户帐号ID参数名 **/
	public static final String SYSTEM_LOGIN_ID = "SYSTEM_LOGIN_ID";
	
	/**
	 * Key system.login.validate.encrypt, kept beside the login ID parameter name.
	 */
	public static final String SYSTEM_LOGIN_VALIDATE_ENCRYPT = "system.login.validate.encrypt";
	
	
	/**
	 * 初始化系统用户配置信息所使用的加载器
	 */
	public static final String SYSTEM_LOAD_USER_OTHER_COFNIG = "system.load.user.other.config";
	
	/**  用户自定义信息加载器及其默认值  **/
	public static final String SYSTEM_USER_OTHERINFO_LOADER = "system.user.otherinfo.loader";
	/**
	 * A fully qualified class name paired with the system.user.otherinfo.loader key above.
	 */
	public static final String SYSTEM_DEFAULT_USER_OTHER_LOADER = "com.fenrito.platform.system.core.UserSystemConfigHandler";
	
	/**
	 * 上传文件大小限制提示：系统读取配置表中的参数进行系统提示
	 **/
	public static final String FILE_UPLOAD_LIMIT_SIZE = "file_upload_limit_size";
	/**
	 * 在线人员显示截断参数名
	 **/
	public static final String ONLINE_USER_DISPLAY = "online_user_display";
	/**
	 * 验证码加密方式
	 */
	public static final String SYSTEM_LOGIN_VALIDATECODE_TYPE = "system.login.validateCode.type";
	
	/**
	 * 系统安全性测试
	 */
	public static final String SYSTEM_SECURITY_TEST = "system.security.test";
	
}
