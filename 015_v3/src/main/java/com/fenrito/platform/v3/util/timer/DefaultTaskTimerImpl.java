/*
 * Carries out task timing operations through TaskDAO: it creates task instances, saves validated
 * steps, changes a step's status together with its child steps, finishes a whole task, and adds
 * one day to a running step's elapsed count. changeStatus and finish use the caller's connection
 * when it is open and leave commit and close to the caller. Otherwise they open their own
 * connection with auto-commit off, commit all their updates together, and roll back on failure
 * before closing. calcTimeOut needs a descriptor whose step definitions are loaded.
 */
package com.fenrito.platform.v3.util.timer;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 默认TaskTimer实现
 */
public class DefaultTaskTimerImpl implements ITaskTimer {
	private static final Logger log = org.apache.log4j.Logger
			.getLogger(DefaultTaskTimerImpl.class);

	private static final TaskDAO dao = new TaskDAO();
	
	private static final JdbcDAO jdbcDao = new JdbcDAO(Configuration.getProperty("platform.taskTime.jndi",null));

	private ITaskDescriptor taskDescriptor;

	public DefaultTaskTimerImpl() {
	}

	public DefaultTaskTimerImpl(ITaskDescriptor descriptor) {
		this.taskDescriptor = descriptor;
	}

	@Override
	public ITaskDescriptor getDescriptor() {
		return this.taskDescriptor;
	}

	@Override
	public void setDescriptor(ITaskDescriptor descriptor) {
		this.taskDescriptor = descriptor;

	}

	/**
	 * 根据业务需要定制指定方法是否抛出异常
	 * 
	 * @param method
	 * @return
	 */
	@Override
	public boolean throwException(String method) {
		// Only "start" returns true, ignoring case. Any other name, null included, returns false.
		if ("start".equalsIgnoreCase(method)) { // 启动方法可抛出异常
			return true;
		}
		if ("calcTimeOut".equalsIgnoreCase(method)) { // 计时方法不可抛出异常
			return false;
		}
		if ("changeStatus".equalsIgnoreCase(method)) {
			return false;
		}
		if ("finish".equalsIgnoreCase(method)) {
			return false;
		}

		return false;
	}

	/**
	 * 步骤计时接口
	 * 
	 * @param step
	 * @return
	 */
	@Override
	public TaskStep calcTimeOut(TaskStep step) {
		// Only steps in Underway status are counted. Other steps are set back unchanged. The
		// matching step definition decides the day type: qxlx "1" means natural days, "2" means
		// working days, and anything else, or no match, falls back to natural days. Example: with
		// clhs 3 on a working-day step, a non-holiday today gives 4 and a holiday leaves 3. A
		// descriptor must be set and its step list loaded, because the loop reads it directly.
		long clhs = step.getClhs();
		if (TaskStatus.Underway.toString().equalsIgnoreCase(step.getZt())) {
			String timeType = TimeType.NatureDay.toString();
			List<TaskStepDescriptor> taskStepDescriptorList = this.taskDescriptor
					.getTaskSteps();
			for (TaskStepDescriptor stepDes : taskStepDescriptorList) {
				String bzdybh = stepDes.getBzbh();
				// 找到同一个步骤定义
				if (!bzdybh.equalsIgnoreCase(step.getBzdybh())) {
					continue;
				}
				// qxlx==1 是自然天；qxlx==2是工作日
				if ("1".equalsIgnoreCase(stepDes.getQxlx())) {
					timeType = TimeType.NatureDay.toString();
				} else if ("2".equalsIgnoreCase(stepDes.getQxlx())) {
					timeType = TimeType.WorkingDay.toString();
				}

				break;
			}

			if (TimeType.WorkingDay.toString().equalsIgnoreCase(timeType)) {
				boolean isHoliday = DateUtils.isHoliday(new Date(), 0);
				// 不是节假日则天数加1
				if (!isHoliday) {
					clhs++;
				}
			} else { // 自然天则天数直接加1
				clhs++;
			}

		}
		step.setClhs(clhs);
		log.info("对步骤" + step.getBzbh() + "进行计时+1操作！");
		return step;
	}

	/**
	 * @param conn
	 * @param stepId
	 * @param status
	 * @param processer
	 * @param jssj
	 */
	@Override
	public void changeStatus(Connection conn, String stepId, TaskStatus status,
			String processer, Date jssj) {
		// hasConnection true means the caller supplied an open connection and keeps ownership of
		// its commit and close.
		boolean hasConnection = false;
		boolean isOk = false;
		try {
			// isClosed can throw SQLException, which the catch below turns into a
			// RuntimeException.
			hasConnection = (conn == null || conn.isClosed()) ? false : true;
			
			if(!hasConnection){
				// With auto-commit off, the step update and the child-step update commit or fail
				// together.
				conn = jdbcDao.getConnection();
				conn.setAutoCommit(false);
			}
			
			// 1.更新步骤的状态
            dao.updateStepStatus(conn, stepId, status, processer, jssj);
          //2.更新该步骤的关联子步骤
            dao.saveChildStep(conn, stepId, jssj, status, processer);
            
            
            if(!hasConnection){
            	conn.commit();
            	isOk = true;
            }
		} catch (SQLException e) {
			if(!hasConnection){
				JdbcDAO.rollback(conn);
			}
			throw new RuntimeException(e);
		} finally {
			// isOk stays false on any failure, so a connection opened here is rolled back before
			// it is closed. SQLExceptions are rethrown unchecked.
			if(!hasConnection && !isOk){
				JdbcDAO.rollback(conn);
			}
			// Only a connection opened inside this method is closed.
			if(!hasConnection){
				CloseUtils.closeConnections(conn);
			}
		}
	}

	/**
	 * @param conn
	 * @param rwbh
	 * @param processer
	 */

	@Override
	public void finish(Connection conn, String rwbh, String processer) {
		// Marks the task instance finished, sets every step to finished and fills in missing end
		// times, all in one transaction when this method owns the connection. Rollback of an owned
		// connection happens only in the finally block.
		boolean hasConnection = false;
		boolean isOk = false;
		try {
			hasConnection = (conn == null || conn.isClosed()) ? false : true;
			
			if(!hasConnection){
				conn = jdbcDao.getConnection();
				conn.setAutoCommit(false);
			}
			
			//1.业务逻辑结束修改任务状态
            dao.updateTaskInstance(conn, rwbh, processer);
            
            //2.更新该该任务下所有步骤的状态为已办结
            dao.updateAllStepFinish(conn, rwbh);
            
            //3.添加步骤结束时间
            dao.updateAllJssjIsNull(conn, rwbh);
            
            if(!hasConnection){
            	conn.commit();
            	isOk = true;
            }
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			if(!hasConnection && !isOk){
				JdbcDAO.rollback(conn);
			}
			if(!hasConnection){
				CloseUtils.closeConnections(conn);
			}
		}
	}

	@Override
	public void createTaskInstance(Connection conn, String rwbh, String czz,Date kssj ) {
		// The connection is used as given, with no commit here. The DAO takes kssj before czz, the
		// reverse of this method's order.
		dao.insertTaskInstance(conn, rwbh,kssj , czz, taskDescriptor);
	}

	/**
	 * 添加任务步骤；步骤校验不通过时由throwException("start")决定是否抛出异常
	 */

	@Override
	public void addSteps(Connection conn, List<TaskStep> steps) {
		// A null or empty list does nothing. Each step is validated with checkStart. Because
		// throwException("start") is true here, the first invalid step throws, and steps already
		// saved stay on conn uncommitted. A subclass returning false would save invalid steps as
		// well.
		if (!BeanUtils.emptyCollection(steps)) {
			for (TaskStep step : steps) {
				TaskCheckResult checkResult = step.checkStart();
				if (checkResult.isValid() == false) {
					if (throwException("start")) { // 为true则抛出异常,否则忽略
						throw new RuntimeException(checkResult.getDescription()); // 抛异常
					}
				}
				// 保存步骤信息
				dao.saveStep(conn, step);
			}
		}
	}
}
