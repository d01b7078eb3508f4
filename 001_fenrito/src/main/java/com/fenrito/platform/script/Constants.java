package com.fenrito.platform.script;

/**
 * 常量
 * @package    platform.script
 */
public final class Constants {
	/**
	 * 默认脚本引擎
	 */
	public static final String DEFAULT_SCRIPT_ENGINE = "javascript";
	/**
	 * 默认脚本引擎缺省参数
	 */
	public static final String DEFAULT_SCRIPT_ENGINE_PARAMETER = "platform.script.engine.name";
	/**
	 * 全局资源加载程序
	 */
	public static final String GLOBAL_RESOURCE_LOADER = "platform.script.global.loader";
	/**
	 * 领域脚本加载程序
	 */
	public static final String DOMAIN_RESOURCE_LOADER = "platform.script.domain.";
	
}
