/*
 * Runs ICommonColumnService's common-column repair whenever a Spring context refresh finishes. A
 * refresh event can fire more than once, so the repair may run repeatedly.
 */
package com.fenrito.platform.common.listener;

import com.fenrito.platform.common.component.commoncolumns.service.ICommonColumnService;
import com.fenrito.platform.common.utils.LoggerUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 该监听器是用于修复所有的公共字段和类型
 * 和域值一致
 */
public class CommonColumnsListener implements ApplicationListener<ContextRefreshedEvent> {
	@Autowired
	private ICommonColumnService commonColumonService;
	/**
	 * 该事件是启动时修复公共表中的字段
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent ev) {
		// Any exception is logged and swallowed, so a failed repair never stops the refresh.
		try{
			this.commonColumonService.fixTableCommonColumns();
		}catch(Exception e){
			LoggerUtil.error(this.getClass(), "修复公共表字段异常！", e);
		}		
	}
}
