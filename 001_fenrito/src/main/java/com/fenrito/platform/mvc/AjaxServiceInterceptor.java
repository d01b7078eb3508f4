/*
 * Wraps a service in a cglib subclass proxy that runs each call on the original target. A call
 * declared with (request, response, connection) that arrives with a null connection gets a new
 * connection in a transaction, committed after the call, rolled back on exception and always
 * closed. Afterwards, for an IAjaxService target whose second argument is an HttpServletResponse,
 * a non-empty JSON string is written as application/json.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;

import java.lang.reflect.Method;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.logicalcobwebs.cglib.proxy.Enhancer;
import org.logicalcobwebs.cglib.proxy.MethodInterceptor;
import org.logicalcobwebs.cglib.proxy.MethodProxy;

public class AjaxServiceInterceptor implements MethodInterceptor {

	private Object target;

	AjaxServiceInterceptor(Object target) {
		this.target = target;
	}

	@Override
	public Object intercept(Object o, Method method, Object[] args,
			MethodProxy invocation) throws Throwable {
		Object result = null;
		// JSON is written only after invoke returns normally; an exception from the target skips
		// the output.
		result = invoke(invocation, method, args);
		// 增加AJAX输出 - 切面拦截自动处理JSON输出相关的东西
		if (target instanceof IAjaxService) {
			if (args.length >= 2 && args[1] instanceof HttpServletResponse) {
				IAjaxService service = (IAjaxService) target;
				HttpServletResponse response = (HttpServletResponse) args[1];
				String jsonResult = service.getJsonString();
				if (StringUtils.isNotEmpty(jsonResult)) {
					response.setContentType("application/json");
					response.getWriter().write(service.getJsonString());
				}
			}
		}
		return result;
	}

	private Object invoke(MethodProxy invocation, Method method, Object[] args)
			throws Throwable {
		Class<?>[] parameterTypes = method.getParameterTypes();
		Object result;
		// isAssignableFrom checks that each declared type can accept the given class, and args[2]
		// == null means the caller left the connection for the proxy to supply.
		if (parameterTypes.length == 3 && args[2] == null
				&& parameterTypes[2].isAssignableFrom(Connection.class)
				&& parameterTypes[0].isAssignableFrom(HttpServletRequest.class)
				&& parameterTypes[1].isAssignableFrom(HttpServletResponse.class)) {
			// 方法声明了Connection参数但未传入时，自动创建连接并开启事务
			Connection conn = new JdbcDAO().getConnection();
			try {
				conn.setAutoCommit(false);
				args[2] = conn;
				result = invocation.invoke(target, args);
				conn.commit();
			} catch (Exception e) {
				JdbcDAO.rollback(conn);
				e.printStackTrace();
				throw e;
			} finally {
				CloseUtils.close(conn);
			}
		} else {
			// 不开启事务，直接调用
			result = invocation.invoke(target, args);
		}
		return result;
	}

	/**
	 * AJAX代理
	 * 
	 * @return
	 */
	public Object proxy() {
		// Enhancer.create subclasses the target's runtime class, so that class needs a constructor
		// cglib can call; calls on the proxy are forwarded to target.
		return Enhancer.create(target.getClass(), new AjaxServiceInterceptor(
				target));
	}

}
