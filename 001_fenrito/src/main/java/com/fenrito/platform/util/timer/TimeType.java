package com.fenrito.platform.util.timer;

/**
 * 期限计算方式
 */
public enum TimeType {
	/* 自然日 */
	NatureDay,
	/* 工作日 */
	WorkingDay
}
