/*
 * Holds a map of fixed conditions for the job list query.
 */
package com.fenrito.platform.system.job.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务列表的固定查询条件，在Spring配置中以 "jobConditionConfig" 声明(可选)，
 * 其条件会加入任务列表查询参数中
 */
public class JobConditionConfig {
	/**
	 * Starts as an empty map rather than null, so reading it needs no null check unless a setter
	 * passes null.
	 */
	private Map<String, Object> condition = new HashMap<String, Object>();

	public Map<String, Object> getCondition() {
		return condition;
	}

	public void setCondition(Map<String, Object> condition) {
		this.condition = condition;
	}
}
