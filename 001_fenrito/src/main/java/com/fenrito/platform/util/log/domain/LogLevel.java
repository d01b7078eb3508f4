package com.fenrito.platform.util.log.domain;

/**
 * 业务日志级别
 */
public enum LogLevel {

	// 定义日志级别
	/**
	 * 业务级日志
	 */
	BUSINESS,
	/**
	 * 流程级日志
	 */
	PROCESS;
}
