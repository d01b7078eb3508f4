package com.fenrito.platform.common.base;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 类说明：系统基础配置，在 Spring 中以名称 "SystemConfig" 声明，属性 config 为键值表
 * （如 systemId：缓存键前缀；isReferer：是否检查来源；whiteIpList：来源白名单，以 ; 分隔）。
 * 由 BaseToolkit.getSystemConfig(key) 读取。
 * </p>
 */
public class SystemConfig {

	/**
	 * 配置键值表
	 */
	private Map<String, String> config = new HashMap<String, String>();

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}
}
