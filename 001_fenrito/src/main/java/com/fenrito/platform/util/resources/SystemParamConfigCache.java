/*
 * Keeps system parameter values in memory in a single static map keyed by parameter code.
 * setSystemParamConfig stores a record's value, or its default value when the value is empty;
 * delSystemParamConfig removes a code; the static getters read one code as a String, Integer or
 * boolean. Every mutation and lookup locks the map.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.StringUtils;

import java.util.HashMap;

public class SystemParamConfigCache {
	/**
	 * 系统参数数据组.
	 */
	private static final HashMap<String,String> sysParamMap = new HashMap<String,String>();
	/**
	 * 系统参数单列
	 */
	private static final SystemParamConfigCache sysparamConfig = new SystemParamConfigCache();
	
	/**
	 * 获取本类的实例
	 * 
	 * @return 本类的实例
	 */
	public static SystemParamConfigCache getInstance() {
		// The instance is created when the class loads, so every call returns the same object.
		return sysparamConfig;
	}
	/**
	 * 系统参数配置单列
	 */
	private SystemParamConfigCache() {

	}
	/**
	 * 配置系统参数
	 * 
	 * @param paramConfig
	 *            系统参数
	 */
	public void setSystemParamConfig(SystemParamConfig paramConfig) {
		// A null record is ignored and leaves the map unchanged.
		if (paramConfig != null) {
			String csz = "";
			// For example, csz "" with csmrz "30" stores "30" under the code; csz "10" stores "10"
			// whatever the default is.
			if(StringUtils.isEmpty(paramConfig.getCsz())){
				csz = paramConfig.getCsmrz();
			}else{
				csz = paramConfig.getCsz();
			}
			// HashMap is not thread-safe, so writes and reads all lock the same map object.
			synchronized (sysParamMap) {
				sysParamMap.put(paramConfig.getCsdm(), csz);
			}
		}
	}

	/**
	 * 删除系统参数
	 * 
	 * @param paramCode
	 */
	public void delSystemParamConfig(String paramCode) {
		synchronized (sysParamMap) {
			sysParamMap.remove(paramCode);
		}
	}

	/**
	 * 获取系统参数数组（HashMap）
	 * 
	 * @return
	 */
	public HashMap<String, String> getSystemParamMap() {
		// Hands back the live map itself, so changes made through it alter the cache directly.
		return sysParamMap;
	}

	/**
	 * 根据参数代码获取系统参数值(String)
	 * 
	 * @param paramCode   系统参数代码
	 * @return
	 */
	public static String getSystemParamer(String paramCode) {
		synchronized (sysParamMap) {
			return sysParamMap.get(paramCode);
		}
	}

	/**
	 * 根据参数代码获取系统参数值(int)
	 * 
	 * @param paramCode   系统参数代码
	 * @return
	 */
	public static Integer getSystemIntegerParamer(String paramCode) {
		Integer paramIntegerValue = null;
		
		String paramValue = getSystemParamer(paramCode);
		if(paramValue != null) {
			// A missing code gives null, "42" gives 42, and a non-numeric value such as "abc"
			// throws NumberFormatException.
			paramIntegerValue = Integer.valueOf(paramValue);
		}
		return paramIntegerValue;
	}
	
	/**
	 * 根据参数代码获取系统参数值(boolean)
	 * 
	 * @param paramCode   系统参数代码
	 * @return
	 */
	public static boolean getSystemBooleanParamer(String paramCode) {
		// Boolean.valueOf is true only for "true" in any letter case, so a missing code or a value
		// like "1" yields false.
		return Boolean.valueOf(getSystemParamer(paramCode)).booleanValue();
	}
	
	public static String getSystemParamerValue(String value){
		
		synchronized (sysParamMap) {
			value = sysParamMap.get(value);
		}
		
		// Unlike getSystemParamer, a missing code gives an empty string instead of null.
		if (value == null) value = "";
		
		return value;
		
	}
	
}
