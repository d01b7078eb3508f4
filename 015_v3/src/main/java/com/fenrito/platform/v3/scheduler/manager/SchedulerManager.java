/*
 * Stores and reads scheduler job data through plain JDBC, using three tables whose names all begin
 * with tablePrefix: job definitions and counters in JOB_RECORD, run logs in JOB_RUN_DETAIL, and
 * action records in JOB_MANAGER. Most methods open their own connection through getConnection, run
 * one statement, and close what they opened in a finally block. The other two, getJobRecord and
 * updateJobRecord, go through JdbcDAO with a QueryHelper instead. SQLExceptions come back as
 * unchecked PlatformException, and the single-row inserts and updates treat zero affected rows as
 * an error. A job's JobDataMap is stored with Java serialization into a binary column and read
 * back as a map when a job record is loaded.
 */
package com.fenrito.platform.v3.scheduler.manager;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.CloseUtils;
import com.fenrito.platform.v3.scheduler.SchedulerHandler;
import com.fenrito.platform.v3.scheduler.SchedulerUtils;
import com.fenrito.platform.v3.scheduler.bean.JobActionRecord;
import com.fenrito.platform.v3.scheduler.bean.JobDetailItem;
import com.fenrito.platform.v3.scheduler.bean.JobRunDetail;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.listener.SystemListener;
import com.fenrito.platform.v3.util.taglib.PowerELFuncUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.beanutils.DynaBean;
import org.quartz.JobDataMap;

public class SchedulerManager implements ISchedulerManager{
	/**
	 * Counts connection attempts where both the JNDI source and the fallback data source failed.
	 * The check runs before the increment, so failures one to twenty-one only raise it from 0 to
	 * 21. The twenty-second failure sees 21 > 20 and asks the scheduler to shut down. Nothing in
	 * this class resets the count.
	 */
	private int errorTimes = 0;
	/**
	 * Read once in the constructor and put in front of every table name in the SQL below. A later
	 * change to the handler's prefix does not affect an existing instance.
	 */
	protected String tablePrefix = null;
	public SchedulerManager(){
		this.tablePrefix = SchedulerHandler.getTablePrefix();
	}
	/**
	 * Tries the JNDI name from SchedulerHandler first and falls back to the SYSTEM_DATASOURCE
	 * application attribute on any exception. A missing attribute throws inside the inner try, so
	 * it is counted like any other fallback failure. The caller owns the returned connection and
	 * must close it.
	 */
	public Connection getConnection() throws SQLException {
		try{
			return new JdbcDAO().getConnection(SchedulerHandler.getConnectionJNDI());
		}catch(Exception e){
			try{
				DataSource ds = (DataSource) SystemListener.getSysApplication().getAttribute("SYSTEM_DATASOURCE");
				if (ds == null) {
		            throw new PlatformException("找不到全局数据源");
		        }
		        return ds.getConnection();
			}catch(Exception ex){
				if(errorTimes>20){
					SchedulerHandler.shutDownScheduler();
				}
				errorTimes++;
				throw new PlatformException("获取JDBC出错",e);
			}
		}
	}
	@Override
	public String getJobStatus(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String flag = null;
		try{
			conn = this.getConnection();
			psmt = conn.prepareStatement("SELECT IS_ACTIVE FROM "+tablePrefix+"JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			rs = psmt.executeQuery();
			if(rs.next()){
				flag = rs.getString("IS_ACTIVE");
			}
			return flag;
		}catch(SQLException e){
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeResultSets(new ResultSet[]{rs});
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}



	/**
	 * Returns 0 both when no row matches and when RUN_TIMES is SQL NULL, because JDBC getInt maps
	 * NULL to 0.
	 */
	public int getJobRunTime(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		int time = 0;
		try{
			conn = this.getConnection();
			psmt = conn.prepareStatement("SELECT RUN_TIMES FROM "+tablePrefix+"JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			rs = psmt.executeQuery();
			if(rs.next()){
				time = rs.getInt("RUN_TIMES");
			}
			return time;
		}catch(SQLException e){
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeResultSets(new ResultSet[]{rs});
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * The job data map is serialized before a connection is taken, so a map that cannot be
	 * serialized fails without opening one. RUN_TIMES and LAST_RUN_DATE are not set here. Every
	 * exception, including a PlatformException from serialization, is wrapped once more.
	 */
	public void addJobRecord(JobDetailItem item){
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		ByteArrayOutputStream os = null;
		try{
			os = getStreamByObject(item.getJobDataMap());
			byte[] buf = os.toByteArray();
			ByteArrayInputStream is = new ByteArrayInputStream(buf);
			// The twelve columns here and the twelve placeholders must stay in the same order as
			// the index++ calls below.
			sql.append("INSERT INTO "+tablePrefix+"JOB_RECORD(JOB_NAME,GROUP_NAME,IS_ACTIVE,CREATE_USER,JOB_REAL_NAME,JOB_CLASS_NAME,JOB_DESC,CRON,JOB_DATA_MAP,CREATE_DATE");
			sql.append(",JOB_TYPE,JOB_SCRIPT) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
			conn = this.getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, item.getName());
			psmt.setString(index++, item.getGroup());
			psmt.setString(index++, item.getIsActive());
			// 创建人
			psmt.setString(index++, "SYSTEM");
			psmt.setString(index++, item.getJobName());
			psmt.setString(index++, item.getJobClassName());
			psmt.setString(index++, item.getDescription());
			psmt.setString(index++, item.getCronExpression());
			// The exact byte count is passed so the driver reads the whole serialized map and
			// nothing more.
			psmt.setBinaryStream(index++, is, buf.length);
			// 创建时间
			psmt.setTimestamp(index++, SchedulerUtils.getCurrentDate());
			//jobType
			psmt.setString(index++, item.getJobType());
			//jobScript
			psmt.setString(index++, item.getJobScript());
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("插入失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}catch (Exception e) {
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * Deleting a job that has no record throws instead of doing nothing silently.
	 */
	public void deleteJobRecord(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		try{
			conn = this.getConnection();
			psmt = conn.prepareStatement("DELETE FROM "+tablePrefix+"JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("删除任务失败");
			}
		}catch(SQLException e){
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * Returns null when no row matches. Otherwise it builds a durable JobDetailItem from the row.
	 * The serialized map comes back through PowerELFuncUtil.mBlob, and for jobs of type "JS" the
	 * script text is also copied into that map under JOB_SCRIPT.
	 */
	public JobDetailItem getJobRecord(String jobName, String groupName) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		JobDetailItem item = null;
		sql.append("SELECT JOB_NAME,GROUP_NAME,IS_ACTIVE,RUN_TIMES,CREATE_USER,JOB_REAL_NAME,JOB_CLASS_NAME,JOB_DESC,CRON,JOB_DATA_MAP,CREATE_DATE,JOB_TYPE,JOB_SCRIPT ");
		sql.append("FROM "+tablePrefix+"JOB_RECORD WHERE JOB_NAME = ? AND GROUP_NAME=? ");
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, jobName);
		helper.addParameter(Types.VARCHAR, groupName);
		// Any exception is printed and rethrown as a PlatformException, for example when loading
		// the job class fails.
		try {
			DynaBean bean = dao.getSingleRow(null, helper);
			if(bean != null){
				item = new JobDetailItem();
				item.setName(BeanUtils.getString(bean, "JOB_NAME"));
				item.setRunTime(BeanUtils.getIntValue(bean, "RUN_TIMES"));
				item.setGroup(BeanUtils.getString(bean, "GROUP_NAME"));
				item.setIsActive(BeanUtils.getString(bean, "IS_ACTIVE"));
				item.setCreateUser(BeanUtils.getString(bean, "CREATE_USER"));
				item.setJobName(BeanUtils.getString(bean, "JOB_REAL_NAME"));
				item.setJobClassName(BeanUtils.getString(bean, "JOB_CLASS_NAME"));
				// The class named in JOB_CLASS_NAME is loaded here, so a record whose class is not
				// on the classpath makes the whole lookup fail.
				item.setJobClass(BeanUtils.loadClass(BeanUtils.getString(bean, "JOB_CLASS_NAME")));
				item.setDescription(BeanUtils.getString(bean, "JOB_DESC"));
				item.setCronExpression(BeanUtils.getString(bean, "CRON"));
				item.setCreateDate(BeanUtils.getDateValue(bean, "CREATE_DATE"));
				item.setDurability(true);
				Map map = (Map)PowerELFuncUtil.mBlob(bean.get("JOB_DATA_MAP"));
				// With no stored map the item keeps whatever JobDataMap JobDetailItem starts with,
				// and the JS script is then only available through setJobScript.
				if(null != map){
					if("JS".equals(BeanUtils.getString(bean, "JOB_TYPE"))){
						map.put("JOB_SCRIPT", PowerELFuncUtil.mClob(bean.get("JOB_SCRIPT")));	
					}
					item.setJobDataMap(new JobDataMap(map));
				}
				item.setJobType(BeanUtils.getString(bean, "JOB_TYPE"));
				item.setJobScript(PowerELFuncUtil.mClob(bean.get("JOB_SCRIPT")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException(e);
		}
		return item;
	}
	/**
	 * Marks the job active by writing "1". This throws if the record does not exist.
	 */
	public void activeJob(String jobName, String groupName) {
		this.updateJobStatus(jobName, groupName, "1");
	}
	/**
	 * Marks the job inactive by writing "0". This throws if the record does not exist.
	 */
	public void disableJob(String jobName, String groupName) {
		this.updateJobStatus(jobName, groupName, "0");
		
	}
	/**
	 * Shared by activeJob and disableJob. Zero updated rows means no record for that name and
	 * group, which is reported as an error.
	 */
	private void updateJobStatus(String jobName, String groupName,String status){
		Connection conn = null;
		PreparedStatement psmt = null;
		try{
			conn = this.getConnection();
			psmt = conn.prepareStatement("UPDATE "+tablePrefix+"JOB_RECORD SET IS_ACTIVE = ? WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, status);
			psmt.setString(2, jobName);
			psmt.setString(3, groupName);
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("更新任务状态失败");
			}
		}catch(SQLException e){
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * Rewrites the definition columns only; IS_ACTIVE, RUN_TIMES, CREATE_USER and CREATE_DATE keep
	 * their values. The parameters are added in the order of the SET list and then the WHERE keys,
	 * so a new column needs its parameter inserted at the matching position.
	 */
	public void updateJobRecord(JobDetailItem item) throws PlatformException {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE "+tablePrefix+"JOB_RECORD SET JOB_CLASS_NAME=?,JOB_REAL_NAME=?,JOB_DESC=?,CRON=?,JOB_DATA_MAP=?,UPDATE_DATE=?  ");
		sql
		.append(",JOB_TYPE=?,JOB_SCRIPT=?  WHERE JOB_NAME=? AND GROUP_NAME = ?");
    	QueryHelper helper = new QueryHelper(sql.toString());
    	helper.addParameter(Types.VARCHAR, item.getJobClassName());
		helper.addParameter(Types.VARCHAR, item.getJobName());
		helper.addParameter(Types.VARCHAR, item.getDescription());
		helper.addParameter(Types.VARCHAR, item.getCronExpression());
		// The JobDataMap object itself is handed to QueryHelper as a BLOB parameter, unlike
		// addJobRecord, which serializes it first.
		helper.addParameter(Types.BLOB, item.getJobDataMap());
		helper.addParameter(Types.DATE, SchedulerUtils.getCurrentDate());
		helper.addParameter(Types.VARCHAR, item.getJobType());
		helper.addParameter(Types.VARCHAR, item.getJobScript());
		helper.addParameter(Types.VARCHAR, item.getName());
		helper.addParameter(Types.VARCHAR, item.getGroup());
		int i = dao.executeSQL(null, helper);
		if(i == 0){
			throw new PlatformException("更新任务信息失败");
		}
	}
	/**
	 * The increment runs inside the UPDATE, so the database does the addition instead of this code
	 * reading and writing the value. For example, RUN_TIMES 4 becomes 5 in one statement. Under
	 * standard SQL a NULL RUN_TIMES stays NULL.
	 */
	public void updateJobRunTime(String jobName, String groupName,Timestamp runDate) {
		Connection conn = null;
		PreparedStatement psmt = null;
		try{
			conn = this.getConnection();
			psmt = conn.prepareStatement("UPDATE "+tablePrefix+"JOB_RECORD SET RUN_TIMES = RUN_TIMES+1,LAST_RUN_DATE=? WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setTimestamp(1, runDate);
			psmt.setString(2, jobName);
			psmt.setString(3, groupName);
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("更新运行次数失败");
			}
		}catch(SQLException e){
			throw new PlatformException(e);
		} finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * The caller supplies the row ID and all timing fields. Nothing is defaulted here.
	 */
	public void addJobRunLog(JobRunDetail jobRunDetail){
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		try{
			sql.append("INSERT INTO "+tablePrefix+"JOB_RUN_DETAIL(ID,JOB_NAME,JOB_GROUP,JOB_CRON,RUN_NUM,RUN_START_TIME,RUN_END_TIME,IS_SUCCEED,RUN_LOG,ERROR_LOG) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
			conn = this.getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, jobRunDetail.getId());
			psmt.setString(index++, jobRunDetail.getJobName());
			psmt.setString(index++, jobRunDetail.getJobGroup());
			psmt.setString(index++, jobRunDetail.getJobCron());
			psmt.setInt(index++, jobRunDetail.getRunNum());
			psmt.setTimestamp(index++, jobRunDetail.getRunStartDate());
			psmt.setTimestamp(index++, jobRunDetail.getRunEndDate());
			psmt.setString(index++, jobRunDetail.getIsSucceed());
			psmt.setString(index++, jobRunDetail.getRunLog());
			psmt.setString(index++, jobRunDetail.getErrorLog());
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("插入运行日志失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * Returns null for a NULL or zero-length blob, or for an empty in-memory stream. Otherwise it
	 * deserializes exactly one object. ClassNotFoundException means the stored object's class is
	 * not loadable.
	 */
	protected Object getObjectFromBlob(ResultSet rs, String colName)
	    throws ClassNotFoundException, IOException, SQLException {

	    Object obj = null;

	    Blob blobLocator = rs.getBlob(colName);
	    if (blobLocator != null && blobLocator.length() != 0) {
	      InputStream binaryInput = blobLocator.getBinaryStream();
	      // Determine if there is binary content available
	      if (null != binaryInput && !(binaryInput instanceof ByteArrayInputStream && ((ByteArrayInputStream) binaryInput).available() == 0)) {
	        ObjectInputStream in = new ObjectInputStream(binaryInput);
	        try {
	          obj = in.readObject();
	        } finally {
	          in.close();
	        }
	      }
	    }

	    return obj;
	  
	}
	/**
	 * The returned stream holds the full Java serialization of obj; a null obj is written as a
	 * serialized null reference.
	 */
	protected ByteArrayOutputStream getStreamByObject(Object obj) throws PlatformException{

	    ByteArrayOutputStream os = null;
	    try {
	      // write to a buffer
	      os = new ByteArrayOutputStream();
	      ObjectOutputStream oos = new ObjectOutputStream(os);
	      oos.writeObject(obj);
	      // Closing the object stream flushes its buffered block data into os. Without it the
	      // bytes returned could be truncated.
	      oos.close();
	      return os;
	    } catch (Exception e) {
	    	e.printStackTrace();
	      throw new PlatformException(e);
	    }
	  
	}
	public void initialize() throws SQLException {
		
	}
	public void shutdown() throws SQLException {
		
	}
	
	/**
	 * Each action row gets a fresh random UUID as its ID. An empty action user is replaced by
	 * ActionHelper.getShareName() before the insert.
	 */
	public void addJobActionRecord(JobActionRecord jobAction)
			throws PlatformException {
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		try{
			sql.append("INSERT INTO "+tablePrefix+"JOB_MANAGER(ID,ACTION_JOB,ACTION_GROUP,ACTION_JOB_NAME,ACTION_TYPE,ACTION_DATE,ACTION_CONTEXT,ACTION_USER) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?) ");
			conn = this.getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, UUID.randomUUID().toString());
			psmt.setString(index++, jobAction.getActionJob());
			psmt.setString(index++, jobAction.getActionGroup());
			psmt.setString(index++, jobAction.getActionJobName());
			psmt.setString(index++, jobAction.getActionType());
			psmt.setTimestamp(index++, SchedulerUtils.getCurrentDate());
			psmt.setString(index++, jobAction.getActionContext());
			String actionUser = jobAction.getActionUser();
			if(StringUtils.isEmpty(actionUser)){
				actionUser =  ActionHelper.getShareName();
			}
			
			psmt.setString(index++, actionUser);
			int i = psmt.executeUpdate();
			if(i == 0){
				throw new PlatformException("插入操作日志失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally {
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	/**
	 * Returns true if at least one JOB_MANAGER row of action type "L" exists for this job and
	 * group. How many such rows exist does not matter.
	 */
	public boolean isLoadJobClass(String jobName, String jobGroup)
			throws PlatformException {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try{
			sql.append("SELECT ID FROM "+tablePrefix+"JOB_MANAGER WHERE ACTION_JOB = ? AND ACTION_GROUP = ? AND ACTION_TYPE = ? ");
			conn = this.getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, jobName);
			psmt.setString(index++, jobGroup);
			psmt.setString(index++, "L");
			rs = psmt.executeQuery();
			if(rs.next()){
				return true;
			}
			return false;
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally {
			// The result set is closed directly and a failure to close it is only printed, so the
			// statement and connection are still closed after it.
			if(null != rs){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// 关闭所有资源
			CloseUtils.closeStatements(new Statement[]{psmt});
			CloseUtils.closeConnections(new Connection[]{conn});
		}
	}
	
}
