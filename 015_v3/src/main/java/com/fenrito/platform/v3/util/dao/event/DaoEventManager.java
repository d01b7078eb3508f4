package com.fenrito.platform.v3.util.dao.event;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * 事件驱动程序管理类型
 */
public class DaoEventManager {

	/** 唯一实例 */
	private static DaoEventManager INSTANCE = new DaoEventManager();

	public static DaoEventManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 事件方法之前触发
	 * @param connection 当前事件的数据库连接
	 * @param listener 注册的事件监听程序
	 * @param method 事件方法名称
	 * @param event 事件源
	 * @return 监听程序的返回结果, 无监听程序时为true
	 */
	public boolean fireBeforeEvent(Connection connection, IDaoListener listener, String method, DaoEvent event) throws Exception{
		// With no listener the result is true.
		boolean valid = true;
		if (listener == null)
			return valid;
		try {
			// method must name a public method taking exactly one DaoEvent, for example
			// "beforeInsert", found on the listener's runtime class.
			Method m = listener.getClass().getMethod(method, DaoEvent.class);
			m.setAccessible(true);
			valid = (Boolean)m.invoke(listener, event);
		} catch(Exception e) {
			if (listener.throwException(method)){
				throw new PlatformException("调用监听程序发生异常!" + e.getMessage(), e);
			}
		}
		return valid;
	}

	/**
	 * 事件方法完成之后触发
	 * @param connection 当前事件的数据库连接
	 * @param listener 注册的事件监听程序
	 * @param method 事件方法名称
	 * @param event 事件源
	 */
	public void fireAfterEvent(Connection connection, IDaoListener listener, String method, DaoEvent event) throws Exception {
		if (listener == null){
			return;
		}
		try {
			Method m = listener.getClass().getMethod(method, DaoEvent.class);
			m.setAccessible(true);
			m.invoke(listener, event);
		} catch(Exception e) {
			if (listener.throwException(method))
			throw new PlatformException("调用监听程序发生异常!" + e.getMessage(), e);
		}
	}
}
