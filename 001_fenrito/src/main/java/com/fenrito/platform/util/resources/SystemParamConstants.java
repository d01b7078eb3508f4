package com.fenrito.platform.util.resources;

/**
 * 
 * <p>Title:系统参数常量类</p>
 */
public class SystemParamConstants {
	
	/** SKIN-CONFIG名称 */
	public final static String SYSTEM_SKIN_CONFIG =  "skin-config.xml";
	
	/** 皮肤路径KEY */
	public final static String SKIN_PATH =  "SKIN_PATH";	
	
	/** 数据初始化插入SQL */
	public final static String SYSTEM_PARAM_INSERT_SQL =  "system.param.insert.sql";	

	/** 是否自动插入系统参数 */
	public final static String SYSTEM_PARAM_SAVE_ENTITY = "system.param.save.entity";

	/** 默认皮肤代码 */
	public final static String SYSTEML_USER_DEFAULT_SKIN = "system.user.default.skin";
	
	/** 系统路径 */
	public static final String SYSTEM_PHY_PATH = "system.phy.path";
	
	/** 系统登录页面 */
	public static final String SYSTEM_LOGIN = "system.login.page";
	
	/** 系统Top页面 */
	public static final String SYSTEM_INDEX = "system.index";
	
	/** 系统系统ORGID */
	public static final String SYSTEM_ORGID = "system.orgid";
	
	/** 系统ID */
	public static final String SYSTEM_ID = "system.id";
	
	/** 软件支持单位   */
	public static final String SYSTEM_SUPPORTER = "system.supporter";
	
	/** 软件支持单位在线支持   */
	public static final String SYSTEM_SUPPORTER_ONLINE = "system.supporter.online";
	
	/** 软件支持单位电子邮箱   */
	public static final String SYSTEM_SUPPORTER_EMAIL = "system.supporter.email";
	
	/** 软件支持单位电话   */
	public static final String SYSTEM_SUPPORTER_PHONE = "system.supporter.phone";
	
	/** 软件支持单位手机   */
	public static final String SYSTEM_SUPPORTER_MOBILE = "system.supporter.mobile";
	
	
}
