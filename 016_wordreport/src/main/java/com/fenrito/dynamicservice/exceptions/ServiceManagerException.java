/*
 * Thrown across the dynamic service classes for configuration, lookup and instantiation failures;
 * neither constructor sets an error code, so getCode returns null.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * 动态服务管理异常：数据库访问、服务配置或数据源注册出错时抛出
 */
public class ServiceManagerException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceManagerException(String message) {
		super(message);
	}

	public ServiceManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
