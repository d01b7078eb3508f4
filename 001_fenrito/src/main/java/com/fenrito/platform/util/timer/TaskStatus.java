package com.fenrito.platform.util.timer;

/**
 * 任务及步骤的状态（按名称保存）
 */
public enum TaskStatus {
	/* 进行中 */
	Underway,
	/* 已完成 */
	Finished
}
