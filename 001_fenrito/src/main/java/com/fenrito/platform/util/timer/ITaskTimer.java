package com.fenrito.platform.util.timer;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

/**
 * 说明：　
 *　			该接口的作用是 声明 一个任务计时器所需要的方法
 * <p>　该接口中对于已启动成功的步骤进行计时的过程，不进行多余的检测，请注意！
 * <p>	此外 该接口的实现类会存在两个重要的信息 TaskStep和TaskDescriptor。TaskStep为任务步骤的实例、TaskDescriptor为任务的基本信息。
 */
public interface ITaskTimer extends ITimer {
	
	/**
	 * 说明： 获取ITaskDescriptor 实例
	 */
	public ITaskDescriptor getDescriptor();
	
	/**
	 * DefaultTaskTimerImpl.calcTimeOut reads step definitions from this descriptor, so a loaded
	 * descriptor must be set before timing steps.
	 */
	public void setDescriptor(ITaskDescriptor descriptor);
	
	/**
	 * 说明： 创建任务实例对象
	 */
	public void createTaskInstance(Connection conn, String rwbh, String czz, Date kssj);
	
	/**
	 * @see DefaultTaskTimerImpl#addSteps(Connection, List)
	 */
	public void addSteps(Connection conn, List<TaskStep> steps);
	
	/**
	 * 说明： 步骤状态发生改变，该方法主要用于保存步骤状态发生改变时所执行的实现，其中就包含创建子步骤。
	 *  @param conn 可为空，但最好是统一开启事务 和结束事务 关闭连接的方式，一般情况下不进行该处理，此处处理仅为了容错性
	 *  @param stepId 步骤id
	 *  @param status 改变后的状态
	 *  @param processer 责任人
	 *  @param jssj 步骤更改状态的时间
	 */
	public void changeStatus(Connection conn, String stepId, TaskStatus status, String processer, Date jssj);
	
	/**
	 * 说明： 结束 任务实例 
	 */
	public void finish(Connection conn, String rwbh, String czz);
	
	/**
	 * 说明： 根据方法判断是否抛异常
	 */
	public boolean throwException(String method);
	
	/**
	 * 说明： 超时处理，计算步骤的处理耗时
	 */
	public TaskStep calcTimeOut(TaskStep step);
}
