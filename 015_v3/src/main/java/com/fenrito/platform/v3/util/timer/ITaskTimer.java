package com.fenrito.platform.v3.util.timer;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

/**
 * Timer for one task descriptor: creates the task instance, adds steps, changes step status,
 * advances step day counts and finishes the task. throwException decides which of these may throw.
 */
public interface ITaskTimer extends ITimer {

	/**
	 * 获得当前TaskTimer的task描述
	 * 
	 * @return
	 */
	ITaskDescriptor getDescriptor();

	/**
	 * 设置当前TaskTimer的task描述
	 * 
	 * @param descriptor	
	 */
	void setDescriptor(ITaskDescriptor descriptor);

	/**
	 * 创建task任务的实体
	 * 
	 * @param conn
	 * @param taskId
	 * @param czz
	 * @param kssj
	 */
	void createTaskInstance(Connection conn, String taskId, String czz, Date kssj);

	/**
	 * 添加步骤
	 * 
	 * @param conn
	 * @param steps
	 */
	void addSteps(Connection conn, List<TaskStep> steps);

	/**
	 * 修改步骤状态
	 * 
	 * @param conn
	 * @param id
	 * @param status
	 * @param processer
	 * @param jssj
	 */
	void changeStatus(Connection conn, String id, TaskStatus status,
			String processer, Date jssj);

	/**
	 * 完成task（结束流程时调用）
	 * 
	 * @param conn
	 * @param rwbh
	 * @param processer
	 */
	void finish(Connection conn, String rwbh, String processer);


	/**
	 * 根据业务需要定制指定方法是否抛出异常
	 * 
	 * @param method
	 * @return
	 */
	boolean throwException(String method);

	/**
	 * 步骤计时接口
	 * 
	 * @param step
	 * @return
	 */
	 TaskStep calcTimeOut(TaskStep step);
}
