package com.fenrito.platform.common.framext.extension;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>
 * 类说明：以静态变量保存 Spring ApplicationContext，供非 Spring 管理的代码取 Bean。
 * 需在 Spring 配置中声明为 Bean。
 * </p>
 */
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		SpringContextHolder.applicationContext = context;
	}

	/**
	 * @return 当前的 ApplicationContext，容器未启动时为 null
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
