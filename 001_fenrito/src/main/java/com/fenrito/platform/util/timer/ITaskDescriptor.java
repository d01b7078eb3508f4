package com.fenrito.platform.util.timer;

import java.sql.Connection;
import java.util.List;

/**
 * 说明：该接口的作用是 用于加载 任务的基本信息。
 * <p>　任务的基本信息，是一种相对静态的信息。任务描述符的作用就是构造一个任务的信息包括所有步骤等。
 * <p>　如：任务的名称、任务的期限、任务的期限类别（自然日/工作日）、任务的所有步骤、所有阶段、及其阶段步骤关系等。
 */
public interface ITaskDescriptor extends ITimeable{
	
	/**
	 * 任务类型
	 */
	public String getTaskType();
	
	/**
	 * 设置任务的类型
	 * @param type
	 */
	public void setTaskType(String type);
	
	/**
	 * 设置部门Id
	 * @param orgId
	 */
	public void setOrgId(String orgId);
	
	/**
	 * Limit amount only. In DefaultTaskDescriptor, whether it counts natural or working days is
	 * held separately in qxlx.
	 */
	public long getQx();
	
	/**
	 * 说明： 加载 任务的所有信息。
	 */
	public void load(Connection connection);
	
	/**
	 * 说明： 获取任务的秒表
	 */
	public ITaskTimer getTaskTimer();
	
	/**
	 * 说明： 获取阶段
	 */
	public List<TaskPhaseDescriptor> getTaskPhases();
	
	/**
	 * 说明： 根据阶段id获取阶段 
	 */
	public TaskPhaseDescriptor getTaskPhase(String phaseId);
	
	/**
	 * 说明： 获取步骤
	 */
	public List<TaskStepDescriptor> getTaskSteps();
	
	/**
	 * 说明： 根据步骤id获取步骤 
	 */
	public TaskStepDescriptor getTaskStep(String stepId);
	
	/**
	 * 说明： 根据任务编号加载任务实例
	 */
	public TaskInstance loadInstance(String rwbh);
}
