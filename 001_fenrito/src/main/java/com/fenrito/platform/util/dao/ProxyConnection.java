/*
 * Wraps a JDBC connection in a dynamic proxy that forwards every call except close, commit,
 * rollback and setAutoCommit, which return null without reaching the connection. get records the
 * target and builds the proxy; invoke does the filtering.
 */
package com.fenrito.platform.util.dao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * 连接代理：交给监听程序使用的连接，监听程序不能关闭连接，也不能提交、回滚或改变事务方式，
 * 这些由连接的持有者负责。
 */
public class ProxyConnection implements InvocationHandler {

	private Connection target;

	/**
	 * 为连接生成代理
	 * 
	 * @param connection 被代理的连接
	 * @return 代理连接，connection为null时返回null
	 */
	public Connection get(Connection connection) {
		if (connection == null) {
			return null;
		}
		this.target = connection;
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// Matching is by name only, so every overload, such as rollback(Savepoint), is dropped
		// too.
		if ("close".equals(name) || "commit".equals(name) || "rollback".equals(name)
				|| "setAutoCommit".equals(name)) {
			return null;
		}
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}
