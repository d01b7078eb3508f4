/*
 * Reads and writes version rows in T_PLATFORM_XTBB, updates the system-version setting in
 * T_PLATFORM_XTPZ, and runs single SQL script resources, all on a connection the caller supplies.
 * Each method prepares one statement, closes it in finally, and calls no commit itself. Most
 * failures roll back the whole connection, which discards any earlier uncommitted work on it.
 * getLatestDBVersion neither catches nor rolls back, and isExistsXtbbTable rolls back without
 * rethrowing.
 */
package com.fenrito.platform.common.component.dbmanage.dao;

import com.fenrito.platform.common.component.dbmanage.model.VersionInfoVO;
import com.fenrito.platform.common.component.dbmanage.utils.SqlErrorLogWriter;
import com.fenrito.platform.common.component.dbmanage.utils.SqlExecuteLogWriter;
import com.fenrito.platform.common.framext.mybatits.PowerdataScriptRunner;
import com.fenrito.platform.common.utils.BaseToolkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.core.io.Resource;

/**
 *
 * 数据库版本管理
 *
 */
public class DBManageDAO {

	/**
	 * 写入系统版本信息
	 * @param conn
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public boolean addSystemVersion(Connection conn, VersionInfoVO info) throws Exception {
		// Result is true only when executeUpdate reports at least one inserted row.
		boolean isPass = false;
		PreparedStatement stmt = null;

		try {
			// 生成insert语句
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("INSERT INTO T_PLATFORM_XTBB (BBH, MC, SJSJ, XTLX, JBZXJG, XH) VALUES(?, ?, ?, ?, ?, ?)");

			//PreparedStatement 查询预编译语句
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setInt(1, info.getBbh());
			stmt.setString(2, info.getMc());
			// getSjsj must be non-null; its millisecond value becomes a java.sql.Date.
			stmt.setDate(3, new Date(info.getSjsj().getTime()));
			stmt.setString(4, info.getXtlx());
			stmt.setInt(5, info.getJbzxjg());
			// XH gets a freshly generated ID on every insert rather than a value from info.
			stmt.setString(6, BaseToolkit.getID());
			// executeUpdate() returns the number of rows inserted.
			isPass = stmt.executeUpdate() > 0;
		} catch (SQLException ex) {
			// Only SQLException is caught here; other exceptions skip the rollback.
			conn.rollback();
			throw ex;
		} finally {
			if (null != stmt)
				stmt.close();
		}
		return isPass;
	}

	/**
	 * 判断配置表是否存在
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean isExistsXtbbTable(Connection conn) throws Exception {
		boolean isExists = false;
		PreparedStatement stmt = null;

		try {
			// 生成查询语句
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT 1 FROM T_PLATFORM_XTBB");

			stmt = conn.prepareStatement(sbSQL.toString());
			// execute returns true for a SELECT because it yields a result set, so true means the
			// table can be queried, even when it has no rows.
			isExists = stmt.execute();
		} catch (SQLException ex) {
			// Any SQL error, such as a missing table, counts as absent and is not rethrown, but it
			// still rolls back any pending work on conn.
			conn.rollback();
			isExists = false;
		} finally {
			if (null != stmt)
				stmt.close();
		}
		return isExists;
	}

	/**
	 * 获取程序中最新的数据库版本号
	 * @param conn
	 * @param systemType
	 * @return
	 * @throws Exception
	 */
	public VersionInfoVO getLatestDBVersion(Connection conn, String systemType) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		VersionInfoVO info = null;

		try {
			// 生成查询语句
			String sbSql = "SELECT BBH, JBZXJG FROM T_PLATFORM_XTBB WHERE BBH = ( SELECT MAX(BBH) AS BH FROM T_PLATFORM_XTBB WHERE XTLX = ? )";

			//PreparedStatement 查询预编译语句
			stmt = conn.prepareStatement(sbSql);
			// systemType filters only the inner MAX; the outer query matches by BBH alone.
			stmt.setString(1, systemType);
			rs = stmt.executeQuery();

			// Only the first row is read. With no versions for systemType, MAX yields NULL,
			// nothing matches, and null is returned.
			if (rs.next()) {
				info = new VersionInfoVO();
				info.setBbh(rs.getInt("BBH"));
				info.setJbzxjg(rs.getInt("JBZXJG"));
			}
		} finally {
			if (null != rs)
				rs.close();
			if (null != stmt)
				stmt.close();
		}
		return info;
	}

	/**
	 * 更新结构执行状态
	 * @param conn
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public int updateStructStatus(Connection conn, VersionInfoVO info) throws Exception {
		// Writes JBZXJG on the row whose BBH equals info's and returns the count of changed rows,
		// which is 0 when no such version row exists.
		PreparedStatement stmt = null;
		int count = 0;

		try {
			// 生成update语句
			StringBuilder sbSql = new StringBuilder();
			sbSql.append(" UPDATE T_PLATFORM_XTBB SET JBZXJG = ? WHERE BBH = ? ");

			// PreparedStatement 查询预编译语句
			stmt = conn.prepareStatement(sbSql.toString());
			stmt.setInt(1, info.getJbzxjg());
			stmt.setInt(2, info.getBbh());
			count = stmt.executeUpdate();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			if (null != stmt)
				stmt.close();
		}

		return count;
	}

	/**
	 * 更新数据执行状态
	 * @param conn
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public int updateDataStatus(Connection conn, VersionInfoVO info) throws Exception {
		// Same statement as updateStructStatus: both write JBZXJG by BBH, so whichever runs last
		// decides the stored value.
		PreparedStatement stmt = null;
		int count = 0;

		try {
			// 生成update语句
			StringBuilder sbSql = new StringBuilder();
			sbSql.append(" UPDATE T_PLATFORM_XTBB SET JBZXJG = ? WHERE BBH = ? ");

			// PreparedStatement 查询预编译语句
			stmt = conn.prepareStatement(sbSql.toString());
			stmt.setInt(1, info.getJbzxjg());
			stmt.setInt(2, info.getBbh());
			count = stmt.executeUpdate();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			if (null != stmt)
				stmt.close();
		}

		return count;
	}

	/**
	 * 更新系统版本配置
	 * @param conn
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public int updateSystemVersionConfig(Connection conn, VersionInfoVO info) throws Exception {
		PreparedStatement stmt = null;
		int count = 0;

		try {
			// 生成update语句
			StringBuilder sbSql = new StringBuilder();
			sbSql.append(" UPDATE T_PLATFORM_XTPZ SET PZZ = ? WHERE PZKEY = ? ");

			// PreparedStatement 查询预编译语句
			stmt = conn.prepareStatement(sbSql.toString());
			// The version number is stored as text, so BBH 12 becomes PZZ "12", in the row keyed
			// by the fixed setting name below; 0 is returned if that row is missing.
			stmt.setString(1, "" + info.getBbh());
			stmt.setString(2, "bd.sys.platform.config.systemConfig.base.systemVersion");
			count = stmt.executeUpdate();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			if (null != stmt)
				stmt.close();
		}

		return count;
	}

	/**
	 * 执行sql语句
	 * @param conn
	 * @param sqlResource
	 * @param stopOnError
	 * @return
	 * @throws Exception
	 */
	public boolean executeSql(Connection conn, Resource sqlResource, boolean stopOnError) throws Exception {
		BufferedReader reader = null;
		boolean isNoError = false;

		try {
			reader = new BufferedReader(new InputStreamReader(sqlResource.getInputStream(), "UTF-8"));
			PowerdataScriptRunner runner = new PowerdataScriptRunner(conn);
			runner.setSqlPath(sqlResource.getURL().toString());

			// Both logs go to standard output; the error writer is also queried after the run for
			// whether any error was recorded.
			SqlExecuteLogWriter executeLogWrite = new SqlExecuteLogWriter(System.out);
			SqlErrorLogWriter errorLogWrite = new SqlErrorLogWriter(System.out);
			
			runner.setLogWriter(executeLogWrite);
			runner.setErrorLogWriter(errorLogWrite);
			runner.setAutoCommit(false);
			// 设置：是否出错停止运行
			runner.setStopOnError(stopOnError);
			runner.setRemoveCRs(true);

			// The driver name is upper-cased, so the SQLite match ignores case; escape processing
			// is turned off only for that driver.
			String driverName = conn.getMetaData().getDriverName().toUpperCase();

			if ("SQLITE JDBC".equals(driverName)) {
				runner.setEscapeProcessing(false);
			}

			runner.runScript(reader);
			// The result is what the error log writer reports once runScript returns; an exception
			// instead rolls back and propagates.
			isNoError = errorLogWrite.isNoError();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			// The reader is closed even on failure; the connection is left open for the caller.
			if (null != reader)
				reader.close();
		}

		return isNoError;
	}
}
