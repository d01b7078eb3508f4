/*
 * Converts database table and column names into Java class, field and accessor names, reads the
 * key name declared by a TableAnnotation on an object's class, and renders a value as a string.
 * getJavaBeanClassName does the core work: it drops any prefix up to the last dot, splits on
 * underscores and capitalizes each part. The field, setter and getter name methods all build on
 * its result.
 */
package com.fenrito.platform.generator;

import com.fenrito.platform.util.exception.PlatformException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * 实体类逆向工具类
 */
public class GeneratorBeanUtils {
	
	protected static Logger log = Logger.getLogger(GeneratorBeanUtils.class);
	
	/**
	 * 根据表名获得java实体类名称
	 * 
	 * @param table
	 * @return
	 */
	public static String getJavaBeanClassName(String table) {
		String javaBeanName = table;
		// The test is "> 0", so a dot at index 0 is not treated as a separator. For example,
		// "hr.user_info" keeps only "user_info".
		if (table.indexOf(".") > 0) {
			String[] tableNameparts = table.split("\\.");
			javaBeanName = tableNameparts[tableNameparts.length - 1];
		}
		// Each underscore-separated part is capitalized and joined, so "user_info" becomes
		// "UserInfo". An empty part, as in "a__b", reaches getUpperName as "" and makes substring
		// throw.
		if (javaBeanName.indexOf("_") > 0) {
			String[] tableparts = javaBeanName.split("_");
			String name = "";
			for (String parts : tableparts) {
				name = name + getUpperName(parts);
			}
			javaBeanName = name;
		}
		else {
			javaBeanName = getUpperName(javaBeanName);	
		}
		return javaBeanName;
	}
	
	/**
	 * 首字母大写
	 * @param name
	 * @return
	 */
	public static String getUpperName(String name) {
		// The rest of the word is lower-cased, so "USER" becomes "User" and "userId" becomes
		// "Userid". Empty input throws StringIndexOutOfBoundsException.
		return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
	}
	
	/**
	 * 首字母小写
	 * @param name
	 * @return
	 */
	public static String getLowerName(String name) {
		// Unlike getUpperName, this leaves the rest of the word unchanged.
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}
	
	/**
	 * 获得java字段名称
	 * @param field
	 * @return
	 */
	public static String getFieldName(String field) {
		// For example, "user_name" becomes "UserName" and then "userName".
		String fieldcode = getJavaBeanClassName(field);
		return getLowerName(fieldcode);
	}
	
	/**
	 * 获得set方法
	 * @param field
	 * @return
	 */
	public static String getSetMethod(String field) {
		String fieldcode = getJavaBeanClassName(field);
		return "set" + fieldcode;
	}
	
	/**
	 * 获得get方法
	 * @param field
	 * @return
	 */
	public static  String getGetMethod(String field) {
		String fieldcode = getJavaBeanClassName(field);
		return "get" + fieldcode;
	}
	
	/**
	 * 获得注释过的key
	 * @param obj
	 * @return
	 */
	public static String getKeyJavaBean(Object obj) {
		String key = null;
		if (obj != null) {
			// A class without TableAnnotation throws instead of returning null, so callers get a
			// key name or an exception.
			TableAnnotation tableAnnotation = obj.getClass().getAnnotation(TableAnnotation.class);
			if (tableAnnotation != null) {
				key = tableAnnotation.key();
			}
			else {
				throw new PlatformException("JavaBean未注释key属性");
			}
		}
		else {
			throw new PlatformException("JavaBean为null");
		}
		return key;
	}
	
	/**
	 * 获得key的值
	 * @param obj
	 * @return
	 */
	public static String parseKeyValue(Object obj) {
		// Null yields "" rather than null. A Date is formatted to second precision. The formatter
		// is created on each call, so no formatter state is shared between calls.
		String value = "";
		if (obj != null) {
			if (obj instanceof Date) {
				SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				value = dff.format(obj);
			}
			else {
				value = obj.toString();
			}
		}
		return value;
	}
	
	public static void main(String[] args) {
		System.out.println(parseKeyValue(new Date()));
	}
}
