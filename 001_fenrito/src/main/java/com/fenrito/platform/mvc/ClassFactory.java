/*
 * Caches loaded classes and their methods in one shared instance, reachable by class name or by a
 * class code. addClass loads a class once and stores the same ClassCache under both keys;
 * addMethod loads the class on demand before registering a method on it. getClass and getMethod
 * try the name first, then the code, and return null when neither matches.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.security.PasswordHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: 类文件工厂
 * </p>
 * <p>
 * Description: 提供方法和类的缓存，便于二次调用
 * </p>
 * 
 */
public class ClassFactory {
	private Map<String, ClassCache> classesMap = new ConcurrentHashMap<String, ClassCache>();
	/**
	 * Holds the same ClassCache objects as classesMap, keyed by the caller's class code or, if
	 * none is given, the MD5 of the class name.
	 */
	private Map<String, ClassCache> classesCodeMap = new ConcurrentHashMap<String, ClassCache>();

	private static final ClassFactory INSTANCE = new ClassFactory();

	private ClassFactory() {
	}

	public static ClassFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 加载类
	 * 
	 * @param className
	 *            类名称
	 */
	public void addClass(String className) {
		// With no code given, the class becomes reachable by the MD5 of its name.
		addClass(className, null);
	}

	/**
	 * 添加类
	 * 
	 * @param className
	 *            类名
	 * @param classCode
	 *            类代码
	 */
	public void addClass(String className, String classCode) {
		// If the class is already cached, this call does nothing, so a different classCode passed
		// later is not registered.
		if (!classesMap.containsKey(className)) {
			synchronized (this) {
				// The second check inside the lock keeps two threads that both passed the outer
				// check from loading and registering the class twice.
				if (!classesMap.containsKey(className)) {
					Class clazz = BeanUtils.loadClass(className);
					if (clazz == null)
						throw new PlatformException(StringUtils.joint(
								"根据类名或类代码[", className, "]加载不到类信息！"));
					ClassCache cache = new ClassCache(clazz);
					classesMap.put(className, cache);

					// 未指定类代码时使用类名的MD5值作为类代码
					if (StringUtils.isEmpty(classCode))
						classCode = PasswordHelper.encryptString(className,
								"MD5");
					// A code already in use by another class is overwritten and then points to
					// this class.
					classesCodeMap.put(classCode, cache);
				}
			}
		}
	}

	/**
	 * 添加方法
	 * 
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 */
	public void addMethod(String className, String methodName) {
		if (!classesMap.containsKey(className))
			addClass(className);
		// Never null here, because addClass either cached the class or threw.
		ClassCache cache = classesMap.get(className);
		cache.addMethod(methodName);
	}

	/**
	 * 获取缓存的类信息
	 * 
	 * @param className
	 *            类名或类代码
	 * @return 缓存内容
	 */
	private ClassCache getClassCache(String className) {
		ClassCache cache = null;
		// When a string is both a cached class name and a class code, the name match wins.
		if (classesMap.containsKey(className))
			cache = classesMap.get(className);
		else if (classesCodeMap.containsKey(className))
			cache = classesCodeMap.get(className);
		return cache;
	}

	/**
	 * 根据类名称或类代码查找具体类
	 * 
	 * @param className
	 *            类名或类代码
	 * @return 类
	 */
	public Class getClass(String className) {
		ClassCache cache = getClassCache(className);
		if (cache != null)
			return cache.getClazz();
		return null;
	}

	/**
	 * 根据类名称或类代码查找具体方法
	 * 
	 * @param className
	 *            类名或类代码
	 * @param methodName
	 *            方法名
	 * @return 方法
	 */
	public Method getMethod(String className, String methodName) {
		ClassCache cache = getClassCache(className);
		if (cache != null)
			return cache.getMethod(methodName);
		return null;
	}

}
