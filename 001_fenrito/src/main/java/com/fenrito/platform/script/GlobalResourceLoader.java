package com.fenrito.platform.script;

import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局资源加载程序
 * @package    platform.script
 */
public class GlobalResourceLoader implements IResourceLoader {
	/**
	 * 加载资源
	 *
	 * @param domain 资源类别
	 * @return null or bindings
	 * @see com.fenrito.platform.script.IResourceLoader#load(java.lang.String)
	 */
	@Override
	public Map<String, Object> load(String domain) {
		// The domain argument is ignored, and every call returns a new map.
		Map<String, Object> resources = new HashMap<String, Object>();
		// Both names bind this loader itself, so scripts reach getProperty and getParameter
		// through either "config" or "params".
		resources.put("config", this);
		resources.put("params", this);
		return resources;
	}
	
	/**
	 * 是否支持
	 *
	 * @param engineName
	 * @return true or false
	 * @see com.fenrito.platform.script.IResourceLoader#support(java.lang.String)
	 */
	@Override
	public boolean support(String engineName) {
		return Constants.DEFAULT_SCRIPT_ENGINE.equalsIgnoreCase(engineName);
	}

	/**
	 * 是否允许覆盖原数据
	 *
	 * @return true
	 * @see com.fenrito.platform.script.IResourceLoader#override()
	 */
	@Override
	public boolean override() {
		// True lets these entries replace global bindings that already have the same key.
		return true;
	}
	
/*----------------------------------------全局属性访问方法----------------------------------------*/
	
	/**
	 * 获取属性值
	 *
	 * @param propertyName
	 * @return string or null
	 */
	public String getProperty(String propertyName) {
		return getProperty(propertyName, null);
	}
	
	/**
	 * 获取属性值
	 *
	 * @param propertyName
	 * @param defaultValue
	 * @return string or default
	 */
	public String getProperty(String propertyName, String defaultValue) {
		return Configuration.getProperty(propertyName, defaultValue);
	}
	
	/**
	 * 获取系统参数值
	 *
	 * @param parameterName
	 * @return string or null
	 */
	public String getParameter(String parameterName) {
		return getParameter(parameterName, null);
	}
	
	/**
	 * 获取系统参数值
	 *
	 * @param parameterName
	 * @param defaultValue
	 * @return string or default
	 */
	public String getParameter(String parameterName, String defaultValue) {
		// The returned instance is unused; only the effect of the call matters before the static
		// lookup.
		SystemParamConfigCache.getInstance();
		String pvalue = SystemParamConfigCache.getSystemParamer(parameterName);
		// Only null falls back to the default; an empty string is returned as is.
		return pvalue == null ? defaultValue : pvalue;
	}
	
}
