/*
 * Lists the six log categories; their declaration order fixes the ordinal values.
 */
package com.fenrito.platform.util.log;

/**
 * 日志类别：菜单访问、登录、业务操作、数据访问、服务调用、系统跟踪
 */
public enum LogType {
	MENU, LOGIN, BUSINESS, DB, SERVICE, TRACE
}
