/*
 * Keeps a process-wide registry of ClassCache entries in one shared INSTANCE, indexed twice: by
 * class name and by a class code. addClass loads and registers a class, and addMethod registers a
 * handler method, loading its class first when needed. The getters search by name first, then by
 * code, and return null when neither map knows the key.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.security.PasswordHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类工厂
 */
public class ClassFactory {
	/**
	 * 类缓存<br>
	 * key->类名<br>
	 * value->类缓存对象
	 */
	private Map<String, ClassCache> classesMap = new ConcurrentHashMap<String, ClassCache>();
	/**
	 * key->类代码<br>
	 * value->类缓存对象
	 */
	private Map<String, ClassCache> classesCodeMap = new ConcurrentHashMap<String, ClassCache>();

	private static final ClassFactory INSTANCE = new ClassFactory();

	/**
	 * 构造函数
	 */
	private ClassFactory() {
		// Do nothing
	}

	/**
	 * 获取类工厂实体
	 * @return
	 */
	public static ClassFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 添加类
	 * @param className
	 *            类名
	 */
	public void addClass(String className) {
		addClass(className, null);
	}

	/**
	 * 根据类名以及类代码添加类
	 * @param className
	 *            类名
	 * @param classCode
	 *            类代码
	 */
	public void addClass(String className, String classCode) {
		// Double-checked registration locked on the className string passed in. The inner check
		// keeps a second thread from loading and registering the class again.
		if (!classesMap.containsKey(className)) {
			// 同步代码块
			synchronized (className) {
				// 双重检测
				if (!classesMap.containsKey(className)) {
					Class clazz = BeanUtils.loadClass(className);
					// A name that BeanUtils.loadClass cannot resolve throws PlatformException and
					// leaves both maps unchanged.
					if (clazz == null) {
						throw new PlatformException(StringUtils.joint("根据类名或类代码[", className, "]加载不到类信息！"));
					}
					ClassCache cache = new ClassCache(clazz);
					classesMap.put(className, cache);
					// 如果类代码为空则对类名加密
					if (StringUtils.isEmpty(classCode)) {
						// Without an explicit code, the entry is also indexed by
						// PasswordHelper.encryptString(className, "MD5"), so getClass and
						// getMethod accept either the name or that string.
						classCode = PasswordHelper.encryptString(className, "MD5");
					}
					// The same ClassCache object sits under both keys, so methods added through
					// one key are visible through the other.
					classesCodeMap.put(classCode, cache);
				}
			}
		}
	}

	/**
	 * 根据类名向类工厂中添加方法
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 */
	public void addMethod(String className, String methodName) {
		// An unknown class is registered first; addClass either stores it or throws, so the cache
		// fetched below is not null.
		if (!classesMap.containsKey(className)) {
			addClass(className);
		}
		ClassCache cache = classesMap.get(className);
		// Throws PlatformException when the class has no matching public (request, response)
		// method.
		cache.addMethod(methodName);
	}

	/**
	 * 根据名称获取类实体缓存
	 * @param className
	 *            类名
	 * @return
	 */
	private ClassCache getClassCache(String className) {
		ClassCache cache = null;
		// The name map wins; the code map is consulted only when the name is not registered, and
		// null means neither map holds the key.
		if (classesMap.containsKey(className)) {
			cache = classesMap.get(className);
		} else if (classesCodeMap.containsKey(className)) {
			cache = classesCodeMap.get(className);
		}
		return cache;
	}

	/**
	 * 根据类名获取类实体
	 * @param className
	 *            类名
	 * @return
	 */
	public Class getClass(String className) {
		ClassCache cache = getClassCache(className);
		if (cache != null) {
			return cache.getClazz();
		}
		return null;
	}

	/**
	 * 获取指定方法名的方法实体
	 * @param className
	 *            类名
	 * @param methodName
	 *            方法名
	 * @return
	 */
	public Method getMethod(String className, String methodName) {
		ClassCache cache = getClassCache(className);
		if (cache != null) {
			return cache.getMethod(methodName);
		}
		return null;
	}
}
