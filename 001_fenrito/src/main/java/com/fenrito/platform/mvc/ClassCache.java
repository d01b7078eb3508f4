/*
 * Caches one class and its resolved handler methods in a synchronized map keyed only by method
 * name, filled on demand by addMethod. getMethod returns null for a name until addMethod has
 * stored it, and overloads with the same name share one entry.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类缓存
 *
 */
public class ClassCache {

	private Class  clazz ; 						//类
	private Map<String,Method> methodsMap;      //方法缓存
	
	public ClassCache(Class clazz){
		this.methodsMap = Collections.synchronizedMap(new HashMap<String,Method>());
		this.clazz = clazz;
	}
	
	public  Class  getClazz() {
        return clazz;
    }
    public  void setClazz(Class  clazz) {
        this.clazz = clazz;
    }
    
    public Method getMethod(String methodName){
        return this.methodsMap.get(methodName);
    }
    
    public boolean isExistMethod(String methodName){
    	return this.methodsMap.containsKey(methodName);
    }
    
    /**
     * Double-checked: the unlocked check skips locking once a name is cached, and the second check
     * under the map's lock stops two threads from resolving the same name twice.
     */
    public void addMethod(String methodName){
    	try {
			if (!this.isExistMethod(methodName)){
				synchronized (this.methodsMap) {
					if (!this.isExistMethod(methodName)){
						// First looks for a public method whose two parameter types accept a
						// request and a response, then falls back to the exact (request, response,
						// Connection) signature. If neither exists, the name stays uncached and a
						// PlatformException is thrown.
						Method  method = getMethod(clazz,methodName,METHOD_PARAMS_CLASS);
						if (method == null){
							method = clazz.getMethod(methodName, METHOD_CONN_PARAMS_CLASS);
						}
						this.methodsMap.put(methodName, method);
					}
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new PlatformException(String.format("根据类名->[%1$s],方法名->[%2$s]没有找到方法!", clazz.getName(),methodName));
		}
    }
    
    /**
	 * 获取方法
	 * @param clazz 类
	 * @param methodName 方法名
	 * @param parameters 参数类型
	 * @return 方法,没有找到时返回null
	 * @throws NoSuchMethodException 
	 */
	private static Method getMethod(Class<?> clazz, String methodName, Class<?>[] parameters)
			throws NoSuchMethodException {
		// Scans public methods, inherited ones included, and returns the first whose parameters
		// each accept the given types. Among overloads, the winner depends on the order getMethods
		// reports, which Java leaves unspecified.
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameters == null && parameterTypes == null) {
					return method;
				}
				if (parameters != null && parameterTypes != null
						&& parameters.length == parameterTypes.length) {
					boolean matches = true;
					for (int i = 0; i < parameterTypes.length; i++) {
						if (!parameterTypes[i].isAssignableFrom(parameters[i])) {
							matches = false;
							break;
						}
					}
					if (matches) {
						return method;
					}
				}
			}
		}
		return null;
	}
	
	public static final Class[]  METHOD_PARAMS_CLASS = {HttpServletRequest.class,HttpServletResponse.class};
	public static final Class[]  METHOD_CONN_PARAMS_CLASS = {HttpServletRequest.class,HttpServletResponse.class,Connection.class};
}
