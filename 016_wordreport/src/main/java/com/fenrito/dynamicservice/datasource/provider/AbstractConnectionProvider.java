/*
 * Holds one process-wide connection provider in a volatile static field. register loads a subclass
 * by name and replaces the held instance, and getProvider hands it out, while subclasses supply
 * getConnection. register must run before the first getProvider call, or that call throws
 * ServiceManagerException.
 */
package com.fenrito.dynamicservice.datasource.provider;

import com.fenrito.dynamicservice.exceptions.ServiceManagerException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接提供者。具体实现类由 register 按类名注册（如 web.xml 的 dataSourceClass 参数），
 * 注册后 ConnectionDB 通过它按数据源名称取连接；数据源名称为空时取默认数据源
 */
public abstract class AbstractConnectionProvider {

	private static volatile AbstractConnectionProvider provider;

	/**
	 * 按类名注册连接提供者，类须继承本类并有无参构造器；后注册的替换先注册的
	 */
	public static void register(String className) {
		try {
			Class<?> clazz = Class.forName(className.trim());
			if (!AbstractConnectionProvider.class.isAssignableFrom(clazz)) {
				throw new ServiceManagerException("类[" + className + "]必须继承" + AbstractConnectionProvider.class.getName());
			}
			provider = (AbstractConnectionProvider) clazz.newInstance();
		} catch (ServiceManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceManagerException("数据库连接提供者注册失败：" + className, e);
		}
	}

	/**
	 * 获取已注册的连接提供者，未注册时抛出异常
	 */
	public static AbstractConnectionProvider getProvider() {
		AbstractConnectionProvider current = provider;
		if (null == current) {
			throw new ServiceManagerException("未注册数据库连接提供者，请检查dataSourceClass配置");
		}
		return current;
	}

	/**
	 * 按数据源名称获取连接，名称为空时返回默认数据源的连接；调用方负责关闭
	 */
	public abstract Connection getConnection(String dataSourceName) throws SQLException;
}
