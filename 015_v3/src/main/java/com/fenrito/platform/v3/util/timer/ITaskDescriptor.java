package com.fenrito.platform.v3.util.timer;

import java.sql.Connection;
import java.util.List;

/**
 * task任务描述
 * 
 */
public interface ITaskDescriptor extends ITimeable {

	/**
	 * 获得task类型
	 * 
	 * @return
	 */
	String getTaskType();

	/**
	 * 设置task类型
	 * 
	 * @param type
	 */
	void setTaskType(String type);

	/**
	 * 设置机构ID
	 * 
	 * @param orgId
	 */
    void setOrgId(String orgId);

	/**
	 * 获取task的时限
	 * 
	 * @return
	 */
	long getQx();

	/**
	 * 加载task描述信息
	 * 
	 * @param connection
	 */
	void load(Connection connection);

	/**
	 * 获得当前Task任务的timer
	 * 
	 * @return
	 */
	ITaskTimer getTaskTimer();

	/**
	 * 获得该Task的阶段描述集合
	 * 
	 * @return
	 */
	List<TaskPhaseDescriptor> getTaskPhases();

	/**
	 * 获得指定的阶段描述
	 * 
	 * @param jdbh
	 *            阶段ID
	 * @return
	 */
	TaskPhaseDescriptor getTaskPhase(String jdbh);

	/**
	 * 获得该Task的步骤描述集合
	 * 
	 * @return
	 */
	List<TaskStepDescriptor> getTaskSteps();

	/**
	 * 获得指定的步骤描述
	 * 
	 * @param bzdybh
	 *            步骤标准ID
	 * @return
	 */
	TaskStepDescriptor getTaskStep(String bzdybh);

	/**
	 * 加载task的实例
	 * 
	 * @param rwbh
	 *            实例ID
	 * @return
	 */
	TaskInstance loadInstance(String rwbh);
}
