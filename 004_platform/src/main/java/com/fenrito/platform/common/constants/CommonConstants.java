package com.fenrito.platform.common.constants;

/**
 * 公用常量
 * 
 */
public class CommonConstants extends BaseConstants
{
	/**
	 * session中user对象名称
	 */
	public static final String SESSION_USER = "SESSION_USER";
	
	/**
	 * session中user id
	 */
	public static final String SESSION_USER_ID = "SESSION_USER_ID";
	
	/**
	 * session中user name
	 */
	public static final String SESSION_USER_NAME = "SESSION_USER_NAME";
	
	/**
	 * session中user DEPT_ID
	 */
	public static final String SESSION_USER_DEPT_ID = "SESSION_USER_DEPT_ID";

	/**
	 * session中user DEPT_NAME
	 */
	public static final String SESSION_USER_DEPT_NAME = "SESSION_USER_DEPT_NAME";

	/**
	 * session登录验证码
	 */
	public static final String VALIDATE_CODE = "VALIDATE_CODE";
	
	/**
	 * 登录前请求的URI
	 */
	public static final String SESSION_LOGIN_BEFORE_URI="SESSION_LOGIN_BEFORE_URI";
	
	/**
	 * session token对象名称
	 */
	public static final String SESSION_TOKEN = "SESSION_TOKEN";
	
	/**
	 * session 允许多点登录
	 */
	public static final String SESSION_MULTIPLE_LOGIN = "SESSION_MULTIPLE_LOGIN";
	
	/**
	 * 根结点如 树结构
	 */
	public static final String SYSTEM_ROOT = "ROOT";
	
	/**
	 * 默认分页记录数
	 */
	public static final int PAGE_SIZE = 10;
	
	/**
	 * token map 键
	 */
	public static final String MAP_KEY_TOKEM = "token";
	
	/**
	 * message map 键
	 */
	public static final String MAP_KEY_MESSAGE = "message";
	
	/**
	 * 树结构不需要自动校验关联删除的表名
	 */
	public static final String NONE_CHECK_TABLE = "NONE_CHECK_TABLE";
	
	/**
	 * 自定义sql语句在数据区中key开头标识
	 */
	public static final String SELF_DEFINE_SQL_START = "$sql_";
	
	/**
	 * 系统配置缓存
	 */
	final public static String CACHE_SYSTEM_CONFIG = "CACHE_SYSTEM_CONFIG";
	
	/**
	 * 系统配置缓存key
	 */
	final public static String CACHE_SYSTEM_CONFIG_KEY_ID = "CACHE_SYSTEM_CONFIG_KEY_ID";
	
	/**
	 * 工作流开始节点用户缓存
	 */
	final public static String CACHE_WORKFLOW_USER_START = "CACHE_WORKFLOW_USER_START";
	
	/**
	 * 系统id配置项路径
	 */
	final public static String CONFIG_SYSTEM_ID = "bd.sys.platform.config.systemConfig.base.systemId";
	
	/**
	 * 用户缓存
	 */
	final public static String CACHE_USER= "CACHE_USER";
	
	/**
	 * 菜单缓存
	 */
	final public static String CACHE_MENU= "CACHE_MENU";
	
	/**
	 * 用户认证缓存
	 */
	final public static String CACHE_USER_LOGIN = "CACHE_USER_LOGIN";
	
	/**
	 * 用户账号关联缓存
	 */
	final public static String CACHE_USER_ACCOUNT_REL = "CACHE_USER_ACCOUNT_REL";
	
	/**
	 * 用户鉴权菜单缓存
	 */
	final public static String CACHE_USER_MENU = "CACHE_USER_MENU";
	
	/**
	 * 用户鉴权按钮缓存
	 */
	final public static String CACHE_USER_BUTTON = "CACHE_USER_BUTTON";
	
	/**
	 * 部门缓存
	 */
	final public static String CACHE_DEPT= "CACHE_DEPT";
	
	/**
	 * 编码类型缓存
	 */
	final public static String CACHE_CODE_TYPE = "CACHE_CODE_TYPE";
	
	/**
	 * 动态查询编码缓存
	 */
	final public static String CACHE_CODE_DYNA_QUERY = "CACHE_CODE_DYNA_QUERY";
	
	/**
	 * 编码缓存
	 */
	final public static String CACHE_CODE = "CACHE_CODE_";
	
	
	/**
	 * 缓存key名称
	 */
	final public static String CACHE_CLASS_NAME = "cache_class_name";
	
	//----------------------------字典值--------------------------------
	
	/**
	 * 数据权限类型 用户 值为1
	 */
	final public static String DATA_AUTH_OBJECT_USER = "1";
	
	/**
	 * 数据权限类型 部门 值为2
	 */
	final public static String DATA_AUTH_OBJECT_DEPT = "2";
	
	/**
	 * 数据权限类型 角色 值为3
	 */
	final public static String DATA_AUTH_OBJECT_ROLE = "3";
	
	/**
	 * 放假
	 */
	final public static String HOLIDAY_TYPE_HOLIDAY = "1";
	
	/**
	 * 上班
	 */
	final public static String HOLIDAY_TYPE_WORK = "2";
	
}
