/*
 * Applies timing and status changes to task instances and their steps on behalf of a descriptor.
 * calcTimeOut adds one to a step's clhs count while the step is Underway, and skips holidays when
 * the step's definition counts working days. changeStatus and finish write through TaskDAO in one
 * of two ways. With an open connection from the caller, they leave commit to the caller. Without
 * one, they take a connection from the non-transactional JdbcDAO and themselves commit, roll back
 * on failure and close it. addSteps checks each step before saving it, and throwException decides
 * whether a failed check aborts.
 */
package com.fenrito.platform.util.timer;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultTaskTimerImpl implements ITaskTimer {

  private static final Logger log = Logger.getLogger(DefaultTaskTimerImpl.class);
	/** 定时读写操作对象 */
	private static final TaskDAO dao = new TaskDAO();
	/** jdbcDao 对象*/
	private static final JdbcDAO jdbcDao = new JdbcDAO(Configuration
	    .getProperty("platform.taskTime.jndi", null)); // 非事务操作DAO
	/** 流程定义类 */
	private ITaskDescriptor taskDescriptor;
	
	public DefaultTaskTimerImpl() {
	}

	public DefaultTaskTimerImpl(ITaskDescriptor descriptor) {
		this.taskDescriptor = descriptor;
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#getDescriptor()
	 */
	public ITaskDescriptor getDescriptor() {
		return taskDescriptor;
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#setDescriptor(ITaskDescriptor)
	 */
	public void setDescriptor(ITaskDescriptor descriptor) {
		this.taskDescriptor = descriptor;
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#throwException(String)
	 */
	public boolean throwException(String method) {
		// Only "start" yields true, so only the start check in addSteps can throw; every other
		// name, listed or not, yields false.
		if("start".equalsIgnoreCase(method)) {
			return true;
		}
		else if("calcTimeOut".equalsIgnoreCase(method)) {
			return false;
		}
		else if("changeStatus".equalsIgnoreCase(method)) {
			return false;
		}
		else if("finish".equalsIgnoreCase(method)) {
			return false;
		}
		return false;
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#calcTimeOut(TaskStep)
	 */
	public TaskStep calcTimeOut(TaskStep step) {
		long clhs = step.getClhs();
		// 步骤的状态等于“在办时” 才计算步骤的处理时间
    if(TaskStatus.Underway.toString().equalsIgnoreCase(step.getZt())){
    	// Natural days is the default, used when no step definition's bzbh matches the step's
    	// bzdybh or when its qxlx is neither "1" nor "2".
    	String timeType = TimeType.NatureDay.toString();
    	List<TaskStepDescriptor> taskStepDescriptorList = taskDescriptor.getTaskSteps();
    	for(TaskStepDescriptor stepDes : taskStepDescriptorList){
    		String bzdybh = stepDes.getBzbh();
    		if(bzdybh.equalsIgnoreCase(step.getBzdybh())){
    			if("1".equalsIgnoreCase(stepDes.getQxlx())){
    				timeType = TimeType.NatureDay.toString();
    			}else if("2".equalsIgnoreCase(stepDes.getQxlx())){
    				timeType = TimeType.WorkingDay.toString();
    			}
    			// Stops at the first definition whose bzbh matches, ignoring case.
    			break;
    		}
    	}
    	if(TimeType.WorkingDay.toString().equalsIgnoreCase(timeType)){
    		// 判断今天是否是假日
    		boolean isHoliday = DateUtils.isHoliday(new Date(), 0);
    		if (!isHoliday) {
    			clhs++;
    		}
    	} else {
    		clhs++;
    	}
    }
		step.setClhs(clhs);
		log.info("对步骤" + step.getBzbh() + "进行计时+1操作！");
		return step;
	}
	
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#changeStatus(Connection conn , String , TaskStatus , String , Date)
	 */
	public void changeStatus(Connection conn , String stepId, TaskStatus status ,String processer,Date jssj) {
		// 未传入可用连接时自行获取连接并控制事务
		boolean hasConnection = false;
		boolean isOk = false;
		try{
			// A null or closed connection counts as none; in that case this method owns a new
			// connection and its transaction.
			hasConnection = (conn == null || conn.isClosed()) ? false : true;
			if(!hasConnection){
				conn = jdbcDao.getConnection();
				conn.setAutoCommit(false);
			}
			dao.updateStepStatus(conn, stepId, status ,processer, jssj);
			//如果完成的步骤存在子步骤，则对这些子步骤进行赋值；	
			dao.saveChildStep(conn , stepId , jssj,status, processer);
			if (!hasConnection) {
				conn.commit();
				isOk = true;
			}	  		
		}catch(SQLException e){
			if(!hasConnection) {
			  JdbcDAO.rollback(conn);
			}
			// The SQLException is rethrown unchecked, so callers can tell that the update failed.
			throw new RuntimeException(e);
		}finally{
			if(!hasConnection){
				// isOk is set only after commit, so any failure, checked or unchecked, rolls back
				// here before the connection is closed; a caller's connection is never committed,
				// rolled back or closed by this method.
				if(!isOk){
				  JdbcDAO.rollback(conn);
				}
				CloseUtils.closeConnections(conn);
			}	
		}
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#finish(Connection conn , String , String)
	 */
	public void finish(Connection conn , String rwbh , String processer) {
		// 未传入可用连接时自行获取连接并控制事务
		boolean hasConnection = false;
		boolean isOk = false;
		try{
			hasConnection = (conn == null || conn.isClosed()) ? false : true;
			if(!hasConnection){
				conn = jdbcDao.getConnection();
				conn.setAutoCommit(false);
			}
			
			// When this method owns the connection, all three updates share one transaction and
			// are committed together.
			dao.updateTaskInstance(conn, rwbh, processer);

			dao.updateAllStepFinish(conn, rwbh);
			
			dao.updateAllJssjIsNull(conn, rwbh);
			if (!hasConnection) {
				conn.commit();
				isOk = true;
			}			
		}catch(SQLException e){
			throw new RuntimeException(e);
		}finally{
			if(!hasConnection){
				if(!isOk){
				  JdbcDAO.rollback(conn);
				}
				CloseUtils.closeConnections(conn);
			}	
			
		}
		
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#createTaskInstance(Connection conn , String , String , Date)
	 */
	public void createTaskInstance(Connection conn , String rwbh , String czz , Date kssj) {
		// Runs on the caller's connection exactly as given, with no transaction handling of its
		// own.
		dao.insertTaskInstance(conn, rwbh, kssj, czz, taskDescriptor);
	}
	/** 
	 * @see com.fenrito.platform.util.timer.ITaskTimer#addSteps(Connection conn  , List<TaskStep>)
	 */
	public void addSteps(Connection conn  , List<TaskStep> steps) {
		if(!BeanUtils.emptyCollection(steps)) {
			for(TaskStep step : steps) {
			  TaskCheckResult checkResult = step.checkStart();
			  // Since throwException("start") is true, the first invalid step aborts the loop with
			  // its check description; steps saved before it are left to the caller's transaction
			  // on conn.
			  if(!checkResult.isValid() && this.throwException("start")) 
			    throw new RuntimeException(checkResult.getDescription());
			  dao.saveStep(conn, step);
			}
		}
	}
}
