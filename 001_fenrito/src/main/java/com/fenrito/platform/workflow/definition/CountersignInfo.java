package com.fenrito.platform.workflow.definition;

import java.util.List;

/**
 * 单个会签的配置
 */
public class CountersignInfo {

	/**
	 * Row key BH of T_WORKFLOW_HQXX. The cache keys instances by stepId, not by this value.
	 */
	private String bh;

	/**
	 * 步骤ID(主键)
	 */
	private String stepId;
	
	/**
	 * 会签类型
	 */
	private CountersignType type;
	
	/**
	 * 会签状态
	 */
	private String status;
	
	/**
	 * 激活点
	 */
	private String activePoint;
	
	/**
	 * 处理人们
	 */
	private List<String> processors;
	
	/**
	 * 意见汇总人
	 */
	private String opinionProcessor;

	/**
	 * 获得步骤ID
	 * @return 步骤ID
	 */
	public String getStepId() {
		return stepId;
	}

	/**
	 * 设置步骤ID
	 * @param stepId 步骤ID
	 */
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	/**
	 * 获取会签类型
	 * @return 会签类型
	 */
	public CountersignType getType() {
		// Instances built by CountersignCache always have a type, because unreadable values become
		// PARALLEL.
		return type;
	}

	/**
	 * 设置会签类型
	 * @param type 会签类型
	 */
	public void setType(CountersignType type) {
		this.type = type;
	}

	/**
	 * 获取会签状态
	 * @return 会签状态
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 设置会签状态
	 * @param status 会签状态
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 获取激活点
	 * @return 激活点
	 */
	public String getActivePoint() {
		return activePoint;
	}

	/**
	 * 设置激活点
	 * @param activePoint 激活点
	 */
	public void setActivePoint(String activePoint) {
		this.activePoint = activePoint;
	}

	/**
	 * 获取处理人列表
	 * @return 处理人列表
	 */
	public List<String> getProcessors() {
		// Returns the held list itself. CountersignCache hands out shared instances, so edits to
		// this list show for every caller.
		return processors;
	}

	/**
	 * 设置处理人列表
	 * @param processors 处理人列表
	 */
	public void setProcessors(List<String> processors) {
		this.processors = processors;
	}

	/**
	 * 获取意见汇总人
	 * @return 意见汇总人
	 */
	public String getOpinionProcessor() {
		return opinionProcessor;
	}

	/**
	 * 设置意见汇总人
	 * @param opinionProcessor
	 */
	public void setOpinionProcessor(String opinionProcessor) {
		this.opinionProcessor = opinionProcessor;
	}

	/**
	 * 获取主键
	 * @return 主键
	 */
	public String getBh() {
		return bh;
	}

	/**
	 * 设置主键
	 * @param bh 主键
	 */
	public void setBh(String bh) {
		this.bh = bh;
	}
}
