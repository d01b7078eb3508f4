package com.fenrito.platform.util.timer;

/**
 * 说明：任务计时的动作执行者。
 */
public interface ITimer {

	
	
}
