package com.fenrito.platform.script;

import java.util.Map;

/**
 * 资源加载接口
 * @package    platform.script
 */
public interface IResourceLoader {
	
	/**
	 * 是否支持
	 *
	 * @param engineName 要加载的脚本引擎
	 * @return true on support, otherwise false
	 */
	boolean support(String engineName);
	
	/**
	 * 加载资源
	 *
	 * @param domain 资源类别
	 * @return null or bindings
	 */
	Map<String, Object> load(String domain);
	
	/**
	 * 是否允许覆盖原数据
	 *
	 * @return true on override, otherwise false
	 */
	boolean override();
	
}
