/*
 * Holds shared String constants and no logic. Most constants are key names looked up in the
 * platform configuration, such as the "platform.*", "authentication.*" and "cookie.*" entries.
 * Others are default values used when a key is unset, among them fully qualified class names,
 * table names, a JNDI name and file names. Related constants sit in groups under block comments:
 * data sources, configuration files, login and authentication, ID generation, logging, full-text
 * search, timer SQL, permission loading, ActiveMQ and the script engine. Since callers read these
 * values by name, changing a key string requires the same change in every configuration file that
 * uses it.
 */
package com.fenrito.platform.v3.util;

/**
 * 常量的配置类
 */
public final class Constants {

	/* ********************************* 数据源 ************************************* */
	public static final String STANDARD_DATE = "2010-04-01";
	/** SJ数据源 */
	public static final String SJ = "SJ";
	/** SJ数据源 名称*/
	public static final String SJCS = "SJCS";
	/** SJ数据源 市政数 */
	public final static String SJZSDW = "SJZSDW";
	/** SJ数据源 市政数 名称 */
	public final static String SJZSDWCKS = "SJZSDWCKS";
	/** DS数据源 */
	public static final String DS = "DS";
	/** DS数据源 名称*/
	public static final String DSCS = "DSCS";
	/** DS数据源 市政数 */
	public final static String DSZSDW = "DSZSDW";
	/** DS数据源 市政数 名称 */
	public final static String DSZSDWCKS = "DSZSDWCKS";
	/** QX数据源 */
	public static final String QX = "QX";
	/** QX数据源 市政数 */
	public static final String QXKS = "QXKS";
	/** QX数据源 市政数 */
	public static final String QXZSDW = "QXZSDW";
	/** QX数据源 市政数 */
	public static final String QXZSDWKS = "QXZSDWKS";
	/* ********************************* 配置文件 ************************************* */
	/** 主配置文件  */
	public static final String PROPERTIES_FILE = "fenrito-config.xml";
	/** 节假日配置文件 */
	public static final String HOLIDAY_FILE = "holiday-config.xml";

	/** 系统的唯一标识ID */
	public static final String SYSTEM_ID = "system.id";
	/** 本系统对应的单位在组织机构表中的主键ID ，该值一旦设置，则不能随意修改，因为系统中大量数据留有它的痕迹 */
	public static final String SYSTEM_ORGID = "system.orgid";

	/* 支持开发和生产环境，配置决定加载平台和业务配置文件的方式。 */
	/** 模式 */
	public static final String PLATFORM_MODE = "platform.mode";
	/** 模式的值为生产 */
	public static final String PLATFORM_MODE_VALUE = "production";
	/*JNDI数据源名*/
	public static final String PLATFORM_JDBC_JNDI = "platform.jdbc.jndi";
	/*JNDI数据源名字值*/
	public static final String PLATFORM_JDBC_JNDI_VALUE = "jdbc/default";
	/*应用平台数据源配置*/
	public static final String PLATFORM_APPLICATION_DATASOURCE = "platform.application.datasource";

	/** 权限数据库JNDI名称 */
	public static final String PLATFORM_PERMISSIONS_DATABASE_JNDI = "platform.permissions.database.jndi";
	/** 权限相关的查询SQL网元的名字 */
	/** 用户 */
	public static final String PLATFORM_PERMISSIONS_USER_SQL = "platform.permissions.user.sql";
	/** 岗位 */
	public static final String PLATFORM_PERMISSIONS_POST_SQL = "platform.permissions.post.sql";
	/** 岗位列表 */
	public static final String PLATFORM_PERMISSIONS_POSTS_SQL = "platform.permissions.posts.sql";
	/** 部门 */
	public static final String PLATFORM_PERMISSIONS_GROUP_SQL = "platform.permissions.group.sql";
	/** 部门列表 */
	public static final String PLATFORM_PERMISSIONS_GROUPS_SQL = "platform.permissions.groups.sql";
	/** 角色 */
	public static final String PLATFORM_PERMISSIONS_ROLE_SQL = "platform.permissions.role.sql";
	/** 角色列表 */
	public static final String PLATFORM_PERMISSIONS_ROLES_SQL = "platform.permissions.roles.sql";
	/** 菜单 */
	public static final String PLATFORM_PERMISSIONS_MENU_SQL = "platform.permissions.menu.sql";
	/** 菜单列表 */
	public static final String PLATFORM_PERMISSIONS_MENUS_SQL = "platform.permissions.menus.sql";
	/** 菜单功能列表*/
	public static final String PLATFORM_PERMISSIONS_MENUS_FUNCTIONS_SQL = "platform.permissions.menu.functions.sql";

	/** 功能 */
	public static final String PLATFORM_PERMISSIONS_FUNCTION_SQL = "platform.permissions.function.sql";
	/** 功能列表 */
	public static final String PLATFORM_PERMISSIONS_FUNCTIONS_SQL = "platform.permissions.functions.sql";
	/* ********************************* 应用平台 ************************************* */
	/* 有关ssoclient登陆、单点登陆系统所需配置的参数。 */
	/** 登陆用户的参数名,新增字段 */
	public static final String LOGIN_USER = "userid";
	/** 是否允许一个用户在多地登录 */
	public static final String LOGIN_lIMIT_MOREUSERS = "login.limit.moreusers";
	/** 登陆密码的参数名称，新增字段 */
	public static final String LOGIN_PASSWORD = "password";
	/**      在线用户统计开关**/
	public static final String ONLINEUSER_OPEN = "onlineuser.open";
	/**      记住用户密码中的用户配置项**/
	public static final String COOKIE_USER="cookie.user";
	/**      记住用户密码中的密码配置项**/
	public static final String COOKIE_PWD="cookie.pwd";
	/**      记住用户称号的功能开关**/
	public static final String COOKIE_USER_SAVE="cookie.user.save";
	/**      记住用户密码的功能开关**/
	public static final String COOKIE_PWD_SAVE="cookie.pwd.save";
	/**      记住用户称号和密码的时间 单位：秒**/
	public static final String COOKIE_EXPIRE_TIME="cookie.expire.time";
	/**      记住用户自动登陆功能开关**/
	public static final String COOKIE_AUTO_LOGIN="cookie.auto.login";
	/**      定时刷新系统请求 单位：毫秒**/
	public static final String TIMING_REQUEST_TIME="timing.request.time";
	/**      离线用户（超过N秒没操作的用户）     下线时间 单位：毫秒**/
	public static final String OFFLINE_TIME_INTERVAL="offline.time.interval";
	/**      释放存放在服务器缓存中  登陆的参数的 时间（注如果用户中断登陆流程（例如只登陆到选择界面，就直接注销））**/
	public static final String RELEASE_CACHE_TIME="release.cache.time";
	/**  身份认证    接口AuthenticationHandler**/
	public static final String AUTHENTICATION_HANDLER="authentication.handler";
	/** 身份认证凭据类 接口Credential **/
	public static final String AUTHENTICATION_CREDENTIAL="authentication.credential";
	/** 默认身份认证处理类 **/
	public static final String AUTHENTICATION_HANDLER_DEFAULT="com.fenrito.platform.v3.util.authentication.DefaultAuthenticationHandler";
	/** 默认身份凭据类 **/
	public static final String AUTHENTICATION_CREDENTIAL_DEFAULT="com.fenrito.platform.v3.util.authentication.UserPasswordCredentails";
	/**  默认身份认证处理类相关参数 查询账号表语句**/
	public static final String AUTHENTICATION_SQL="authentication.sql";
	/**   账号冻结时允许错误的次数 **/
	public static final String AUTHENTICATION_ERRORTIMES_LIMIT="authentication.errortimes.limit";
	/**   登陆错误次数 **/
	public static final String AUTHENTICATION_ERRORTIMES="authentication.errortimes";
	/** 账号被冻结之后多少时间解冻（单位：秒） **/
	public static final String AUTHENTICATION_UNFREEZE_TIME="authentication.unfreeze.time";
	/** 账号被冻结之后多少次登录错误需要输入验证码,0表示总是需要输入验证码 **/
	public static final String AUTHENTICATION_NEED_VALICODE="authentication.needvalicode";
	/* 用于从数据库中获取唯一主键ID，在使用具体实现IDGenerator.DatabaseIDGenerator时有效。 */
	/** 序号表格式化参数名 **/
	public static final String ID_FORMAT_TAB_PARAMETER = "platform.id_generator.format";
	/** 表当前流水号具体到某一个数的名字 **/
	public static final String ID_CURRENT_TAB_PARAMETER = "platform.id_generator.current";
	/** 序号表默认的格式化名字  **/
	public static final String FORMAT_TAB_DEFAULT = "T_ADMIN_XTGL_SXHDY";
	/** 流水号 **/
	public static final String CURRENT_TAB_DEFAULT = "T_ADMIN_XTGL_XTXH";

	/** 平台资源加载器，可以让应用在需要加载特殊的资源，正常情况可以不用设置 */
	public static final String SYS_RESOURCE_LOADER = "platform.resourceLoader";
	/** 日志存放路径，默认在类路径下 */
	public static final String LOG_PATH = "platform.log_path";
	/** 日志默认路径 */
	public static final String DEFAULT_LOG_PATH = "log4j.properties";
	/** 日志数据源 */
	public static final String LOGGER_DATASOURCE_PROPERTIES = "platform.logger_datasource";
	/** 日志表名 */
	public static final String LOGGER_TABLE_NAME = "platform.logger_table_name";
	/** 默认日志名称 */
	public static final String DEFUALT_TABLE_NAME = "T_PD_XTRZXX";
	/** 日志写入级别 */
	public static final String LOGGER_WRITE_LEVEL = "platform.logger_write_level";

	/** 忽略名称 */
	public static final String IGNORE_PARAM_NAME = "IGNORE_PAGES";
	/** 登陆页面称号 */
	public static final String LOGIN_PAGE_NAME = "LOGIN_PAGE";
	/* 应用平台第三方接口 */
	public static final String SYSTEM_USER_IDENTITY = "helper";
	/** 定时任务数据源 */
	public static final String TASK_TIME_JNDI = "platform.taskTime.jndi";
	/** 全文检索数据源 */
	public static final String PLATFORM_TRS_JNDI = "platform.trs.jndi";
	/** 全文索引地址 */
	public static final String PLATFORM_TRS_INDEX_URL = "platform.trs.index.url";
	/** 索引用户名 */
	public static final String PLATFORM_TRS_INDEX_USERNAME = "platform.trs.index.username";
	/**  索引密码 */
	public static final String PLATFORM_TRS_INDEX_PASSWORD = "platform.trs.index.password";

	/** 消防系统不需要查询的目录 */
	public static final String NO_SEARCH_FIRE_DIR = "platform.search.noSearchFireDir";

	/** 全文检索索引库根目录配置项 */
	public static final String INDEX_ROOT_DIR = "platform.search.index_root_dir";
	/** 全文检索索引库目录配置项 */
	public static final String INDEX_DIR = "platform.search.index_dir";
	/** 加载数据的上下文文件路径 */
	public static final String PROJECDT_CONTEXT_PATH = "platform.search.projectContextPath";
	/** 索引加载数据源加载顺序 */
	public static final String DATALOADER ="platform.search.dataLoader";
	/** 智能搜索索引加载接口 */
	public static final String ZNSSDATALOADER = "platform.search.znssDataLoader";
	/** 政行政索引加载接口*/
    public static final String ZXYDATALOADER = "platform.search.zxyDataLoader";
    /**
     * One of the per-kind search data loader keys. It shares the "platform.search." prefix and the
     * "DataLoader" suffix with DATALOADER, ZNSSDATALOADER and ZXYDATALOADER above.
     */
    public static final String JCZDDATALOADER = "platform.search.jczdDataLoader";
    /**
     * Another data loader key in the same family, differing from the previous one only in its
     * middle segment.
     */
    public static final String JCZXDATALOADER = "platform.search.jczxDataLoader";
	/**
	 * Last data loader key in this group. Its name and value follow the same prefix-plus-suffix
	 * pattern.
	 */
	public static final String DSSYDATALOADER = "platform.search.dssyDataLoader";
	/** 全文检索类型 */
	public static final String SEARCHTYPE = "platform.search.searchType";
	/** 政行政全文检索 */
	public static final String ZXYSEARCHTYPE = "platform.search.zxySearchType";
    /**
     * Search type key that pairs with ZNSSDATALOADER. Unlike the other pairs, its value uses
     * "znSearchType" rather than repeating the "znss" segment of the constant name.
     */
    public static final String ZNSSSEARCHTYPE = "platform.search.znSearchType";
    /**
     * Search type key whose middle segment matches JCZDDATALOADER, in the same "platform.search."
     * family.
     */
    public static final String JCZDSEARCHTYPE = "platform.search.jczdSearchType";
    /**
     * Search type key whose middle segment matches JCZXDATALOADER.
     */
    public static final String JCZXSEARCHTYPE = "platform.search.jczxSearchType";
	/**
	 * Search type key whose middle segment matches DSSYDATALOADER. It closes the loader and search
	 * type pairs before the timer SQL group.
	 */
	public static final String DSSYSEARCHTYPE = "platform.search.dssySearchType";

	/* ********************************* 平台定时器配置的SQL参数 ************************************* */

	/** 定时器 选择智能搜索的待处理数据对应的 户数或建筑栋数 查询语句 */
	public static final String TASK_TIME_ZDYB_QUERY ="platform.taskTime.zdybQuery";
	/** 定时器 insert 计算数量表语句 */
	public static final String TASK_TIME_JDDYB_QUERY ="platform.taskTime.jdybQuery";
	/** 定时器 插入标准地图原单位基础语句 */
	public static final String TASK_TIME_BZDYB_QUERY ="platform.taskTime.bzdybQuery";
	/** 定时器 更新计算数量表 待计算字段 的语句 */
	public static final String TASK_TIME_JSSJ_QUERY ="platform.taskTime.jsslbQuery";
	/** 定时器  查询计算数据表  待计算字段 语句  */
	public static final String TASK_TIME_BZB_QUERY ="platform.taskTime.bzbQuery";
	/** 定时器   查询标准关联表语句 */
	public static final String TASK_TIME_BZZB_QUERY ="platform.taskTime.bzzbQuery";
	/** 定时器    更新其它几个表格中的计算过字段 */
	public static final String TASK_TIME_JSSLB_INSERT ="platform.taskTime.jsslbInsert";
	/** 定时器    根据标准位 更新原地图字段 */
	public static final String TASK_TIME_BZB_INSERT ="platform.taskTime.bzbInsert";
	/** 定时器     根据标志位去更新标准数据表关联字段 */
	public static final String TASK_TIME_BZZB_INSERT ="platform.taskTime.bzzbInsert";
	/** 定时器    更新其它几个表格中的计算过字段 */
	public static final String TASK_TIME_JSSL_UPDATE ="platform.taskTime.jsslUpdate";
	/** 定时器    查询计算数据表  待计算字段 语句  */
	public static final String TASK_TIME_BZB_UPDATE ="platform.taskTime.bzbUpdate";
	/** 定时器    查询标准地图数据表是计算时间 语句 */
	public static final String TASK_TIME_BZB_ALL_JSSJ_UPDATE ="platform.taskTime.bzbAllJssjUpdate";
	/** 定时器    更新标准地图数据表状态为未生成 语句 */
	public static final String TASK_TIME_BZB_ALL_STATE_UPDATE ="platform.taskTime.bzbAllStateUpdate";
	/** 定时器    查询节假日 语句 */
	public static final String TASK_TIME_JJR_QUERY ="platform.taskTime.jjrbQuery";

	//平台定时器配置的其他参数
	/** 平台定时器假日来源 */
	public static final String  HOLIDAY_FROM_SOURCE="plaform.taskTime.holidayFormSource";
	//	平台定时器配置描述类
	public static final String  TASK_DESCRIPTOR="plaform.taskTime.taskDescriptor";

	/* ************************************** 权限资源 *************************************** */
	/** 权限资源加载器 */
	public static final String PERMISSION_LOADER = "permission.loader";
	/** 默认权限加载器, 前提是 权限信息都在数据库中，过对权限信息（包括用户信息本身），都在文件或其它持久化设备中则需要实现一个新的、具体的权限资源加载器。 */
	public static final String PERMISSION_LOADER_DEFAULT = "com.fenrito.platform.v3.util.permissions.DefaultPermissionsLoader";

	/** 支持资源加载器中特殊SQL配置,代码加载器语句  */
	public static final String CODE_LOAD_SQL = "platform.code_load_sql";
	/**  支持资源加载器中特殊SQL配置,参数加载器语句 */
	public static final String PARAM_LOAD_SQL = "platform.param_load_sql";
	/** 批量初始化日志写入数据库的语句 */
	public static final String LOG_INSERT_SQL = "platform.log_insert_sql";
	/** 加载物理文件中记录(存放在classPath根目录下的PrpFile)的各种映射文件路径 */
	public static final String PRP_FILES = "platform.properties_files";
	/**
	 * 有关ActiveMQ的一些配置
	 * 选择activemq server对应的datasource，这样应用上就要增加ActiveMQ可以对应的datasource
	 */
	public static final String PLATFORM_ACTIVEMQ_DATASOURCE = "platform.activemq.dataSource";
	/** activemq server的连接URL*/
	public static final String PLATFORM_ACTIVEMQ_URL = "platform.activemq.url";
	/**activemq server的用户名 */
	public static final String PLATFORM_ACTIVEMQ_USER = "platform.activemq.user";
	/** activemq server的密码 */
	public static final String PLATFORM_ACTIVEMQ_PASSWORD = "platform.activemq.password";
	/** 其他配置 */
	public static final String PLATFORM_ACTIVEMQ_OTHERCONFIGS = "platform.activemq.otherConfigs";
	/** 存放activemq所需要备份的表的配置文件的地址 */
	public static final String PLATFORM_ACTIVEMQ_BACKUPPATH = "platform.activemq.backupPath";
	/**
	 *  用于ACTIVEMQ处理组对应的用户系统配置\ 专业技能等信息
	 */
	/** 默认的用户分画组Id */
	public static final String SYSTEM_USER_CONFIG = "USER_SYSTEM_CONFIG";
	/** 默认的用户Id */
	public static final String SYSTEM_LOGIN_ID = "SYSTEM_LOGIN_ID";
	/** 设置用户登陆验证密码输入合法性校验的方式,有两种：ENCRYPT,DESENCRYPT */
	public static final String SYSTEM_LOGIN_VALIDATE_ENCRYPT = "system.login.validate.encrypt";
	/** 系统加载载该参数对应的线程 */
	public static final String SYSTEM_LOAD_USER_OTHER_COFNIG = "system.load.user.other.config";
	/** 用户其它信息负责处理类 */
	public static final String SYSTEM_USER_OTHERINFO_LOADER="system.user.otherinfo.loader";
	/**  默认处理线程 ,需要合并其他线程在这里*/
	public static final String SYSTEM_DEFAULT_USER_OTHER_LOADER ="com.fenrito.platform.v3.system.core.UserSystemConfigHandler";
	/**文件批量上传最大值  */
	public static final String FILE_UPLOAD_LIMIT_SIZE="file_upload_limit_size";
	/** 在线人数在首页显示的标识 */
	public static final String ONLINE_USER_DISPLAY = "online_user_display";
	/** 登录验证码配置 */
	public static final String SYSTEM_LOGIN_VALIDATECODE_TYPE="system.login.validateCode.type";
	/**  登录安全认证测试开关 */
	public static final String SYSTEM_SECURITY_TEST="system.security.test";
	/* ********************************** 脚本引擎 ************************************** */
	/** 默认脚本引擎名 */
	public static final String DEFAULT_SCRIPT_ENGINE = "javascript";
	/** 默认脚本引擎名参数 */
	public static final String DEFAULT_SCRIPT_ENGINE_PARAMETER = "platform.script.engine.name";
	/** 资源加载器(全局) */
	public static final String GLOBAL_RESOURCE_LOADER = "platform.script.global.loader";
	/** 域资源加载器 */
	public static final String DOMAIN_RESOURCE_LOADER = "platform.script.domain.";
}
