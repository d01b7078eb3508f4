/*
 * Runs SQL against a database described by a dbinfo map and builds SQL fragments and values that
 * differ by ORACLE, MYSQL or SQLSERVER type. Each execute or query method opens a fresh connection
 * through DBConnectioner.getJDBCConn(dbinfo), binds parameters to a PreparedStatement by 1-based
 * position, runs it and wraps failures in SystemException. The shared isCloseConnection flag
 * decides in finally whether the connection is closed directly or passed to release. getPageSql,
 * getDateSql and getCurDate open no connection and only choose text or values by dbtype.
 */
package com.fenrito.platform.datamonitor.utils;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * @ClassName: DBHandler 
 * @Description: 数据库处理类 
 *
 */
public class DBHandler {
	
	/**
	 * 是否关闭数据库连接，默认是true
	 */
	private boolean isCloseConnection = true;
	
	/**
	 * 
	 * @param dbinfo
	 * @param sql
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public String getPageSql(Map<String, String> dbinfo, String sql, int page, int pageSize) {
		// Rows count from zero: page 2 with pageSize 10 gives start 10 and end 20, so the page
		// covers rows 11 to 20.
		int start = (page - 1) * pageSize;
		int end = page * pageSize;
		StringBuilder sbr = new StringBuilder();
		if ("ORACLE".equals(MapUtils.getString(dbinfo, "dbtype"))) {
			// Oracle nests twice because ROWNUM is assigned as rows are produced; the inner query
			// keeps ROWNUM <= end as RN, and the outer keeps RN > start, giving RN 11 to 20 in the
			// example above.
			sbr.append("SELECT * FROM ( SELECT TABLE_ALIAS.*, ROWNUM RN FROM (");
			sbr.append(sql).append(") TABLE_ALIAS");
			sbr.append(" WHERE ROWNUM <=").append(end).append(')');
			sbr.append(" WHERE RN >").append(start);
		}else if("MYSQL".equals(MapUtils.getString(dbinfo, "dbtype"))){
			// MySQL takes LIMIT offset, count, so page 2 of size 10 appends LIMIT 10, 10.
			sbr.append(sql);
			sbr.append(" LIMIT ");
			sbr.append(start);
			sbr.append(", ");
			sbr.append(pageSize);
		}else if("SQLSERVER".equals(MapUtils.getString(dbinfo, "dbtype"))){

			String newsql = sql.trim();

			// SQL Server paging relies on a trailing ORDER BY; without one the statement is
			// returned unchanged and unpaged.
			String order = getSqlServerOrder(newsql);

			if(StringUtils.isNotBlank(order)) {
				// The ORDER BY clause is cut off the end and moved into the OVER clause, where
				// row_number needs it to number rows.
				newsql = newsql.substring(0, newsql.lastIndexOf(order)).trim();
				newsql = newsql.replaceFirst("^SELECT", String.format("SELECT row_number () OVER (%s) row_number,", order));
				// Both patterns are anchored at the start, so only a leading SELECT in all upper
				// or all lower case is rewritten; once one fires, the other no longer matches.
				newsql = newsql.replaceFirst("^select", String.format("SELECT row_number () OVER (%s) row_number,", order));
				// Example: page 3, size 10, select a from t ORDER BY a becomes SELECT TOP 10 *
				// FROM ( SELECT row_number () OVER (ORDER BY a) row_number, a from t ) A WHERE
				// A.row_number > 20, which is rows 21 to 30.
				newsql = String.format("SELECT TOP %d * FROM ( %s ) A WHERE A.row_number > %d",pageSize,newsql,start);
				sbr.append(newsql);
			}else{
				sbr.append(sql);
			}
		}else{
			sbr.append(sql);
		}
		return sbr.toString();
	}

	/**
	 * 获取排序字段
	 * @param querySql
	 * @return
	 */
	private String getSqlServerOrder(String querySql){
		// ORDER BY must be upper case and the clause must reach the end of the string, with
		// optional ASC or DESC; for select a from t ORDER BY a desc, group() is ORDER BY a desc.
		String sortRegex = "ORDER\\s*BY(\\s{1,}\\S{1,},\\s{1,})*(\\s*\\S*\\s*){1}(DESC|desc|ASC|asc)?\\s*$";
		Pattern pattern=Pattern.compile(sortRegex);
		Matcher matcher = pattern.matcher(querySql);
		if(matcher.find()){
			return matcher.group();
		}
		return null;
	}
	
	/**
	 * 参数查询
	 * @param sql
	 * @param params
	 * @return
	 * @throws SystemException
	 * @throws SQLException
	 */
	public int executeUpdate(Map<String, String> dbinfo, String sql,Object... params) throws SystemException, SQLException {
		int affectedLine = 0;
		Connection connection =  null;
		PreparedStatement preparedStatement = null;
		try {

			DBConnectioner dbConnectioner = new DBConnectioner();
			// Each call opens its own connection from dbinfo. It is closed in finally while
			// isCloseConnection is true, and otherwise handed back through release.
			connection = dbConnectioner.getJDBCConn(dbinfo);
			preparedStatement = connection.prepareStatement(sql);
			if(params != null){
				for (int i = 0; i < params.length; i++) {
					// JDBC indexes start at 1, so params[0] binds the first ? placeholder.
					preparedStatement.setObject(i+1, params[i]);
				}				
			}
			affectedLine = preparedStatement.executeUpdate();
			
		}  catch (SQLException e) {
			e.printStackTrace();
			throw new SystemException("sql=" + sql +"param"+params.toString(),e);
		}catch(Exception e){
			throw new SystemException("sql=" + sql +"param"+params.toString(),e);
		} finally {			
			if(null != connection && isCloseConnection) connection.close(); else release(dbinfo, connection);		
			if(null != preparedStatement) preparedStatement.close();
		}		
		return affectedLine;
	}
	
	/**
	 * 直接sql查询
	 * @param sql
	 * @return
	 * @throws SystemException
	 * @throws SQLException
	 */
	public int executeUpdate(Map<String, String> dbinfo, String sql) throws SystemException, SQLException {
		int affectedLine = 0;
		Connection connection =  null;
		PreparedStatement preparedStatement = null;
		try {

			DBConnectioner dbConnectioner = new DBConnectioner();
			connection = dbConnectioner.getJDBCConn(dbinfo);
			// No parameters are bound, so sql must contain no ? placeholders.
			preparedStatement = connection.prepareStatement(sql);
			affectedLine = preparedStatement.executeUpdate();
			
		}  catch (SQLException e) {
			e.printStackTrace();
			throw new SystemException("sql=" + sql,e);
		}catch(Exception e){
			throw new SystemException("sql=" + sql,e);
		} finally {			
			if(null != connection && isCloseConnection) connection.close(); else release(dbinfo, connection);		
			if(null != preparedStatement) preparedStatement.close();
		}		
		return affectedLine;
	}
	
	/**
	 * 批量操作
	 * @param sqls
	 * @param params
	 * @return
	 * @throws SystemException
	 * @throws SQLException
	 */
	public int executeUpdate(Map<String, String> dbinfo, List<String> sqls,List<Object[]> params) throws SystemException, SQLException {
		int affectedLine = 0;
		// Null or empty sqls returns 0 before any connection is opened.
		if( null == sqls || sqls.isEmpty() ) return affectedLine;
		Connection connection =  null;
		PreparedStatement preparedStatement = null;
		try {

			DBConnectioner dbConnectioner = new DBConnectioner();
			connection = dbConnectioner.getJDBCConn(dbinfo);
			// With auto-commit off, the batch is one transaction: all statements commit together,
			// and a SQLException rolls back those already run.
			connection.setAutoCommit(false);
			// The loop runs over params' indexes and reads sqls at the same index, so sqls needs
			// at least params.size() entries.
			for (int i = 0; i < params.size(); i++) {
				// A null SQL entry is skipped together with its params entry, so both lists stay
				// aligned.
				if( null == sqls.get(i)) continue;
				// The previous statement is closed before the next is prepared, so at most one is
				// open at a time.
				if(null != preparedStatement) preparedStatement.close();
				preparedStatement = connection.prepareStatement(sqls.get(i));
				if(params.get(i) != null){
					for (int j = 0; j < params.get(i).length; j++) {
						preparedStatement.setObject(j+1, params.get(i)[j]);
					}				
				}
				// Each result replaces the last, so the method returns the count of the last
				// executed statement, not the batch total.
				affectedLine = preparedStatement.executeUpdate();			
			}
			
			connection.commit();
			
		} catch (SQLException e) {
			try {
				if(null != connection) connection.rollback();
			} catch (SQLException e1) {
				throw new SystemException("sql=" + sqls.toString() +"param"+toString(params),e1);
			}
			throw new SystemException("sql=" + sqls.toString() +"param"+toString(params),e);
		}catch(Exception e){
			throw new SystemException("sql=" + sqls.toString() +"param"+toString(params),e);
		} finally {			
			if(null != connection&& isCloseConnection) connection.close(); else release(dbinfo, connection);		
			if(null != preparedStatement)  preparedStatement.close();				
		}		
		return affectedLine;
	}
	
		private String toString(Object...objs){
			StringBuilder sbr = new StringBuilder(256);
			for (int i = 0; i < objs.length; i++) {
				sbr.append(TransformUtil.toString(objs[i])+",");
				sbr.append(',');
			}
			
			return sbr.toString();
		}
		
		/**
		 * Puts each parameter array on its own line in list order, so batch error messages show
		 * which values went with which statement.
		 */
		private String toString(List<Object[]> params){
			StringBuilder sbr = new StringBuilder(256);
			for (int i = 0; i < params.size(); i++) {
				sbr.append('\n');
				sbr.append(toString(params.get(i)));
			}
			 
			return sbr.toString();
		}
	
	/**
	 * 获取单值结果集
	 * @param sql
	 * @param params
	 * @return 如果无结果集，则返回null
	 * @throws SystemException
	 * @throws SQLException
	 */
	public Object executeQuerySingle(Map<String, String> dbinfo, String sql,Object... params) throws SystemException, SQLException {
		Object object = null;	
		Connection connection =  null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			DBConnectioner dbConnectioner = new DBConnectioner();
			connection = dbConnectioner.getJDBCConn(dbinfo);
			preparedStatement = connection.prepareStatement(sql);
			if(params != null){
				for (int i = 0; i < params.length; i++) {
					preparedStatement.setObject(i+1, params[i]);
				}				
			}
			resultSet = preparedStatement.executeQuery();
			// Only column 1 of the first row is read; with no rows the result stays null.
			if (resultSet.next()) object = resultSet.getObject(1);
			
		} catch (SQLException e) {			
			throw new SystemException(e);
		}catch(Exception e){
			throw new SystemException(e);
		}finally {			
			if(null != connection && isCloseConnection) connection.close(); else release(dbinfo, connection);		
			if(null != preparedStatement) preparedStatement.close();		
		}
		
		return object;
	}
	
	/**
	 * 结果集查询
	 * @param sql
	 * @param params
	 * @return
	 * @throws SystemException 如果result为null则会返回size=0的容器
	 * @throws SQLException
	 */
	public List<Map<String, Object>> excuteQuery(Map<String, String> dbinfo, String sql,Object... params) throws SystemException, SQLException{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Connection connection =  null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			DBConnectioner dbConnectioner = new DBConnectioner();
			connection = dbConnectioner.getJDBCConn(dbinfo);
			preparedStatement = connection.prepareStatement(sql);
			if(params != null){
				for (int i = 0; i < params.length; i++) {
					preparedStatement.setObject(i+1, params[i]);
				}				
			}
			resultSet = preparedStatement.executeQuery();
			ResultSetMetaData rsmd = resultSet.getMetaData();
			
			int columnCount = rsmd.getColumnCount();
			while (resultSet.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					// Keys are column labels, so aliases become keys; HashMap keeps no column
					// order, and a repeated label keeps only the later column.
					map.put(rsmd.getColumnLabel(i), resultSet.getObject(i));
				}
				list.add(map);
			}
			
		} catch (SQLException e) {
			// SQL errors carry the statement text, and any other failure, including one from
			// opening the connection, gets the connection message.
			throw new SystemException("\nsql=" + sql,e);
		} catch(Exception e){
			throw new SystemException("获取数据库连接异常",e);
		} finally {			
			if(null != connection && isCloseConnection) connection.close(); else release(dbinfo, connection);		
			if(null != preparedStatement) preparedStatement.close();	
			if(null != resultSet) resultSet.close();
		}		
		
		return list;
	}
	
	/**
	 * 获取日期sql
	 * @param dbtype
	 * @return
	 */
	public String getDateSql(String dbtype) {
		if ("ORACLE".equals(dbtype)) {
			// Each branch returns an expression with one ? placeholder for the date value, with a
			// leading space so it can be appended to SQL.
			return " to_date(?,'yyyy-mm-dd hh24:mi:ss')";
		} else if ("MYSQL".equals(dbtype)) {
			return " date_format(?,'%Y%m%d%H%i%s')";
		} else if ("SQLSERVER".equals(dbtype)) {
			return " convert(datetime, ?,120)";
		} else {
			return " to_date(?,'yyyy-mm-dd hh24:mi:ss')";
		}
	}
	
	/**
	 * 获取当前时间
	 * @param dbtype
	 * @return 默认返回java.util.Date
	 */
	public Date getCurDate(String dbtype){
		java.util.Date curDate = new java.util.Date();
		if("ORACLE".equals(dbtype)){
			// Timestamp extends java.util.Date, so Oracle and SQL Server get a Timestamp for the
			// same instant under the declared Date type.
			return new Timestamp(curDate.getTime());
		}else if("MYSQL".equals(dbtype)){
			return curDate;
		}else if("SQLSERVER".equals(dbtype)){
			return new Timestamp(curDate.getTime());
		}else{
			return curDate;
		}
	}

	public boolean isCloseConnection() {
		return isCloseConnection;
	}

	/**
	 * With false, the execute and query methods do not close their connections themselves but hand
	 * them back through release.
	 */
	public void setCloseConnection(boolean isCloseConnection) {
		this.isCloseConnection = isCloseConnection;
	}
	
	/**
	 * Hands a connection of the platform data source named by dbinfo back to Spring, which keeps it
	 * open only while a transaction holds it and otherwise closes it.
	 */
	private void release(Map<String, String> dbinfo, Connection connection) {
		if(null != connection) DataSourceUtils.releaseConnection(connection, (DataSource) Toolkit.getSpringBean(dbinfo.get("dataSource")));
	}
	
	
}
