/*
 * Holds one loaded class together with a lazily filled map from method name to its public Method
 * taking (HttpServletRequest, HttpServletResponse). ClassFactory creates one per class. getMethod
 * returns null until addMethod has resolved that name, because lookups never fill the map
 * themselves. Methods are keyed by name alone, so one signature per name is cached.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.util.exception.PlatformException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类实体包装类
 */
public class ClassCache {
	/**
	 * 缓存的类
	 */
	private Class clazz;
	/**
	 * 类所对应的方法集合
	 */
	private Map<String, Method> methodsMap = new ConcurrentHashMap<String, Method>();

	/**
	 * 方法的参数类型
	 */
	public static final Class[] METHOD_PARAMS_CLASS = new Class[] { HttpServletRequest.class, HttpServletResponse.class };

	/**
	 * 构造函数
	 * @param clazz
	 */
	public ClassCache(Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * 获取类实体
	 * @return
	 */
	public Class getClazz() {
		return clazz;
	}

	/**
	 * 设置类实体
	 * @param clazz
	 */
	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * 获取方法实体
	 * @param methodName
	 * @return
	 */
	public Method getMethod(String methodName) {
		return methodsMap.get(methodName);
	}

	/**
	 * 判断方法是否存在
	 * @param methodName
	 * @return
	 */
	public boolean isExistMethod(String methodName) {
		return methodsMap.containsKey(methodName);
	}

	/**
	 * 新增方法
	 * @param methodName
	 */
	public void addMethod(String methodName) {
		try {
			// The unlocked check lets names that are already cached skip the lock; the second
			// check inside the block stops two threads from both resolving and storing the same
			// name.
			if (!isExistMethod(methodName)) {
				// 同步代码块
				synchronized (methodsMap) {
					// 双重检测
					if (!isExistMethod(methodName)) {
						// 判断方法的存在
						Method method = clazz.getMethod(methodName, METHOD_PARAMS_CLASS);
						methodsMap.put(methodName, method);
					}
				}
			}
		} catch (NoSuchMethodException e) {
			// A missing method is rethrown as an unchecked PlatformException naming the class and
			// method. Nothing is stored for that name, so a later call resolves it again.
			e.printStackTrace();
			throw new PlatformException(String.format("根据类名->[%1$s],方法名->[%2$s]没有找到方法!", clazz.getName(), methodName));
		}

	}
}
