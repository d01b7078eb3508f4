package com.fenrito.platform.cache.proxy;

import com.fenrito.platform.cache.exception.CGLIBPorxyExcepiton;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * 
 * <p>
 * 类说明：cglib动态代理缓存对象
 * </p>
 */
public class CGLIBProxy implements MethodInterceptor {

	private Object obj;
	private static final String FREE = "java.lang";

	/**
	 * 
	 * 动态代理
	 * @param realValue
	 * @return Object
	 */
	public Object getProxy(Object realValue) {
		// Values whose class name starts with "java.lang", such as String or Integer, are returned
		// unwrapped.
		if (null == realValue || realValue.getClass().getName().startsWith(FREE)) {
			return realValue;
		} else {
			// Only one target is kept, so every proxy from this interceptor forwards to the value
			// from the latest call.
			this.obj = realValue;
			Enhancer hancer = new Enhancer();
			// The proxy subclasses the value's own class.
			hancer.setSuperclass(obj.getClass());
			hancer.setCallback(this);
			hancer.setClassLoader(realValue.getClass().getClassLoader());
			return hancer.create();
		}
	}

	/**
	 * 方法拦截
	 * @param obj cglibProxy
	 * @param method 
	 * @param args 参数
	 * @param proxy 代理
	 * @return Object
	 * @throws Throwable 
	 */
	@Override
	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy)
			throws Throwable {
		// Any name starting with "set" is rejected, not only bean setters.
		if (method.getName().startsWith("set")) {
			throw new CGLIBPorxyExcepiton("缓存中对象不可更改");
		}
		// Calls go to the wrapped object, never to the proxy's own inherited state.
		return method.invoke(this.obj, args);
	}

}
