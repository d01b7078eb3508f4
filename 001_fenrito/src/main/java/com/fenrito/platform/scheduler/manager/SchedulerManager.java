/*
 * Stores scheduler job definitions, run counts, per-run logs and job action records in JDBC tables
 * whose names all begin with a configurable prefix. Most operations open their own connection
 * through getConnection, run one prepared statement and close the result set, statement and
 * connection in finally. getJobRecord and updateJobRecord go through JdbcDAO and QueryHelper
 * instead. SQLExceptions are wrapped in PlatformException, and an insert, update or delete that
 * touches zero rows also throws one. A job's data map is stored as Java-serialized bytes and read
 * back with PowerELFuncUtil.mBlob. The only mutable state is a failure counter kept per instance.
 */
package com.fenrito.platform.scheduler.manager;

import com.fenrito.platform.scheduler.SchedulerHandler;
import com.fenrito.platform.scheduler.SchedulerUtils;
import com.fenrito.platform.scheduler.bean.JobActionRecord;
import com.fenrito.platform.scheduler.bean.JobDetailItem;
import com.fenrito.platform.scheduler.bean.JobRunDetail;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.beanutils.DynaBean;
import org.quartz.JobDataMap;

public class SchedulerManager implements ISchedulerManager {
	
	/** 数据库异常次数(超过20次关闭任务管理) */
	private int errorTimes = 0;
	/** 表前缀 */
	protected String tablePrefix = null;
	
	public SchedulerManager() {
		// The prefix is read once per instance, so a later change in SchedulerHandler does not
		// affect this object. Every statement puts it directly before the table name, so a prefix
		// "T_" gives "T_JOB_RECORD".
		tablePrefix = SchedulerHandler.getTablePrefix();
	}
	public Connection getConnection() throws SQLException{
		
		try {			
			// The JNDI name from SchedulerHandler is tried first; any exception here moves on to
			// the application-wide data source.
			return new JdbcDAO().getConnection(SchedulerHandler.getConnectionJNDI());
		} catch (Exception e) {
			// JNDI获取失败时改用全局数据源
			try {
				// The fallback is the "SYSTEM_DATASOURCE" attribute of the system application; a
				// missing attribute counts as a failure like any other.
				DataSource ds = (DataSource) SystemListener.getSysApplication().getAttribute("SYSTEM_DATASOURCE");
				if (ds == null) {				
					throw new PlatformException("找不到全局数据源");
				}
				return ds.getConnection();
			}catch (Exception e1) {
				if(errorTimes > 20) {
					SchedulerHandler.shutDownScheduler();
				}
				errorTimes++;
				// The thrown exception wraps the first (JNDI) exception e, not the fallback
				// failure e1.
				throw new PlatformException("获取JDBC出错", e);
			} 
		} 
		
		

	}
	
	/**
	 * No work is done on shutdown or initialize, because every operation opens and closes its own
	 * connection.
	 */
	public void shutdown() throws SQLException {
		
	}

	public void initialize() throws SQLException {
	
	}

	
	@Override
	public String getJobStatus(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String flag = null;
		try {
			conn = getConnection();
			// Only the first matching row is read; the method returns null when no job matches,
			// otherwise the stored flag ("1" or "0" when written by activeJob and disableJob).
			psmt = conn.prepareStatement("SELECT IS_ACTIVE FROM " + tablePrefix + "JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			rs = psmt.executeQuery();
			if(rs.next()) {
				flag = rs.getString("IS_ACTIVE");
			}
			
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
		
		return flag;
	}
	@Override
	public int getJobRunTime(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		int time = 0;
		try {
			conn = getConnection();
			psmt = conn.prepareStatement("SELECT RUN_TIMES FROM " + tablePrefix + "JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			rs = psmt.executeQuery();
			if(rs.next()) {
				// Stays 0 when no row matches, and JDBC getInt also returns 0 when RUN_TIMES is
				// SQL NULL, so these two cases look the same to callers.
				time = rs.getInt("RUN_TIMES");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
		
		return time;
	}
	
	@Override
	public void addJobRecord(JobDetailItem item) {
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		ByteArrayOutputStream os = null;
		try {
			// The data map is serialized before a connection is opened, so a serialization failure
			// never leaves a connection to clean up.
			os = getStreamByObject(item.getJobDataMap());
			byte[] buf = os.toByteArray();
			
			ByteArrayInputStream is = new ByteArrayInputStream(buf);
			
			sql.append("INSERT INTO " + tablePrefix + "JOB_RECORD(JOB_NAME,GROUP_NAME,IS_ACTIVE,CREATE_USER,JOB_REAL_NAME,JOB_CLASS_NAME,JOB_DESC,CRON,JOB_DATA_MAP,CREATE_DATE");
			sql.append(",JOB_TYPE,JOB_SCRIPT) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
			conn = getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, item.getName());
			psmt.setString(index++, item.getGroup());
			psmt.setString(index++, item.getIsActive());
			// CREATE_USER is always written as "SYSTEM", whatever the item holds.
			psmt.setString(index++, "SYSTEM");
			psmt.setString(index++, item.getJobName());
			psmt.setString(index++, item.getJobClassName());
			psmt.setString(index++,item.getDescription());
			psmt.setString(index++,item.getCronExpression());
			// The stream length must match the byte count; buf is the same array the stream reads,
			// so the two always agree.
			psmt.setBinaryStream(index++, is, buf.length);
			psmt.setTimestamp(index++, SchedulerUtils.getCurrentDate());
			psmt.setString(index++, item.getJobType());
			psmt.setString(index++, item.getJobScript());
			// RUN_TIMES and LAST_RUN_DATE are not in the column list, so their initial values come
			// from the table definition.
			int i = psmt.executeUpdate();
			if(i==0) {
				throw new PlatformException("插入失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		} catch (Exception e) {
			throw new PlatformException(e);
			
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}
	
	@Override
	public void deleteJobRecord(String jobName, String groupName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		try {
			conn = getConnection();
			psmt = conn.prepareStatement("DELETE FROM " + tablePrefix + "JOB_RECORD WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, jobName);
			psmt.setString(2, groupName);
			int i = psmt.executeUpdate();
			// Deleting a job that does not exist throws rather than being silently ignored.
			if(i==0) {
				throw new PlatformException("删除任务失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}
	
	/**
	 * 
	 * <p>方法说明：获取Job明细记录</p>
	 * @param jobName 任务名称
	 * @param groupName 任务组
	 * @return 返回JobDetailItem对象
	 */
	@Override
	public JobDetailItem getJobRecord(String jobName, String groupName) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		JobDetailItem item = null;
		sql.append("SELECT JOB_NAME,GROUP_NAME,IS_ACTIVE,RUN_TIMES,CREATE_USER,JOB_REAL_NAME,JOB_CLASS_NAME,JOB_DESC,CRON,JOB_DATA_MAP,CREATE_DATE,JOB_TYPE,JOB_SCRIPT "); 
		sql.append("FROM " + tablePrefix + "JOB_RECORD WHERE JOB_NAME = ? AND GROUP_NAME=? "); 
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, jobName);
		helper.addParameter(Types.VARCHAR, groupName);
		try {
			// A null bean means no matching row, and the method then returns null.
			DynaBean bean = dao.getSingleRow(null, helper);
			if(bean != null) {
				item = new JobDetailItem();
				item.setName(BeanUtils.getString(bean,"JOB_NAME"));
				item.setRunTime(BeanUtils.getIntValue(bean, "RUN_TIMES"));
				item.setGroup(BeanUtils.getString(bean,"GROUP_NAME"));
				item.setIsActive(BeanUtils.getString(bean, "IS_ACTIVE"));
				item.setCreateUser(BeanUtils.getString(bean, "CREATE_USER"));
				item.setJobName(BeanUtils.getString(bean, "JOB_REAL_NAME"));
				item.setJobClassName(BeanUtils.getString(bean,"JOB_CLASS_NAME"));
				// If the stored class name cannot be loaded, the exception is caught below and
				// rethrown, so no partial item is returned.
				item.setJobClass(BeanUtils.loadClass( BeanUtils.getString(bean,"JOB_CLASS_NAME")));
				item.setDescription(BeanUtils.getString(bean, "JOB_DESC"));
				item.setCronExpression(BeanUtils.getString(bean,"CRON"));
				item.setCreateDate(BeanUtils.getDateValue(bean,"CREATE_DATE"));
				// Durability is forced to true for every loaded item; it is not stored in the
				// table.
				item.setDurability(true);
				// The serialized data map is turned back into a Map; when it is null, the item
				// gets no JobDataMap at all.
				Map map = (Map)PowerELFuncUtil.mBlob(bean.get("JOB_DATA_MAP"));
				if(null != map){
					// For jobs of type "JS" the script text is also copied into the data map under
					// the key JOB_SCRIPT. For other types the script is only set on the item
					// below.
					if("JS".equals(BeanUtils.getString(bean,"JOB_TYPE"))){
						map.put("JOB_SCRIPT", PowerELFuncUtil.mClob(bean.get("JOB_SCRIPT")));	
					}
					item.setJobDataMap(new JobDataMap(map));
				}
				item.setJobType(BeanUtils.getString(bean,"JOB_TYPE"));
				item.setJobScript(PowerELFuncUtil.mClob(bean.get("JOB_SCRIPT")));
			}
		} catch (Exception e) {
			// Any failure while reading or mapping the row is wrapped and thrown, so callers
			// can tell a failed read from a missing job, which returns null.
			throw new PlatformException(e);
		}
		return item;
	}
	
	/**
	 * 
	 * <p>方法说明：激活任务信息</p>
	 * @param jobName 任务名称
	 * @param groupName 任务组
	 */
	@Override
	public void activeJob(String jobName, String groupName) {
		// "1" marks a job active and "0" marks it disabled; getJobStatus returns these same
		// strings.
		updateJobStatus(jobName, groupName, "1");
	}
	
	/**
	 * 
	 * <p>方法说明：更新任务状态为禁用</p>
	 * @param jobName 任务名称
	 * @param groupName 任务组
	 */
	@Override
	public void disableJob(String jobName, String groupName) {
		updateJobStatus(jobName, groupName, "0");
	}
	

	/**
	 * 
	 * <p>方法说明：修改任务状态</p>
	 * @param jobName 任务名称
	 * @param groupName 任务组
	 * @param status 任务状态
	 */
	private void updateJobStatus(String jobName, String groupName, String status) {
		Connection conn = null;
		PreparedStatement psmt = null;
		try {
			conn = getConnection();
			// A job name and group that match no row cause an exception, so callers learn that the
			// job is missing.
			psmt = conn.prepareStatement("UPDATE " + tablePrefix + "JOB_RECORD SET IS_ACTIVE = ? WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setString(1, status);
			psmt.setString(2, jobName);
			psmt.setString(3, groupName);
			int i = psmt.executeUpdate();
			if(i==0) {
				throw new PlatformException("更新任务状态失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}
	
	@Override
	public void updateJobRecord(JobDetailItem item) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// IS_ACTIVE, RUN_TIMES, CREATE_USER and CREATE_DATE are not in the SET list and keep their
		// stored values.
		sql.append("UPDATE " + tablePrefix + "JOB_RECORD SET JOB_CLASS_NAME=?,JOB_REAL_NAME=?,JOB_DESC=?,CRON=?,JOB_DATA_MAP=?,UPDATE_DATE=?  ");
		sql.append(",JOB_TYPE=?,JOB_SCRIPT=?  WHERE JOB_NAME=? AND GROUP_NAME = ?"); 
		QueryHelper helper = new QueryHelper(sql.toString());
		helper.addParameter(Types.VARCHAR, item.getJobClassName());
		helper.addParameter(Types.VARCHAR, item.getJobName());
		helper.addParameter(Types.VARCHAR, item.getDescription());
		helper.addParameter(Types.VARCHAR, item.getCronExpression());
		// Unlike addJobRecord, the data map object is passed to the helper as it is, with type
		// BLOB, instead of being serialized here first.
		helper.addParameter(Types.BLOB, item.getJobDataMap());
		helper.addParameter(Types.DATE, SchedulerUtils.getCurrentDate());
		helper.addParameter(Types.VARCHAR, item.getJobType());
		helper.addParameter(Types.VARCHAR, item.getJobScript());
		// The name and group go last because they bind the WHERE clause after the eight SET
		// placeholders.
		helper.addParameter(Types.VARCHAR, item.getName());
		helper.addParameter(Types.VARCHAR, item.getGroup());
		
		int i = dao.executeSQL(null, helper);
		if(i==0) {
			throw new PlatformException("更新任务信息失败");
		}
	}
	
	@Override
	public void updateJobRunTime(String jobName, String groupName,Timestamp runDate) {
		Connection conn = null;
		PreparedStatement psmt = null;
		try {
			conn = getConnection();
			// The database computes the increment from the stored value, so a count of 4 becomes 5
			// without reading the row first.
			psmt = conn.prepareStatement("UPDATE " +  tablePrefix + "JOB_RECORD SET RUN_TIMES = RUN_TIMES+1,LAST_RUN_DATE=? WHERE JOB_NAME=? AND GROUP_NAME = ? ");
			psmt.setTimestamp(1, runDate);
			psmt.setString(2, jobName);
			psmt.setString(3, groupName);
			int i = psmt.executeUpdate();
			if(i==0) {
				throw new PlatformException("更新运行次数失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}
	
	@Override
	public void addJobRunLog(JobRunDetail jobRunDetail) {
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("INSERT INTO " + tablePrefix + "JOB_RUN_DETAIL(ID,JOB_NAME,JOB_GROUP,JOB_CRON,RUN_NUM,RUN_START_TIME,RUN_END_TIME,IS_SUCCEED,RUN_LOG,ERROR_LOG) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
			conn = getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			// The ID comes from the caller, unlike addJobActionRecord, which creates its own.
			psmt.setString(index++, jobRunDetail.getId());
			psmt.setString(index++, jobRunDetail.getJobName());
			psmt.setString(index++, jobRunDetail.getJobGroup());
			psmt.setString(index++, jobRunDetail.getJobCron());
			psmt.setInt(index++,jobRunDetail.getRunNum());
			psmt.setTimestamp(index++, jobRunDetail.getRunStartDate());
			psmt.setTimestamp(index++, jobRunDetail.getRunEndDate());
			psmt.setString(index++, jobRunDetail.getIsSucceed());
			psmt.setString(index++, jobRunDetail.getRunLog());
			psmt.setString(index++, jobRunDetail.getErrorLog());
			int i = psmt.executeUpdate();
			if(i==0) {
				throw new PlatformException("插入运行日志失败");
			}
		}catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
	}
	
	/**
	 * Returns null for a NULL or zero-length blob. Otherwise it reads exactly one Java-serialized
	 * object from the blob's stream.
	 */
	protected Object getObjectFromBlob(ResultSet rs, String colName) 
		throws ClassNotFoundException, IOException, SQLException {
			Object obj = null;
	
			Blob blobLocator = rs.getBlob(colName);
			if (blobLocator != null && blobLocator.length() != 0) {
				InputStream binaryInput = blobLocator.getBinaryStream();
	
				// The available() test applies only to ByteArrayInputStream, because for other
				// streams available() may be 0 even when data can still be read.
				if (null != binaryInput && (!(binaryInput instanceof ByteArrayInputStream) || ((ByteArrayInputStream) binaryInput).available() != 0)) {
					ObjectInputStream in = new ObjectInputStream(binaryInput);
					try {
						obj = in.readObject();
					} finally {
						// Closing the object stream in finally also closes the blob stream under
						// it, even when readObject throws.
						in.close();
					}
				}
			}
	
			return obj;
		}
	
	 /**
	  * Serializes one object into an in-memory buffer and returns the buffer for the caller to
	  * turn into bytes.
	  */
	 protected ByteArrayOutputStream getStreamByObject(Object obj) throws PlatformException {

	        ByteArrayOutputStream os = null;

	        try {
	            os = new ByteArrayOutputStream();
	            ObjectOutputStream oos = new ObjectOutputStream(os);
	            oos.writeObject(obj);
	            // Closing the ObjectOutputStream before returning flushes its buffered bytes into
	            // os; without it, toByteArray could miss the tail of the data.
	            oos.close();
	            return os;
	        } catch (Exception e) {
	        	e.printStackTrace();
	            throw new PlatformException(e);
	        } 
	    }

	/**
	 * 
	 * <p>方法说明：新增操作记录</p>
	 * @param jobAction 操作记录信息
	 * @throws PlatformException
	 */
	@Override
	public void addJobActionRecord(JobActionRecord jobAction)
			throws PlatformException {
		Connection conn = null;
		PreparedStatement psmt = null;
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("INSERT INTO " + tablePrefix + "JOB_MANAGER(ID,ACTION_JOB,ACTION_GROUP,ACTION_JOB_NAME,ACTION_TYPE,ACTION_DATE,ACTION_CONTEXT,ACTION_USER) ");
			sql.append("VALUES(?,?,?,?,?,?,?,?) ");
			conn = getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			// Each action record gets a fresh random UUID, so repeated actions on the same job
			// become separate rows.
			psmt.setString(index++, UUID.randomUUID().toString());
			psmt.setString(index++, jobAction.getActionJob());
			psmt.setString(index++, jobAction.getActionGroup());
			psmt.setString(index++, jobAction.getActionJobName());
			psmt.setString(index++, jobAction.getActionType());
			psmt.setTimestamp(index++, SchedulerUtils.getCurrentDate());
			psmt.setString(index++, jobAction.getActionContext());
			String actionUser = jobAction.getActionUser();
			// When the record has no user, the name from ActionHelper.getShareName is stored
			// instead.
			if(StringUtils.isEmpty(actionUser)) {
				actionUser = ActionHelper.getShareName();
			}
			psmt.setString(index++,actionUser);
			int i = psmt.executeUpdate();
			if(i==0) {
				throw new PlatformException("插入操作日志失败");
			}
		} catch (SQLException e) {
			throw new PlatformException(e);
		}finally{
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}

	}

	/**
	 * 
	 * <p>方法说明：判断任务是否已经被加载过</p>
	 * @param jobName 任务名称
	 * @param jobGroup 任务组
	 */
	@Override
	public boolean isLoadJobClass(String jobName, String jobGroup)
			throws PlatformException {
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			// A job counts as loaded when at least one action record of type "L" exists for it.
			// Several such rows still give true.
			sql.append("SELECT ID FROM " + tablePrefix + "JOB_MANAGER WHERE ACTION_JOB = ? AND ACTION_GROUP = ? AND ACTION_TYPE = ? ");
			conn = getConnection();
			psmt = conn.prepareStatement(sql.toString());
			int index = 1;
			psmt.setString(index++, jobName);
			psmt.setString(index++, jobGroup);
			psmt.setString(index++, "L");
			rs = psmt.executeQuery();
			if(!rs.next()) {
				// Returning from inside try still runs finally, so the resources are closed on
				// both outcomes.
				return false;
			}
		} catch (SQLException e) {
			throw new PlatformException(e);
		
		}finally{
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(psmt);
			CloseUtils.closeConnections(conn);
		}
		return true;
	}

}
