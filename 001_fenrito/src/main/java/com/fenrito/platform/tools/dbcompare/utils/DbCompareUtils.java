/*
 * Compares table structures between a source and a destination database and produces DDL that
 * brings the destination in line with the source. Connections are opened from the cached
 * comparison config. Each connection is wrapped in an Oracle or MySQL handler that lists tables,
 * comments and primary keys, and column details are read from the JDBC metadata of a SELECT * on
 * each table. compareTables and compareTable reduce the two column maps to per-table and
 * per-column result codes. generateSQL turns the same maps into ALTER, CREATE and COMMENT
 * statements, which synchronizationDB runs in one transaction and generateSQLString returns as
 * text.
 */
package com.fenrito.platform.tools.dbcompare.utils;

import com.fenrito.platform.tools.dbcompare.bean.ColumnBean;
import com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig;
import com.fenrito.platform.tools.dbcompare.bean.DbCompareDBType;
import com.fenrito.platform.tools.dbcompare.bean.TableBean;
import com.fenrito.platform.tools.dbcompare.service.ICompareDBHandler;
import com.fenrito.platform.tools.dbcompare.service.ICompareMysqlHandler;
import com.fenrito.platform.tools.dbcompare.service.ICompareOracleHandler;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DbCompareUtils {

	private static Logger logger = Logger.getLogger(DbCompareUtils.class);
    /**
     * Table-level results: "0" means the table is absent from the compared database and "1" means
     * at least one column differs. The three constants after them are the column-level codes
     * produced by compareTable.
     */
    public static final String CHECK_RESULT_NOTABLE = "0";
    public static final String CHECK_RESULT_ERRORCOLUMN = "1";
    public static final String CHECK_RESULT_NOCOLUMN = "CHECK_RESULT_NOCOLUMN";
    public static final String CHECK_RESULT_COLUMNTYPE = "CHECK_RESULT_COLUMNTYPE";
    public static final String CHECK_RESULT_COLUMNLENGTH = "CHECK_RESULT_COLUMNLENGTH";
    /**
     * Values of the compareType argument; only "1" turns on the reverse column check in
     * compareTables.
     */
    public static final String COMPARE_TYPE_YES = "1";
    public static final String COMPARE_TYPE_NO = "0";
	
	/**
	 * Returns a new connection that the caller owns and must close; the destination variant below
	 * works the same way with "D".
	 */
	public static Connection getSourceConnection() throws Exception {
		return getConnection("S");
	}
	
	public static Connection getDestinationConnection() throws Exception {
		return getConnection("D");
	}
	
	/**
	 * Reads the shared config from DBConfigCache on every call, so a changed config applies to the
	 * next connection opened.
	 */
	public static Connection getConnection(String  type) throws Exception {
		DbCompareConfig config = DBConfigCache.getInstance().getDbConfig();
		return getConnection(type,config);
	}
	
	public static Connection getConnection(String type, DbCompareConfig config) throws Exception {
		Connection connection = null;
		DbCompareDBType dbType = null;
		String url = "";
		String user = "";
        String password = "";
		String driver = "";
		String ip = "";
		String port = "";
		String dbName = "";
		
		// Only "D" selects the destination settings; any other value, including null, falls back
		// to the source settings.
		if ("D".equals(type)) {
			dbType = DbCompareDBType.valueOf(config.getDestinationDBType());
			ip = config.getDestinationIP();
			port = config.getDestinationPort();
			dbName = config.getDestinationDBName();
			user = config.getDestinationUsername();
			password = config.getDestinationPassword();
		}else {
			dbType = DbCompareDBType.valueOf(config.getSourceDBType());
			ip = config.getSourceIP();
			port = config.getSourcePort();
			dbName = config.getSourceDBName();
			user = config.getSourceUsername();
			password = config.getSourcePassword();
		}
		
		if (dbType != null) {
			driver = dbType.getDrive();
			// The URL comes from a template on the database type, with #IP#, #PORT# and #DBNAME#
			// replaced by the config values; for example #IP#:#PORT# with ip dbhost and port 1521
			// becomes dbhost:1521.
			url = dbType.getUrl().replace("#IP#", ip).replace("#PORT#",
					port).replace("#DBNAME#", dbName);
			
			// Loading the driver class registers it with DriverManager before the connection is
			// requested.
			Class.forName(driver);
			connection = DriverManager.getConnection(url,user, password);
			return connection;
		}
		
		throw new PlatformException("暂不支持的数据库类型，获取数据库驱动类出错！！");
	}
	
	/**
     * 
     * @description 获取DBHandler
     * @param conn
     * @return ICompareDBHandler
     */
    public static ICompareDBHandler getDBHandler(Connection conn) {
        // Chooses the handler from the database type JdbcDAO reports for the connection: SQL
        // Server variants get no handler and null is returned, and any other unlisted type throws
        // PlatformException.
        ICompareDBHandler dbHandler = null;
        // 判断数据库类型
        JdbcDAO dao = new JdbcDAO();
        DatabaseType dbType = dao.getDatabaseType(conn);
        if (dbType == DatabaseType.ORACLE) {
            dbHandler = new ICompareOracleHandler(conn);
        }
        
        else if (dbType == DatabaseType.MSSQL || dbType == DatabaseType.MSSQL2005
                || dbType == DatabaseType.MSSQL2008) {
            // 暂无对应的处理类，返回 null
        }
        
        else if (dbType == DatabaseType.MYSQL) {
            dbHandler = new ICompareMysqlHandler(conn);
        }
        
        else {
            throw new PlatformException("不支持的数据库类型! ");
        }
        return dbHandler;
    }
	
	
	/**
	 * 
	 * @description 获取两个库中差异表 ctype 为1时以目标库为基准进行比较，否则以原库为基准；bjfs 为1时进行双向比较
	 * @param ctype
	 * @return
	 * @throws Exception
	 * @exception
	 */
	public static List<Map<String, String>> compareTables(String ctype, String bjfs ,String tableName)
			throws Exception {
		List<Map<String, String>> reulstList = new ArrayList<Map<String, String>>();
		
		Connection sconn = getSourceConnection();
		Connection tconn = getDestinationConnection();
		try {
		ICompareDBHandler shandler = null;
		ICompareDBHandler thandler = null;

		// With ctype "1" the destination becomes the baseline: its tables are the ones iterated
		// and reported, and the source is checked against them.
		if ("1".equals(ctype)) {
			shandler = getDBHandler(tconn);
			thandler = getDBHandler(sconn);
		} else {
			shandler = getDBHandler(sconn);
			thandler = getDBHandler(tconn);
		}
		
		// Both sides use the same tableName filter, so the two maps cover comparable sets of
		// tables.
		Map<String, TableBean> s_tables = getTablesInfo(shandler,tableName);
		Map<String, TableBean> t_tables = getTablesInfo(thandler,tableName);
		
		Map<String, String> compareResult = DbCompareUtils.compareTables(s_tables, t_tables,bjfs);
		Map<String, String> resultInfo = null;
		// Only tables with a difference appear in compareResult, so identical tables produce no
		// row. Every key comes from s_tables, so the comment lookup below always finds a table.
		for(String tName : compareResult.keySet() ) {
			resultInfo = new HashMap<String, String>();
			// The name is stored under both TABLENAME and TABLE_NAME; COMPARE_RESULT holds "0" or
			// "1".
			resultInfo.put("TABLENAME", tName);
			resultInfo.put("TABLE_NAME", tName);
			resultInfo.put("COMPARE_RESULT", compareResult.get(tName));
			resultInfo.put("TABLE_DESCRIBE", s_tables.get(tName).getTableComments());
			reulstList.add(resultInfo);
		}
		} finally {
		// Both connections are closed even when a handler or metadata read throws.
		DBUtils.close(sconn);
		DBUtils.close(tconn);
		}
		
		return reulstList;
	}
	
	/**
	 * 
	 * @description 比较表结构信息
	 * @param s_tables
	 * @param t_tables
	 * @param compareType
	 * @return
	 * @exception
	 */
	public static Map<String, String> compareTables(Map<String, TableBean> s_tables,
			Map<String, TableBean> t_tables, String compareType){
		Map<String, String> result = new LinkedHashMap<String, String>();
		// Only baseline tables are visited, so a table that exists only in t_tables is never
		// reported. Result order follows the iteration order of s_tables, which is insertion order
		// when the map comes from getTablesInfo.
		for (String talbe_name : s_tables.keySet()) {
			if (t_tables.containsKey(talbe_name)) {
				Map<String, String> compareResult = DbCompareUtils.compareTable(s_tables
						.get(talbe_name).getColumns(), t_tables.get(talbe_name)
						.getColumns());
				if (compareResult.size() > 0) {
					result.put(talbe_name, DbCompareUtils.CHECK_RESULT_ERRORCOLUMN);
				}
				// 双向比较
				if (DbCompareUtils.COMPARE_TYPE_YES.equals(compareType)) {
					Map<String, String> compareResult2 = DbCompareUtils.compareTable(
							t_tables.get(talbe_name).getColumns(), s_tables
									.get(talbe_name).getColumns());
					if (compareResult2.size() > 0) {
						result.put(talbe_name, DbCompareUtils.CHECK_RESULT_ERRORCOLUMN);
					}
				}
			} else {
				result.put(talbe_name, DbCompareUtils.CHECK_RESULT_NOTABLE);
				logger.info("目标库中不包含表：" + talbe_name);
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @description 比较表信息  
	 * @param s_table  原库表信息
	 * @param t_table  目标库表信息
	 * @return
	 * @exception
	 */
	public static Map<String, String> compareTable(
			Map<String, ColumnBean> s_table,
			Map<String, ColumnBean> t_table) {
		Map<String, String> result = new HashMap<String, String>();
		// Column names are matched as exact map keys, so a name differing only in case counts as
		// missing. Each source column gets at most one code, checked as missing, then type, then
		// length; target-only columns are not examined.
		for (String column : s_table.keySet()) {
			if (t_table.containsKey(column)) {
				ColumnBean s_col = s_table.get(column);
				ColumnBean t_col = t_table.get(column);
				// 判断两个字段类型是否一致
				if (s_col.getData_type().equals(
						t_col.getData_type())) {
					// Lengths are compared only when the type names match. For example, VARCHAR
					// 100 against VARCHAR 50 gives CHECK_RESULT_COLUMNLENGTH, while VARCHAR
					// against CHAR gives CHECK_RESULT_COLUMNTYPE whatever the lengths.
					if (s_col.getData_length() - t_col.getData_length() != 0) {
						result.put(column, DbCompareUtils.CHECK_RESULT_COLUMNLENGTH);
						logger.info("字段长度不一致："+t_col.toString());
					}
				} else {
					result.put(column, DbCompareUtils.CHECK_RESULT_COLUMNTYPE);
					logger.info("字段类型不一致："+t_col.toString());
				}
			} else {
				result.put(column, DbCompareUtils.CHECK_RESULT_NOCOLUMN);
				logger.info("目标库中不包含字段："+s_table.get(column).toString());
			}
		}
		
		return result;
	}
	
	
    /**
     * 
     * @description 获取数据库的表信息
     * @param dbHandler DbHandler
     * @param tableNameLike
     * @return Map<String, TableBean>
     */
    public static Map<String, TableBean> getTablesInfo(ICompareDBHandler dbHandler, String tableNameLike) {
        Map<String, TableBean> resultMap = new LinkedHashMap<String, TableBean>();
        // 获取数据库中的表名
        Map<String, String> tablesMap = dbHandler.getUserTablesName(tableNameLike);
        Map<String, String> columnComments = null;
        for (String tName : tablesMap.keySet()) {
              // Each table needs its own column-comment lookup and a metadata read on the
              // handler's connection; the resulting column map is copied into the bean's own map.
              columnComments = dbHandler.getUserTableColComments(tName);
              TableBean table = new TableBean(tName, tablesMap.get(tName));
              table.getColumns().putAll(getTableColumn(dbHandler.getConn(), tName, columnComments));
              resultMap.put(tName, table);
        }
        return resultMap;
    }


    /** 
     * 
     * @description 获取原库和目标库中该表的字段信息
     * @param tableName
     * @return Map<String, Map<String, ColumnBean>>
     * @throws Exception
     */
    public static Map<String, Map<String,ColumnBean>> getTableColumnInfo(String tableName) throws Exception {
    	Map<String, Map<String, ColumnBean>> resultMap = new LinkedHashMap<String, Map<String,ColumnBean>>();
        Connection sconn = getSourceConnection();
		Connection tconn = getDestinationConnection();
		
		try {
		// Results are keyed STABLE for the source and TTABLE for the destination; a table missing
		// on either side yields an empty map under its key rather than an error.
		resultMap.put("STABLE", getTableColumnInfo(getDBHandler(sconn), tableName));
		resultMap.put("TTABLE", getTableColumnInfo(getDBHandler(tconn), tableName));
		} finally {
		DBUtils.close(sconn);
		DBUtils.close(tconn);
		}
		
		return resultMap;
    }
    
	/**
	 * 
	 * @description 获取表数据结构
	 * @param dbHandler
	 * @param tableName
	 * @return Map<String, ColumnBean>
	 * @exception
	 */
	public static Map<String, ColumnBean> getTableColumnInfo(ICompareDBHandler dbHandler, String tableName) {
        // getTableColumn looks up each column name in this map, so the handler must return a map,
        // even an empty one.
        Map<String, String> columnComments = dbHandler.getUserTableColComments(tableName);
		return getTableColumn(dbHandler.getConn(), tableName, columnComments);
    }

	/**
	 * 
	 * @description 获取表字段信息
	 * @param conn
	 * @param tableName
	 * @return Map<String, ColumnBean>
	 * @exception
	 */
	public static Map<String, ColumnBean> getTableColumn(Connection conn, String tableName, Map<String, String> columnComments) {
    	Map<String, ColumnBean> resultMap = new LinkedHashMap<String, ColumnBean>();
        PreparedStatement pstmt = null;
        ResultSetMetaData rsmd = null;
        
        try {
        	// The stored name is resolved case-insensitively first, so a lowercase argument still
        	// finds an uppercase table, and the resolved name is the one queried.
        	String existingTableName = findTableName(conn, tableName);
        	if (existingTableName == null) {
        		logger.info("表【" + tableName + "】不存在！！");
        		// An absent table returns an empty map, which generateSQL reads as a table that
        		// must be created.
        		return resultMap;
        	}
        	// The statement is executed only to obtain result-set metadata; no rows are read from
        	// it.
        	pstmt = conn.prepareStatement("SELECT * FROM " + existingTableName);
            pstmt.execute();
            rsmd = pstmt.getMetaData();
            String column_name = "";
            String data_type = "";
            int data_length = 0;
            int java_type = 0;
    		int precision = 0;
    		int scale = 0;
    		
            // JDBC columns are 1-based, hence the loop from 1 to getColumnCount(). Length comes
            // from the display size, while precision and scale feed the DDL type built by
            // getTableColumnStr.
            for (int i = 1; i < (rsmd.getColumnCount() + 1); i++) {
                column_name = rsmd.getColumnName(i);
                data_type = rsmd.getColumnTypeName(i);
                data_length = rsmd.getColumnDisplaySize(i);
                java_type = rsmd.getColumnType(i);
                precision = rsmd.getPrecision(i);
    			scale = rsmd.getScale(i);
                // ColumnBean records the caller's tableName, not the resolved name, so generated
                // DDL uses the name as passed in. A column with no entry in columnComments gets a
                // null comment.
                resultMap.put(column_name, new ColumnBean(tableName, column_name,
                           data_type, data_length, columnComments.get(column_name), java_type, precision,
							scale));
            }
        } catch (Exception e) {
        	// Connection details are logged to show which database failed, then the failure is
        	// rethrown as a PlatformException; a SQLException while reading those details is only
        	// printed.
        	try {
        		 DatabaseMetaData metadata = conn.getMetaData();
        		 logger.info("数据库："+metadata.getDatabaseProductName()+"	版本号："+metadata.getDatabaseProductVersion()+"	用户名："+metadata.getUserName()+"	数据库URL: "+metadata.getURL());
        	} catch (SQLException e1) {
        		e1.printStackTrace();
        	}
        	logger.error("读取表【" + tableName + "】字段信息出错！！", e);
        	throw new PlatformException("读取表【" + tableName + "】字段信息出错！！");
		}finally {
        	DBUtils.close(pstmt);
        }
        
        return resultMap;
	}
	
	/**
	 * 在当前用户的表中查找名称一致（忽略大小写）的表，找不到时返回 null
	 */
	private static String findTableName(Connection conn, String tableName) throws SQLException {
		if (tableName == null) {
			return null;
		}
		DatabaseMetaData metadata = conn.getMetaData();
		// Only objects of type TABLE in the schema named after the connected user are searched,
		// and the first case-insensitive match wins.
		ResultSet rs = metadata.getTables(null, metadata.getUserName(), null, new String[] { "TABLE" });
		try {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (name != null && name.equalsIgnoreCase(tableName)) {
					return name;
				}
			}
		} finally {
			rs.close();
		}
		return null;
	}
	
	/**
	 * 
	 * @description 根据表结构差异情况 对目标库执行表结构同步操作
	 * @param tablesName
	 * @exception
	 */
	public static void synchronizationDB(String tablesName) throws Exception {
		Connection sconn = getSourceConnection();
		Connection tconn = getDestinationConnection();
		
		List<String> listTemp = new ArrayList<String>();
		try {
		// Comments for the source tables are loaded once so each generated CREATE can carry its
		// table comment; a name missing from the map passes a null comment.
		Map<String, String> tablesMap = DbCompareUtils.getDBHandler(sconn).getUserTablesName("");
		
		
		if(StringUtils.isNotEmpty(tablesName)) {
			// A comma-separated list is split and each piece is used as is, without trimming; a
			// single name skips the split. A null or empty tablesName generates no statements.
			if (tablesName.indexOf(",") > -1) {
				String[] tables = tablesName.split(",");
				for(String table : tables) {
					listTemp.addAll(generateSQL(sconn, tconn, table, tablesMap.get(table)));
				}
			}else {
				listTemp = generateSQL(sconn, tconn, tablesName, tablesMap.get(tablesName));
			}
		}
		
		} finally {
		// The comparison connections are closed before any DDL runs; execution uses a fresh
		// destination connection below.
		DBUtils.close(sconn);
		DBUtils.close(tconn);
		}
		
		logger.info("目标数据库进行了表结构同步！！！！");

		
		Connection tconnection = null;
		PreparedStatement ps = null;
		
		try {
			tconnection = DbCompareUtils.getDestinationConnection();
			// Auto-commit is off so the generated statements are committed together; any failure
			// rolls back and surfaces as a plain Exception.
			tconnection.setAutoCommit(false);
			
			for(String sql : listTemp) {
				ps = tconnection.prepareStatement(sql);
				ps.execute();
			}
			
			tconnection.commit();
		} catch (Exception e) {
			DBUtils.rollback(tconnection);
			
			e.printStackTrace();
			throw new Exception("执行数据库同步出错！！");
		}finally {
			DBUtils.close(ps);
			DBUtils.close(tconnection);
		}
		
	}
	
	/**
	 * 
	 * @description 根据表结构差异情况 返回相关操作SQL
	 * @param tablesName
	 * @return String
	 * @exception
	 */
	public static String generateSQLString(String tablesName) throws Exception {
		// Builds the same statement list as synchronizationDB but returns it as text instead of
		// executing it.
		StringBuffer resultStr = new StringBuffer();
		Connection sconn = getSourceConnection();
		Connection tconn = getDestinationConnection();
		
		try {
		Map<String, String> tablesMap = DbCompareUtils.getDBHandler(sconn).getUserTablesName("");
		
		List<String> listTemp = new ArrayList<String>();
		
		if(StringUtils.isNotEmpty(tablesName)) {
			if (tablesName.indexOf(",") > -1) {
				String[] tables = tablesName.split(",");
				for(String table : tables) {
					listTemp.addAll(generateSQL(sconn, tconn, table, tablesMap.get(table)));
				}
			}else {
				listTemp = generateSQL(sconn, tconn, tablesName, tablesMap.get(tablesName));
			}
		}
		
		for(String sql : listTemp) {
			// Each statement is followed by a semicolon, CRLF and a space; two statements give
			// "s1;\r\n s2;\r\n ".
			resultStr.append(sql + ";\r\n ");
		}
		
		} finally {
		DBUtils.close(sconn);
		DBUtils.close(tconn);
		}
		
		return resultStr.toString();
	}
	
	/**
	 * 
	 * @description 根据表结构差异情况 返回相关操作SQL
	 * @param sconn
	 * @param tconn
	 * @param tableName
	 * @param tableComment
	 * @return List<String>
	 * @exception
	 */
	public static List<String> generateSQL(Connection sconn, Connection tconn, String tableName, String tableComment) throws Exception {
		List<String> resultList = new ArrayList<String>();
		
		// The source map is the model the target is brought up to; each side gets its own handler
		// for its connection.
		Map<String, ColumnBean> s_table = DbCompareUtils.getTableColumnInfo(getDBHandler(sconn), tableName);
		Map<String, ColumnBean> t_table = DbCompareUtils.getTableColumnInfo(getDBHandler(tconn), tableName);
		
		// A non-empty target means the table exists, so only column-level ALTER statements are
		// produced; otherwise a full CREATE TABLE is built from the source.
		if (t_table != null && t_table.size() > 0 ) {
			for (String column : s_table.keySet()) {
				ColumnBean s_col = s_table.get(column);
				
				if (t_table.containsKey(column)) {
					ColumnBean t_col = t_table.get(column);
					// 判断两个字段类型是否一致
					if (s_col.getData_type().equals(
							t_col.getData_type())) {
						// Only a longer source column triggers MODIFY; an equal or shorter source
						// length leaves the target column as it is. For example, source 200
						// against target 100 yields "alter table T modify C VARCHAR2(200)" when
						// the source precision is 200.
						if (s_col.getData_length() - t_col.getData_length() > 0) {
							String sql = " alter table " + s_col.getTable_name() + " modify " + s_col.getColumn_name() + " " + getTableColumnStr(s_col);
							resultList.add(sql);
							logger.info("字段长度不一致 SQL："+t_col.toString());
						}
					} else {
						String sql = "alter table " + s_col.getTable_name() + " modify " + s_col.getColumn_name() + " " + getTableColumnStr(s_col);
						resultList.add(sql);
						logger.info("字段类型不一致 SQL："+t_col.toString());
					}
				} else {
					// A column missing from the target is added, followed by COMMENT ON COLUMN
					// only when the source comment is non-empty; target-only columns are never
					// dropped.
					String sql = " alter table " + s_col.getTable_name() + " add " + s_col.getColumn_name() + " " + getTableColumnStr(s_col);
					resultList.add(sql);
					
					if (StringUtils.isNotEmpty(s_col.getComments())) {
						String sqlcomment = " comment on column " + s_col.getTable_name() + "." + s_col.getColumn_name() + " is '" + escapeSqlLiteral(s_col.getComments()) + "' ";
						resultList.add(sqlcomment);
					}
					
					logger.info("目标库中不包含字段 SQL："+s_table.get(column).toString());
				}
			}
		} else {
			if (s_table != null && s_table.size() > 0) {
				StringBuffer createTable = new StringBuffer();
				StringBuffer createTableColumn = new StringBuffer();
				
				List<String> tableCommentList = new ArrayList<String>();
				createTable.append(" create table " + tableName + "(");
				
				// Columns keep the source order; each line ends with a comma, and the last comma
				// is cut off below before the closing parenthesis.
				for (String column : s_table.keySet()) {
					ColumnBean s_col = s_table.get(column);
					createTableColumn.append("\r\n\t" +  column + " "
							+ getTableColumnStr(s_col) + ",");
					
					// Here any non-null comment, even an empty one, gets a COMMENT statement,
					// unlike the add-column branch, which requires a non-empty comment.
					if (s_col.getComments() != null) {
						String sqlcomment = " comment on column " + s_col.getTable_name() + "." + s_col.getColumn_name() + " is '" + escapeSqlLiteral(s_col.getComments()) + "' ";
						tableCommentList.add(sqlcomment);
					}
				}
				
				if (createTableColumn.length() > 0)
					createTable.append(createTableColumn.substring(0, createTableColumn.length() - 1));
				createTable.append("\r\n)");
				resultList.add(createTable.toString());
				
				if (StringUtils.isNotEmpty(tableComment)) 
					tableCommentList.add(" comment on table " + tableName + " is '" + escapeSqlLiteral(tableComment)  + "' ");
				
				// The primary key map carries the constraint name under KEY and the column list
				// under VALUE; no constraint is added when KEY is empty.
				Map<String, String> primaryKey = DbCompareUtils.getDBHandler(sconn).getUserTablePrimaryKey(tableName);
				if (StringUtils.isNotEmpty(primaryKey.get("KEY"))) 
					tableCommentList.add(" alter table " + tableName + " add constraint " + primaryKey.get("KEY") + " primary key ( "  + primaryKey.get("VALUE") + " ) ");
				
				// Comments and the primary key follow CREATE TABLE in the list because they refer
				// to the new table.
				resultList.addAll(tableCommentList);
			}
		}
		
		return resultList;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号，null 原样返回
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubling single quotes keeps comment text inside its quoted literal, so it's becomes
		// it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds the DDL type from type name, precision and scale: NUMBER with precision 10 and scale
	 * 2 gives NUMBER(10,2), scale 0 gives NUMBER(10), and precision 0 gives just NUMBER. The
	 * length field is not used here.
	 */
	private static String getTableColumnStr(ColumnBean column) {
		String result = "";
		result = column.getData_type();
		
		if (column.getData_precision() > 0) {
			result += "(" + column.getData_precision();
			if (column.getData_scale() > 0) {
				result += "," + column.getData_scale();
			}
			result += ")";
		}
		
		return result;
	}
	
}
