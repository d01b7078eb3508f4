/*
 * A lazily created singleton that holds SystemParameter objects in a SysMap keyed by csm followed
 * by the trimmed orgid. addParameter trims the bean and builds the key, for example csm "timeout"
 * and orgid "A1" give "timeoutA1". getParameter and getParameterValue expect that combined key
 * already built.
 */
package com.fenrito.platform.util.resources;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.Map;

/**
 * 类名称：SystemParameterCache<br>
 * 类描述：系统参数缓存<br>
 */
public class SystemParametersCache {

	private final Map<String, SystemParameter> CACHE = new SysMap<String, SystemParameter>();
	private static SystemParametersCache systemParamtersCache;

	private SystemParametersCache(){}
	
	public static SystemParametersCache getInstance() {
		// Creates the instance on the first call and returns that same instance afterwards.
		if(systemParamtersCache==null) systemParamtersCache=new SystemParametersCache();
		return systemParamtersCache;
	} 
	
	public SystemParameter getParameter(String parameterName) {
		if (!StringUtils.isEmpty(parameterName)) {
			// An empty name gives null without touching the map.
			return CACHE.get(parameterName);
		}
		return null;
	}

	public boolean addParameter(SystemParameter parameter) {
		boolean flag = false;
		if (null != parameter) {
			BeanUtils.trim(parameter);// 去空格
			// The key joins csm and the trimmed orgid with no separator.
			String parameterName = parameter.getCsm()
					+ StringUtils.trim(parameter.getOrgid());
			if (!StringUtils.isEmpty(parameterName)) {
				CACHE.put(parameterName, parameter);
				flag = true;
			}
		}
		return flag;
	}

	public Map<String, SystemParameter> getCACHE() {
		return CACHE;
	}

	/**
	 * No empty-name check here. A missing entry gives "", but an entry whose csz is null gives
	 * null.
	 */
	public String getParameterValue(String parameterName) {
		SystemParameter p = CACHE.get(parameterName);
		if (p == null) {
			return "";
		}
		return p.getCsz();
	}
}
