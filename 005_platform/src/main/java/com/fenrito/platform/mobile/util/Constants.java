/*
 * Collects String constants for the mobile module: dotted configuration keys such as
 * platform.search.index_dir, default implementation class names, default table names and short
 * literal codes. The class holds only public static final String fields with literal initializers,
 * so it has no state and no call order. Each field is a compile-time constant that Java inlines
 * into every class that references it, so a changed value takes effect there only after those
 * classes are recompiled. Keys are plain strings, so a constant and the key text in a
 * configuration file must match exactly, including case.
 */
package com.fenrito.platform.mobile.util;

/**
 *
 * @ClassName: Constants.java
 * @Description:公共常量类
 */
public final class Constants {


	/**
	 * A fixed date in zero-padded yyyy-MM-dd form, held as a plain string. Code that uses it must
	 * either parse it or rely on this layout, in which string order matches date order.
	 */
	public static final String STANDARD_DATE = "2010-04-01";

	/**
	 * First of three parallel groups of four codes: a base code, the base plus one suffix, the
	 * base plus ZSDW, and a ZSDW form with a further suffix. Every value equals its field name, so
	 * the constant and its text can be used interchangeably when matching.
	 */
	public static final  String SJ = "SJ";
	public static final  String SJCS = "SJCS";
	public static final  String SJZSDW = "SJZSDW";
	/**
	 * The fourth SJ code ends in ZSDWCKS, while the QX group ends in ZSDWKS, so the groups cannot
	 * be produced by swapping only the prefix.
	 */
	public static final  String SJZSDWCKS = "SJZSDWCKS";

	/**
	 * Second group, with the same shape as the first and DS in place of SJ, including the CS, ZSDW
	 * and ZSDWCKS suffixes.
	 */
	public static final  String DS = "DS";
	public static final  String DSCS = "DSCS";
	public static final  String DSZSDW = "DSZSDW";
	public static final  String DSZSDWCKS = "DSZSDWCKS";

	/**
	 * Third group. Here the second code ends in KS rather than CS and the fourth in ZSDWKS rather
	 * than ZSDWCKS, so joining this prefix to the SJ or DS suffixes does not reach these values.
	 */
	public static final  String QX = "QX";
	public static final  String QXKS = "QXKS";
	public static final  String QXZSDW = "QXZSDW";
	public static final  String QXZSDWKS = "QXZSDWKS";


	/**
	 * 框架配置信息文件
	 */
	public static final String PROPERTIES_FILE = "fenrito-config.xml";

	/**
	 * 节假日配置文件
	 */
	public static final String HOLIDAY_FILE = "holiday-config.xml";

	/**
	 * 系统ID号
	 */
	public static final String SYSTEM_ID = "system.id";

	/**
	 * 组织ID
	 */
	public static final String SYSTEM_ORGID = "system.orgid";

	/**
	 * 平台运行模式,值为development和production
	 */
	public static final String PLATFORM_MODE = "platform.mode";

	/**
	 * 平台运行模式为生产模式
	 */
	public static final String PLATFORM_MODE_VALUE = "production";

	/**
	 * 平台默认权限数据源
	 */
	public static final String PLATFORM_JDBC_JNDI = "platform.jdbc.jndi";

	/**
	 *平台配置文件中默认数据源JNDI
	 */
	public static final String PLATFORM_JDBC_JNDI_VALUE = "jdbc/default";

	/**
	 *应用数据源的数据库类型
	 */
	public static final String PLATFORM_APPLICATION_DATASOURCE = "platform.application.datasource";

	/**
	 *应用数据源
	 */
	public static final String PLATFORM_PERMISSIONS_DATABASE_JNDI = "platform.permissions.database.jndi";

	/**
	 * 应用用户权限查询/登录验证用户信息SQL
	 */
	public static final String PLATFORM_PERMISSIONS_USER_SQL = "platform.permissions.user.sql";

	/**
	 * 应用岗位权限查询岗位信息SQL
	 */
	public static final String PLATFORM_PERMISSIONS_POST_SQL = "platform.permissions.post.sql";

	/**
	 * 应用岗位权限查询岗位列表SQL
	 */
	public static final String PLATFORM_PERMISSIONS_POSTS_SQL = "platform.permissions.posts.sql";

	/**
	 * 应用角色权限查询角色信息SQL
	 */
	public static final String PLATFORM_PERMISSIONS_GROUP_SQL = "platform.permissions.group.sql";
	/**
	 * 应用角色权限查询角色列表SQL
	 */
	public static final String PLATFORM_PERMISSIONS_GROUPS_SQL = "platform.permissions.groups.sql";

	/**
	 * 应用专业角色权限查询角色信息SQL
	 */
	public static final String PLATFORM_PERMISSIONS_ROLE_SQL = "platform.permissions.role.sql";
	/**
	 * 应用专业角色权限查询角色列表SQL
	 */
	public static final String PLATFORM_PERMISSIONS_ROLES_SQL = "platform.permissions.roles.sql";


	/**
	 * 应用用户菜单权限SQL
	 */
	public static final String PLATFORM_PERMISSIONS_MENU_SQL = "platform.permissions.menu.sql";
	/**
	 * 应用用户菜单权限列表SQL
	 */
	public static final String PLATFORM_PERMISSIONS_MENUS_SQL = "platform.permissions.menus.sql";

	/**
	 * 应用用户菜单操作功能权限SQL
	 */
	public static final String PLATFORM_PERMISSIONS_MENUS_FUNCTIONS_SQL = "platform.permissions.menu.functions.sql";

	/**
	 * 应用用户操作功能权限SQL
	 */
	public static final String PLATFORM_PERMISSIONS_FUNCTION_SQL = "platform.permissions.function.sql";
	/**
	 * 应用用户数据库操作功能权限SQL
	 */
	public static final String PLATFORM_PERMISSIONS_FUNCTIONS_SQL = "platform.permissions.functions.sql";

	/**
	 * 用户ID参数
	 */
	public static final String LOGIN_USER = "userid";

	/**
	 * 登录用户密码参数
	 */
	public static final String LOGIN_PASSWORD = "password";

	/**
	 * 手机登录用户ID（SIM）
	 */
	public static final String APP_LOGIN_SIM = "sim";

	/**
	 * 手机登录用户ID（IMEI）
	 */
	public static final String APP_LOGIN_IMEI = "imei";

	/**
	 * 异地登录处理
	 */
	public static final String LOGIN_LIMIT_MOREUSERS = "login.limit.moreusers";

	/**
	 * 记录在线用户
	 */
	public static final String ONLINEUSER_OPEN = "onlineuser.open";

	/**
	 * COOKIE用户
	 */
	public static final String COOKIE_USER = "cookie.user";

	/**
	 * COOKIE用户密码
	 */
	public static final String COOKIE_PWD = "cookie.pwd";

	/**
	 * COOKIE中记住用户名
	 */
	public static final String COOKIE_USER_SAVE = "cookie.user.save";

	/**
	 * COOKIE中记住密码
	 */
	public static final String COOKIE_PWD_SAVE = "cookie.pwd.save";

	/**
	 * COOKIE过期时间
	 */
	public static final String COOKIE_EXPIRE_TIME = "cookie.expire.time";

	/**
	 * COOKIE自动登录
	 */
	public static final String COOKIE_AUTO_LOGIN = "cookie.auto.login";

	/**
	 *系统定时请求服务时长
	 */
	public static final String TIMING_REQUEST_TIME = "timing.request.time";

	/**
	 * 离线服务启用时间
	 */
	public static final String OFFLINE_TIME_INTERVAL = "offline.time.interval";

	/**
	 *登录和服务器连接
	 */
	public static final String RELEASE_CACHE_TIME = "release.cache.time";

	/**
	 * 用户身份验证接口实现类
	 */
	public static final String AUTHENTICATION_HANDLER = "authentication.handler";

	/**
	 * 用户身份验证Credentail实现类
	 */
	public static final String AUTHENTICATION_CREDENTIAL = "authentication.credential";

	/**
	 * 框架内置默认接口实现类
	 */
	public static final String AUTHENTICATION_HANDLER_DEFAULT = "com.fenrito.platform.util.authentication.DefaultAuthenticationHandler";

	/**
	 * 框架内置Credentail实现类
	 */
	public static final String AUTHENTICATION_CREDENTIAL_DEFAULT = "com.fenrito.platform.util.authentication.UserPasswordCredentails";

	/**
	 * 身份验证sql配置
	 */
	public static final String AUTHENTICATION_SQL = "authentication.sql";

	/**
	 * 连续错误次数上限
	 */
	public static final String AUTHENTICATION_ERRORTIMES_LIMIT = "authentication.errortimes.limit";

	/**
	 * 连续错误次数
	 */
	public static final String AUTHENTICATION_ERRORTIMES = "authentication.errortimes";

	/**
	 * 冻结的时间(从记录连续错误次数起)
	 */
	public static final String AUTHENTICATION_UNFREEZE_TIME = "authentication.unfreeze.time";

	/**
	 * 登录小事不频繁验证码
	 */
	public static final String AUTHENTICATION_NEED_VALICODE = "authentication.needvalicode";

	/**
	 * 系统自增长表格式
	 */
	public static final String ID_FORMAT_TAB_PARAMETER = "platform.id_generator.format";

	/**
	 * 系统自增长表当前表id
	 */
	public static final String ID_CURRENT_TAB_PARAMETER = "platform.id_generator.current";

	/**
	 * 系统自增长表默认格式
	 */
	public static final String FORMAT_TAB_DEFAULT = "T_ADMIN_XTGL_SXHDY";

	/**
	 * 系统自增长表默认当前表id
	 */
	public static final String CURRENT_TAB_DEFAULT = "T_ADMIN_XTGL_XTXH";

	/**
	 * 系统资源表默认资源加载器
	 */
	public static final String SYS_RESOURCE_LOADER = "platform.resourceLoader";

	/**
	 * 框架中日志配置文件路径
	 */
	public static final String LOG_PATH = "platform.log_path";

	/**
	 * 默认路径 当用户未配置LOG_PATH 默认系统获取该路径
	 */
	public static final String DEFAULT_LOG_PATH = "log4j.properties";

	/**
	 * 配置日志初始化数据库连接方式
	 */
	public static final String LOGGER_DATASOURCE_PROPERTIES = "platform.logger_datasource";

	/**
	 * 日志记录表表名
	 */
	public static final String LOGGER_TABLE_NAME = "platform.logger_table_name";

	/**
	 * 默认日志记录表表名
	 */
	public static final String DEFUALT_TABLE_NAME = "T_PD_XTRZXX";

	/**
	 * 记录日志的级别
	 */
	public static final String LOGGER_WRITE_LEVEL = "platform.logger_write_level";

	/**
	 * 在配置文件中添加 ignorpage属性
	 * 模拟后台请求在执行前忽略次jsp页面对应的权限，用于后台接口调用
	 */
	public static final String IGNORE_PARAM_NAME = "IGNORE_PAGES";

	/**
	 * 登陆页不通过VERIFYAUTHORVIA拦截，但又希望移动端业务页可以对权限进行拦截，所以引
	 * 入
	 */
	public static final String LOGIN_PAGE_NAME = "LOGIN_PAGE";

	/**
	 * 系统标识，登陆时判断常用命令权限使用
	 */
	public static final String SYSTEM_USER_IDENTITY = "helper";

	/**
	 * 任务时长表存放JNDI
	 */
	public static final String TASK_TIME_JNDI = "platform.taskTime.jndi";

	/**
	 * Start of a block of keys with no description. The first four share one prefix, and their key
	 * text ends in jndi, index.url, index.username and index.password respectively.
	 */
	public static final String PLATFORM_TRS_JNDI = "platform.trs.jndi";

	public static final String PLATFORM_TRS_INDEX_URL = "platform.trs.index.url";

	public static final String PLATFORM_TRS_INDEX_USERNAME = "platform.trs.index.username";

	public static final String PLATFORM_TRS_INDEX_PASSWORD = "platform.trs.index.password";

	/**
	 * The keys from here on sit under platform.search; this key's text is the camelCase form
	 * noSearchFireDir.
	 */
	public static final String NO_SEARCH_FIRE_DIR = "platform.search.noSearchFireDir";

	/**
	 * INDEX_ROOT_DIR and INDEX_DIR are separate keys that differ only by root_. Unlike most search
	 * keys they use underscores rather than camelCase, so configuration must spell them exactly
	 * that way.
	 */
	public static final String INDEX_ROOT_DIR = "platform.search.index_root_dir";

	public static final String INDEX_DIR = "platform.search.index_dir";

	/**
	 * The key text reads projectContextPath, so searching configuration files for the field name
	 * will not find it.
	 */
	public static final String PROJECDT_CONTEXT_PATH = "platform.search.projectContextPath";

	/**
	 * Base data-loader key. The five keys after it have the same shape with a lowercase prefix
	 * before DataLoader; for example ZNSSDATALOADER holds platform.search.znssDataLoader.
	 */
	public static final String DATALOADER = "platform.search.dataLoader";

	public static final String ZNSSDATALOADER = "platform.search.znssDataLoader";

	public static final String ZXYDATALOADER = "platform.search.zxyDataLoader";

	public static final String JCZDDATALOADER = "platform.search.jczdDataLoader";

	public static final String JCZXDATALOADER = "platform.search.jczxDataLoader";

	public static final String DSSYDATALOADER = "platform.search.dssyDataLoader";

	/**
	 * Base search-type key, the counterpart of DATALOADER. The five prefixed keys after it mirror
	 * the five prefixed loader keys.
	 */
	public static final String SEARCHTYPE = "platform.search.searchType";

	public static final String ZXYSEARCHTYPE = "platform.search.zxySearchType";

	/**
	 * The key text here is znSearchType while the matching loader key uses znss, so the two keys
	 * cannot be derived from one shared prefix.
	 */
	public static final String ZNSSSEARCHTYPE = "platform.search.znSearchType";

	public static final String JCZDSEARCHTYPE = "platform.search.jczdSearchType";

	public static final String JCZXSEARCHTYPE = "platform.search.jczxSearchType";

	/**
	 * Last of the prefixed search-type keys; its loader counterpart is DSSYDATALOADER.
	 */
	public static final String DSSYSEARCHTYPE = "platform.search.dssySearchType";


	/**
	 * 调整原因统计
	 */
	public static final String TASK_TIME_ZDYB_QUERY = "platform.taskTime.zdybQuery";

	/**
	 * 调度延报统计
	 */
	public static final String TASK_TIME_JDDYB_QUERY = "platform.taskTime.jdybQuery";

	/**
	 * 避灾延报统计
	 */
	public static final String TASK_TIME_BZDYB_QUERY = "platform.taskTime.bzdybQuery";

	/**
	 * 计算时间
	 */
	public static final String TASK_TIME_JSSJ_QUERY = "platform.taskTime.jsslbQuery";

	/**
	 * 避灾表
	 */
	public static final String TASK_TIME_BZB_QUERY = "platform.taskTime.bzbQuery";

	/**
	 * 避灾总表
	 */
	public static final String TASK_TIME_BZZB_QUERY = "platform.taskTime.bzzbQuery";

	/**
	 * 计算时间Insert
	 */
	public static final String TASK_TIME_JSSLB_INSERT = "platform.taskTime.jsslbInsert";

	/**
	 * 避灾表Insert
	 */
	public static final String TASK_TIME_BZB_INSERT = "platform.taskTime.bzbInsert";

	/**
	 * 避灾总表Insert
	 */
	public static final String TASK_TIME_BZZB_INSERT = "platform.taskTime.bzzbInsert";

	/**
	 * 计算时间Update
	 */
	public static final String TASK_TIME_JSSL_UPDATE = "platform.taskTime.jsslUpdate";

	/**
	 * 避灾表Update
	 */
	public static final String TASK_TIME_BZB_UPDATE = "platform.taskTime.bzbUpdate";

	/**
	 * 避灾总表时间更改
	 */
	public static final String TASK_TIME_BZB_ALL_JSSJ_UPDATE = "platform.taskTime.bzbAllJssjUpdate";

	/**
	 * 避灾总表时间状态更改
	 */
	public static final String TASK_TIME_BZB_ALL_STATE_UPDATE = "platform.taskTime.bzbAllStateUpdate";

	/**
	 * 接警人避灾时间查询
	 */
	public static final String TASK_TIME_JJR_QUERY = "platform.taskTime.jjrbQuery";

	/**
	 * 节假日数据源
	 */
	public static final String HOLIDAY_FROM_SOURCE = "plaform.taskTime.holidayFormSource";

	/**
	 * 任务类实现
	 */
	public static final String TASK_DESCRIPTOR = "plaform.taskTime.taskDescriptor";


	/**
	 * 权限加载器配置项
	 */
	public static final String PERMISSION_LOADER = "permission.loader";

	/**
	 * 权限加载接口
	 */
	public static final String PERMISSION_LOADER_DEFAULT = "com.fenrito.platform.util.permissions.DefaultPermissionsLoader";

	/**
	 * 表字段加载sql
	 */
	public static final String CODE_LOAD_SQL = "platform.code_load_sql";

	/**
	 * 参数加载sql
	 */
	public static final String PARAM_LOAD_SQL = "platform.param_load_sql";

	/**
	 * 日志记录sql
	 */
	public static final String LOG_INSERT_SQL = "platform.log_insert_sql";

	/**
	 * 系统Properties配置文件列表
	 */
	public static final String PRP_FILES = "platform.properties_files";

	/**
	 * activeMQ dataSource
	 */
	public static final String PLATFORM_ACTIVEMQ_DATASOURCE = "platform.activemq.dataSource";

	/**
	 * activeMQ URL
	 */
	public static final String PLATFORM_ACTIVEMQ_URL = "platform.activemq.url";

	/**
	 * activeMQ 用户名
	 */
	public static final String PLATFORM_ACTIVEMQ_USER = "platform.activemq.user";

	/**
	 * activeMQ 密码
	 */
	public static final String PLATFORM_ACTIVEMQ_PASSWORD = "platform.activemq.password";

	/**
	 * activeMQ 其他配置
	 */
	public static final String PLATFORM_ACTIVEMQ_OTHERCONFIGS = "platform.activemq.otherConfigs";

	/**
	 * activeMQ 缓存路径
	 */
	public static final String PLATFORM_ACTIVEMQ_BACKUPPATH = "platform.activemq.backupPath";

	/**
	 * 用户系统配置
	 */
	public static final String SYSTEM_USER_CONFIG = "USER_SYSTEM_CONFIG";

	/**
	 * 系统登录用户ID标识
	 */
	public static final String SYSTEM_LOGIN_ID = "SYSTEM_LOGIN_ID";

	/**
	 * 登录验证密文传输
	 */
	public static final String SYSTEM_LOGIN_VALIDATE_ENCRYPT = "system.login.validate.encrypt";

	/**
	 * 系统加载用户其他信息扩展
	 */
	public static final String SYSTEM_LOAD_USER_OTHER_COFNIG = "system.load.user.other.config";

	/**
	 * 系统加载用户其他信息扩展
	 */
	public static final String SYSTEM_USER_OTHERINFO_LOADER = "system.user.otherinfo.loader";

	/**
	 * 系统默认用户其他信息扩展类
	 */
	public static final String SYSTEM_DEFAULT_USER_OTHER_LOADER = "com.fenrito.platform.system.core.UserSystemConfigHandler";

	/**
	 * 系统文件上传附件大小限制
	 */
	public static final String FILE_UPLOAD_LIMIT_SIZE = "file_upload_limit_size";

	/**
	 * 系统在线用户显示判断依据
	 */
	public static final String ONLINE_USER_DISPLAY="online_user_display";
	/**
	 * 登录验证码校验类型
	 */
	public static final String SYSTEM_LOGIN_VALIDATECODE_TYPE="system.login.validateCode.type";

	/**
	 * 配置文件判断本地是否展示安全测试
	 */
	public static final String SYSTEM_SECURITY_TEST="system.security.test";


}
