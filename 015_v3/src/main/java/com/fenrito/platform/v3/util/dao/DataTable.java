/*
 * Reads a database table's columns and primary keys from the system catalogs of Oracle, SQL
 * Server, MySQL or DM, picking the queries by the connection's database type, and keeps the result
 * in a process-wide cache. The static findDataTable methods look up the cache under the trimmed,
 * uppercased table text joined to a data source name, and call reload when there is no entry.
 * reload builds the instance, works out its schema, runs one of the per-database loaders and then
 * builds the SELECT, COUNT and DELETE statements keyed on the primary key. Each loader must fill
 * the columns before the keys, because every key name has to match a column that is already
 * loaded. Columns and keys are each held both as an ordered list and as a map by uppercase name.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.dynaquery.entity.DataType;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.workflow.tools.ConnectionHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 数据库表定义描述(Table Definition)
 * Oracle MSSQL MySQL DM
 */
public class DataTable {

	/**
	 * The cache key is the table text joined directly to the JNDI name, e.g. "HR.EMP" + "jdbc/ds1"
	 * gives "HR.EMPjdbc/ds1", and a null dsJndi joins as "null". Only the synchronized static
	 * methods findDataTable and clear touch this map.
	 */
	private static final Map<String,DataTable> ALL_TABLES = new HashMap<>();

	/**
	 * 连接池标识名称
	 */
	private String jndi;
	/**
	 * 数据表名称（含Schema）
	 */
	private String table;

	/**
	 * 数据库Schema名称（用户名）
	 */
	private String schema;

	/**
	 * 数据表名称（不含Schema）
	 */
	private String tableName;


	/**
	 * 主键字段列表
	 */
	private List<DataTableColumn> keys = new ArrayList<>();
	
	/**
	 * 主键字段列表
	 */
	private Map<String,DataTableColumn> keyMaps = new HashMap<>();
	
	/**
	 * 字段列表
	 */
	private List<DataTableColumn> columns = new ArrayList<>();
	
	/**
	 * 字段列表
	 */
	private Map<String,DataTableColumn> colMaps = new HashMap<>();

	/**
	 * Statement texts built on the first call of getSelectString, getExistsByKeyString and
	 * getDeleteString and kept afterwards. reload builds all three after the keys are loaded, so
	 * they include the key conditions and do not change if the keys change later.
	 */
	private String select = null;

	private String existByKey = null;

	private String delete = null;

	/**
	 * 私有构建方法，通过findDataTable方法创建
	 *
	 * @param table table
	 */
	private DataTable(String table) {
		this.table = table;
		// The text is split only at the first dot: "HR.EMP" gives schema "HR" and table name
		// "EMP", and "A.B.C" gives schema "A" and table name "B.C". "HR." leaves tableName null.
		int index = table.indexOf('.');
		if(index>-1) {
			String s1 = table.substring(0, index);
			String s2 = table.substring(index+1);
			if(!StringUtils.isEmpty(s1)) {
				schema = s1.trim();
			} else {
				// With an empty prefix such as ".EMP", the schema comes from a database query.
				// jndi is still unset at this point, so getDbSchemaName uses JdbcDAO's default
				// connection.
				schema = getDbSchemaName();
			}
			if(!StringUtils.isEmpty(s2))
				tableName = s2.trim();
		} else {
			tableName = table;
			schema = getDbSchemaName();
		}
	}

	/**
	 * 判断是否有Schema
	 * @return 是否有Schema
	 */
	public boolean hasSchema(){
		// Loaders use this to choose between queries filtered by owner and queries against the
		// current user's views. It is false only when the schema lookup returned null or empty,
		// for example when the query found no row or its error was logged.
		return !StringUtils.isEmpty(getSchema());
	}
	
	/**
	 * 查找数据库表对应的元数据
	 */
	public static synchronized DataTable findDataTable(String dsJndi,String table) {
		// Uppercasing and trimming make the lookup ignore case and surrounding spaces, so "hr.emp
		// " and "HR.EMP" share one entry.
		table = table.trim().toUpperCase();
		if(!ALL_TABLES.containsKey(table+dsJndi)) {
			DataTable dt = reload(dsJndi,table);
			// reload stores the same trimmed, uppercased text as the table, so the get below finds
			// this entry. If reload throws, the exception passes to the caller and nothing is
			// cached.
			ALL_TABLES.put(dt.getTable()+dsJndi, dt);
		}
		return ALL_TABLES.get(table+dsJndi);
	}

	/**
	 * 查找数据库表对应的元数据
	 * @param dsJndi dsJndi
	 * @param connection connection
	 * @param table table
	 * @return 表定义
	 */
	public static synchronized DataTable findDataTable(String dsJndi,Connection connection,String table) {
		// Same cache as the method above, but the table is loaded through the caller's connection,
		// which reload leaves open.
		table = table.trim().toUpperCase();
		if(!ALL_TABLES.containsKey(table+dsJndi)) {
			DataTable dt = reload(dsJndi,connection,table);
			ALL_TABLES.put(dt.getTable()+dsJndi, dt);
		}
		return ALL_TABLES.get(table+dsJndi);
	}

	/**
	 * 查找数据库表对应的元数据,通过默认连接池
	 * @param connection connection
	 * @param table table
	 * @return 表定义
	 */
	public static synchronized DataTable findDataTable(Connection connection,String table) {
		table = table.trim().toUpperCase();
		// Uses the same key suffix as findDataTable("jdbc/default", ...), so both calls share
		// entries. reload receives an empty dsJndi here, so it does not look up the schema again
		// through the connection, and the DAO is built with "".
		if(!ALL_TABLES.containsKey(table+"jdbc/default")) {
			DataTable dt = reload("", connection, table);
			ALL_TABLES.put(dt.getTable()+"jdbc/default", dt);
		}
		return ALL_TABLES.get(table+"jdbc/default");
	}

	/**
	 * 刷新表数据库表对应的定义
	 *
	 * @param dsJndi dsJndi
	 * @param connection connection
	 * @param table table
	 * @return 表定义
	 */
	public static DataTable reload(String dsJndi,Connection connection,String table) {
		// Without a connection, reload opens one from the DAO and closes it in the finally block.
		// A connection supplied by the caller is never closed here.
		boolean hasConnection = connection!=null;
		table = table.trim().toUpperCase();
		DataTable dataTable = new DataTable(table);
		// This replaces the schema with the database's current user or database name. The loaders
		// later call getSchema(connection), which parses the table text again and puts back an
		// explicit "SCHEMA." prefix. If connection is null, getDbSchemaName opens its own
		// connection through jndi and closes it.
		if(StringUtils.isNotEmpty(dsJndi)) {
			dataTable.setJndi(dsJndi);
			String dbUserName = dataTable.getDbSchemaName(connection);
			dataTable.setSchema(dbUserName);
		}
		JdbcDAO dao = new JdbcDAO(dsJndi);
		// 数据库结构根据数据库类型不同进行分类
		if(!hasConnection)
			connection = dao.getConnection();
		try {
		// SQL Server variants are matched through isMssql. An unsupported type throws
		// PlatformException, and the finally block still closes a connection that reload opened.
		DatabaseType type = dao.getDatabaseType(connection);
		if(DatabaseType.ORACLE==type) {
			loadOracleMetaData(connection,dao,dataTable);
		} else if(type.isMssql()) {
			loadSqlServerMetaData(connection,dao,dataTable);
		} else if(DatabaseType.MYSQL==type) {
			loadMysqlMetaData(connection,dao,dataTable);
		} else if(DatabaseType.DM==type) {
			loadDmMetaData(connection,dao,dataTable);
		} else {
			throw new PlatformException("暂不支持数据库类型["+type+"]");
		}
	
		// Set on every load, even when dsJndi is empty, in which case getJndi later reports
		// "jdbc/default".
		dataTable.setJndi(dsJndi);
		// Calling the three builders here caches the statements while the key list holds the
		// loaded primary key.
		dataTable.getSelectString();
		dataTable.getExistsByKeyString();
		dataTable.getDeleteString();
		} finally {
			if(!hasConnection)
				CloseUtils.close(connection);
		}
		return dataTable;
	}

	/**
	 * Called only by reload, to replace the schema taken from the table text.
	 */
	private void setSchema(String dbUserName) {
		schema = dbUserName;
	}

	/**
	 * 刷新表数据库表对应的定义
	 *
	 * @param dsJndi dsJndi
	 * @param table table
	 * @return 表定义
	 */
	public static DataTable reload(String dsJndi,String table) {
		// Passes no connection, so reload opens and closes one of its own.
		return reload(dsJndi, (Connection)null, table);

	}

	/**
	 * Drops every cached definition, so the next findDataTable loads from the database again.
	 * DataTable instances that callers already hold are not changed.
	 */
	public static synchronized void clear(){
		ALL_TABLES.clear();
	}

	/**
	 * 装载SqlServer数据库表结构
	 *
	 * @param connection connection
	 * @param dao dao
	 * @param dataTable dataTable
	 */
	private static void loadSqlServerMetaData(Connection connection,JdbcDAO dao,DataTable dataTable) {
		// Lists the columns of user tables ('U') from sysobjects and syscolumns joined to
		// sys.types, leaving out user-defined types and sysname. The table is matched only by
		// tableName, without the schema. Length comes from COL.LENGTH, and a column is nullable
		// only when ISNULLABLE reads "1".
		String sql1 = "SELECT OBJ.NAME AS TABLE_NAME,COL.NAME AS  COLUMN_NAME, "+
					 "TP.NAME AS COLUMN_TYPE ,COL.LENGTH as COLLENGTH,COL.ISNULLABLE FROM DBO.SYSOBJECTS OBJ "+
					 "INNER JOIN DBO.SYSCOLUMNS COL ON OBJ.ID = COL.ID "+
					 " INNER JOIN SYS.TYPES TP ON COL.XTYPE = TP.SYSTEM_TYPE_ID  "+
					 " WHERE OBJ.XTYPE = 'U' AND TP.IS_USER_DEFINED = '0' AND TP.NAME <> 'sysname' "+
					 "AND OBJ.NAME = #TABLE# ORDER BY OBJ.NAME";
		// #TABLE# is a named placeholder that NamedQueryHelper binds as a VARCHAR parameter
		// instead of pasting it into the SQL text.
		NamedQueryHelper helper = new NamedQueryHelper(sql1);
		helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		List<DynaBean> beans = dao.getListValue(connection, helper);
		if(beans!=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String columnName = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType = BeanUtils.getString(bean, "COLUMN_TYPE");
				int length = BeanUtils.getIntValue(bean, "COLLENGTH");
				boolean nullable = "1".equals(BeanUtils.getString(bean, "ISNULLABLE"));
				DataType type = DataType.fromSqlServerString(columnType);
				DataTableColumn dtc = new DataTableColumn(dataTable,columnName, type, length);
				dtc.setNullable(nullable);
				dataTable.columns.add(dtc);
				// Map keys are uppercased names, so findColumn and the key lookups below must also
				// use uppercase.
				dataTable.colMaps.put(dtc.getName(), dtc);
			}
		}
		StringBuilder buffer = new StringBuilder(1024);
		// Selects the column names whose table has a primary-key object ('PK') tied to an index
		// that contains the column. The rows are matched against the columns loaded above.
		buffer.append("SELECT C.NAME AS KEYNAME FROM SYSCOLUMNS AS C INNER JOIN SYS.TABLES AS TA ON C.ID=TA.OBJECT_ID ");
		buffer.append("WHERE TA.NAME=#TABLE# AND EXISTS(SELECT 1 FROM SYSOBJECTS WHERE XTYPE='PK' AND PARENT_OBJ=C.ID AND NAME IN ( ");
		buffer.append("SELECT NAME FROM SYSINDEXES WHERE INDID IN(SELECT INDID FROM SYSINDEXKEYS WHERE ID = C.ID AND COLID=C.COLID)))");
		helper = new NamedQueryHelper(buffer.toString());
		helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		beans = dao.getListValue(connection, helper);
		if(beans !=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String key = BeanUtils.getString(bean, "KEYNAME").toUpperCase();
				DataTableColumn dtc = dataTable.colMaps.get(key);
				// A key name with no loaded column stops the whole load with PlatformException, so
				// nothing is cached and reload's finally block still closes its own connection.
				if(dtc==null)
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key,dtc);
			}
		}	
		// Find Column Comments
		String sql3 = null;
		// Uses the DAO's own database type, without the connection. Only exact MSSQL with
		// DatabaseAdapter.CURRENT_DATABASE at least 4 reads sys.extended_properties, exact MSSQL
		// below that reads sysproperties, and any other SQL Server variant uses
		// sys.extended_properties. ISNULL falls back to the column name when a column has no
		// description.
		if(dao.getDatabaseType()==DatabaseType.MSSQL) {
			if(DatabaseAdapter.CURRENT_DATABASE>=4){
				sql3 = " SELECT A.NAME,CAST(ISNULL(B.VALUE,A.NAME)AS VARCHAR(2000)) COMMENTS FROM SYSCOLUMNS A LEFT JOIN SYS.EXTENDED_PROPERTIES B "+
				" ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID INNER JOIN SYSOBJECTS   C ON A.ID=C.ID AND UPPER(C.NAME)= #TABLE# ";
			} else {
				sql3 = " SELECT A.NAME,CAST(ISNULL(B.VALUE,A.NAME) AS VARCHAR(2000)) COMMENTS FROM SYSCOLUMNS A LEFT JOIN SYSPROPERTIES B "+ 
        	       " ON A.ID=B.ID AND A.COLID=B.SMALLID INNER JOIN SYSOBJECTS C  ON A.ID=C.ID AND UPPER(C.NAME)= #TABLE# "; 
			}
		} else {
			sql3 = " SELECT A.NAME,CAST(ISNULL(B.VALUE,A.NAME)AS VARCHAR(2000)) COMMENTS FROM SYSCOLUMNS A LEFT JOIN SYS.EXTENDED_PROPERTIES B "+
			" ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID INNER JOIN SYSOBJECTS   C ON A.ID=C.ID AND UPPER(C.NAME)= #TABLE# ";
		}
		// Comments are gathered by uppercased name first and then applied only to names found in
		// colMaps, so extra names are ignored. If a name repeats, the last row wins.
		Map<String,String> comments = new HashMap<>();
		helper = new NamedQueryHelper(sql3);
		helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		beans = dao.getListValue(connection, helper);
		if(beans !=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String name = BeanUtils.getString(bean, "NAME").toUpperCase();
				String comment = BeanUtils.getString(bean, "COMMENTS");
				comments.put(name, comment);
			}
			for(String name : comments.keySet()) {
				if(dataTable.getColMaps().containsKey(name)) {
					dataTable.findColumn(name).setTitle(comments.get(name));
				}
			}
		}
	}
	
	/**
	 * 装载Orcale数据库表结构
	 *
	 * @param connection connection
	 * @param dao dao
	 * @param dataTable dataTable
	 */
	private static void loadOracleMetaData(Connection connection,JdbcDAO dao,DataTable dataTable) {
		// sql1 reads the current user's USER_ views, while sql2 reads the ALL_ views filtered by
		// owner and is used when a schema is known. NVL makes the title the column name when a
		// column has no comment.
		String sql1 = " SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+ 
			 " FROM USER_TAB_COLUMNS C LEFT JOIN USER_COL_COMMENTS M "+
			 " ON C.TABLE_NAME = M.TABLE_NAME AND C.COLUMN_NAME = M.COLUMN_NAME "+
			 " WHERE C.TABLE_NAME = #TABLE# ";
		String sql2 = " SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+ 
					 " FROM ALL_TABLES T INNER JOIN ALL_TAB_COLUMNS C ON T.OWNER = C.OWNER AND T.TABLE_NAME = C.TABLE_NAME "+ 
					 " LEFT JOIN ALL_COL_COMMENTS M ON M.OWNER = C.OWNER AND M.TABLE_NAME = C.TABLE_NAME "+ 
					 "AND M.COLUMN_NAME = C.COLUMN_NAME "+ 
					 " WHERE T.OWNER = #SCHEMA# AND T.TABLE_NAME = #TABLE# ";
		NamedQueryHelper helper =  null;
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql2);
			// getSchema(connection) parses the table text again and may query the database, and it
			// also resets schema and tableName. The TABLE binding reads tableName after that
			// reset.
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql1);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		List<DynaBean> beans = dao.getListValue(connection, helper);
		if(beans!=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String columnName = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType = BeanUtils.getString(bean, "DATA_TYPE").toUpperCase();
				String comments = BeanUtils.getString(bean, "COMMENTS");
				int length = BeanUtils.getIntValue(bean, "DATA_LENGTH");
				// Oracle reports NULLABLE as "Y" or "N", and only "Y" marks a column nullable.
				boolean nullable = "Y".equals(BeanUtils.getString(bean, "NULLABLE"));
				DataType type = DataType.fromOracleString(columnType);
				DataTableColumn dtc = new DataTableColumn(dataTable,columnName, type, length);
				dtc.setNullable(nullable);
				dtc.setTitle(comments);
				dataTable.colMaps.put(dtc.getName(), dtc);
				dataTable.columns.add(dtc);
			}
		}
		// Takes the columns of the table's constraint of type 'P'. sql3 is filtered by owner for a
		// known schema, and sql4 uses the current user's views.
		String sql3 = "SELECT C.COLUMN_NAME "+
							"FROM ALL_CONSTRAINTS U "+
							"INNER JOIN ALL_CONS_COLUMNS C  "+ 
							" ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
							" WHERE C.TABLE_NAME = #TABLE# " +
							" AND C.OWNER = #SCHEMA# "+
							" AND U.CONSTRAINT_TYPE = 'P' ";
		String sql4 = " SELECT C.COLUMN_NAME FROM USER_CONSTRAINTS U INNER JOIN USER_CONS_COLUMNS C "+
						" ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
						" WHERE C.TABLE_NAME = #TABLE# AND U.CONSTRAINT_TYPE = 'P' ";
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql3);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql4);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		beans = dao.getListValue(connection, helper);
		if(beans !=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String key = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				DataTableColumn dtc = dataTable.colMaps.get(key);
				if(dtc==null)
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key,dtc);
			}
		}
	}

	/**
	 * 装载达梦(DM)数据库表结构
	 * @param connection connection
	 * @param dao dao
	 * @param dataTable dataTable
	 */
	private static void loadDmMetaData(Connection connection,JdbcDAO dao,DataTable dataTable) {
		// DM is read through the same catalog views and queries as Oracle, and its type names are
		// mapped with DataType.fromOracleString.
		String sql1 = " SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+
				" FROM USER_TAB_COLUMNS C LEFT JOIN USER_COL_COMMENTS M "+
				" ON C.TABLE_NAME = M.TABLE_NAME AND C.COLUMN_NAME = M.COLUMN_NAME "+
				" WHERE C.TABLE_NAME = #TABLE# ";
		String sql2 = " SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+
				" FROM ALL_TABLES T INNER JOIN ALL_TAB_COLUMNS C ON T.OWNER = C.OWNER AND T.TABLE_NAME = C.TABLE_NAME "+
				" LEFT JOIN ALL_COL_COMMENTS M ON M.OWNER = C.OWNER AND M.TABLE_NAME = C.TABLE_NAME "+
				"AND M.COLUMN_NAME = C.COLUMN_NAME "+
				" WHERE T.OWNER = #SCHEMA# AND T.TABLE_NAME = #TABLE# ";
		NamedQueryHelper helper =  null;
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql2);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql1);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		List<DynaBean> beans = dao.getListValue(connection, helper);
		if(beans!=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String columnName = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType = BeanUtils.getString(bean, "DATA_TYPE").toUpperCase();
				String comments = BeanUtils.getString(bean, "COMMENTS");
				int length = BeanUtils.getIntValue(bean, "DATA_LENGTH");
				boolean nullable = "Y".equals(BeanUtils.getString(bean, "NULLABLE"));
				DataType type = DataType.fromOracleString(columnType);
				DataTableColumn dtc = new DataTableColumn(dataTable,columnName, type, length);
				dtc.setNullable(nullable);
				dtc.setTitle(comments);
				dataTable.colMaps.put(dtc.getName(), dtc);
				dataTable.columns.add(dtc);
			}
		}
		String sql3 = "SELECT C.COLUMN_NAME "+
				"FROM ALL_CONSTRAINTS U "+
				"INNER JOIN ALL_CONS_COLUMNS C  "+
				" ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
				" WHERE C.TABLE_NAME = #TABLE# " +
				" AND C.OWNER = #SCHEMA# "+
				" AND U.CONSTRAINT_TYPE = 'P' ";
		String sql4 = " SELECT C.COLUMN_NAME FROM USER_CONSTRAINTS U INNER JOIN USER_CONS_COLUMNS C "+
				" ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
				" WHERE C.TABLE_NAME = #TABLE# AND U.CONSTRAINT_TYPE = 'P' ";
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql3);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql4);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		beans = dao.getListValue(connection, helper);
		if(beans !=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String key = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				DataTableColumn dtc = dataTable.colMaps.get(key);
				if(dtc==null)
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key,dtc);
			}
		}
	}

	/**
	 * 装载MySQL数据库表结构
	 *
	 * @param connection connection
	 * @param dao dao
	 * @param dataTable dataTable
	 */
	public static void loadMysqlMetaData(Connection connection,JdbcDAO dao,DataTable dataTable) {
		// DATA_LENGTH falls back from character length to numeric precision and then to the data
		// type name itself, so it can be a string such as "datetime". getMysqlColumnLength handles
		// that case. Without a schema, sql1 matches the table name in every database, and a column
		// is nullable only when IS_NULLABLE is "YES".
		String sql1 = "SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE, "+ 
				"IFNULL(C.CHARACTER_MAXIMUM_LENGTH, IFNULL(NUMERIC_PRECISION, C.DATA_TYPE)) DATA_LENGTH, "+
				"C.IS_NULLABLE NULLABLE, C.COLUMN_COMMENT COMMENTS FROM information_schema.COLUMNS C "+ 
				"WHERE C.TABLE_NAME = #TABLE# ";
		String sql2 = "SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE, "+ 
				"IFNULL(C.CHARACTER_MAXIMUM_LENGTH, IFNULL(NUMERIC_PRECISION, C.DATA_TYPE)) DATA_LENGTH, "+
				"C.IS_NULLABLE NULLABLE, C.COLUMN_COMMENT COMMENTS FROM information_schema.COLUMNS C "+ 
				"WHERE TABLE_SCHEMA = #SCHEMA# AND C.TABLE_NAME = #TABLE# ";
		NamedQueryHelper helper =  null;
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql2);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql1);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		List<DynaBean> beans = dao.getListValue(connection, helper);
		if(beans!=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String columnName = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType = BeanUtils.getString(bean, "DATA_TYPE").toUpperCase();
				String comments = BeanUtils.getString(bean, "COMMENTS");
				int length = getMysqlColumnLength(bean);
				boolean nullable = "YES".equals(BeanUtils.getString(bean, "NULLABLE"));
				DataType type = DataType.fromMysqlString(columnType);
				DataTableColumn dtc = new DataTableColumn(dataTable,columnName, type, length);
				dtc.setNullable(nullable);
				dtc.setTitle(comments);
				dataTable.colMaps.put(dtc.getName(), dtc);
				dataTable.columns.add(dtc);
			}
		}
		// Keys are the columns of the constraint named 'PRIMARY'. In this method sql4 is the
		// schema-filtered query and sql3 the unfiltered one, the reverse of the naming used for
		// the column queries.
		String sql3 = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE table_name=#TABLE#  "+ 
				" AND constraint_name='PRIMARY' ";
		String sql4 = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE table_name=#TABLE#  "+ 
				" AND constraint_name='PRIMARY' and table_schema =  #SCHEMA#";
		if(dataTable.hasSchema()) {
			helper = new NamedQueryHelper(sql4);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema(connection));
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		} else {
			helper = new NamedQueryHelper(sql3);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		beans = dao.getListValue(connection, helper);
		if(beans !=null && beans.size()>0) {
			for(DynaBean bean : beans) {
				String key = BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				DataTableColumn dtc = dataTable.colMaps.get(key);
				if(dtc==null)
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key,dtc);
			}
		}
	}
	/**
	 * 返回数据表名称（含Schema）
	 * @return 表名
	 */
	public String getTable() {
		return table;
	}

	/**
	 * 返回数据库Schema名称（用户名）
	 * @return Schema名
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * 返回数据库Schema名称（用户名）
	 *
	 * @return Schema名
	 */
	public String getSchema(Connection conn) {
		int index = table.indexOf('.');
		if(index>-1) {
			String s1 = table.substring(0, index);
			String s2 = table.substring(index+1);
			if(!StringUtils.isEmpty(s1)) {
				schema = s1.trim();
			} else {
				schema = getDbSchemaName(conn);
			}
			if(!StringUtils.isEmpty(s2))
				tableName = s2.trim();
		} else {
			tableName = table;
			schema = getDbSchemaName(conn);
		}
		return schema;
	}

	/**
	 * 返回数据表名称（不含Schema）
	 * @return 表名
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 返回主键字段列表
	 * @return List
	 */
	public List<DataTableColumn> getKeys() {
		// Returns the internal list itself, so changes made by a caller are seen by every user of
		// the cached instance. The same holds for the other collection getters.
		return keys;
	}
	
	/**
	 * 返回主键字段列表
	 * @return Map<String,DataTableColumn>
	 */
	public Map<String,DataTableColumn> getKeyMaps() {
		return keyMaps;
	}


	/**
	 * 返回字段列表
	 * 
	 * @return List
	 */
	public List<DataTableColumn> getColumns() {
		return columns;
	}
	
	/**
	 * 返回字段列表
	 * 
	 * @return Map<String, DataTableColumn>
	 */
	public Map<String, DataTableColumn> getColMaps() {
		return colMaps;
	}

	/**
	 * 数据库表的字段
	 */
	public static class DataTableColumn {
		private String name;
		private DataType type;
		private int length;
		private DataTable table;
		/**
		 * Both flags default to false. Loaders set nullable on every column, but set primaryKey
		 * only on key columns.
		 */
		boolean primaryKey = false;
		boolean nullable = false;
		private String title;
		
		/**
		 * This constructor leaves the owning table null, and getTable then returns null.
		 */
		public DataTableColumn(String name,DataType type,int length) {
			this.name = name;
			this.type = type;
			this.length = length;
		}

		public DataTableColumn(DataTable table,String name,DataType type,int length) {
			this.table = table;
			this.name = name;
			this.type = type;
			this.length = length;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public DataType getType() {
			return type;
		}

		public void setType(DataType type) {
			this.type = type;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public DataTable getTable() {
			return table;
		}

		public void setTable(DataTable table) {
			this.table = table;
		}

		public boolean isPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(boolean primaryKey) {
			this.primaryKey = primaryKey;
		}

		public boolean isNullable() {
			return nullable;
		}

		public void setNullable(boolean nullable) {
			this.nullable = nullable;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		public String getTitle(){
			// Falls back to the name when the title is null or empty. For example, an empty MySQL
			// COLUMN_COMMENT makes getTitle return the column name.
			return StringUtils.isEmpty(title)?name:title;
		}
		
		public void setTitle(String title){
			this.title = title;
		}
	}

	/**
	 * 判断表是否可以进行插入操作
	 *
	 * @return 布尔值
	 */
	public boolean canInsert() {
		// A table that is missing from the catalog loads no columns, so canInsert is false.
		// canUpdate and canDelete also require at least one primary-key column.
		return columns.size() > 0;
	}

	/**
	 *根据字段Key查找表字段元数据
	 */
	public DataTableColumn findColumn(String column) {
		// Names are stored in uppercase, so findColumn("emp_id") returns null for a column EMP_ID.
		return colMaps.get(column);
	}

	/**
	 * 判断表是否可以进行更新操作
	 *
	 * @return 布尔值
	 */
	public boolean canUpdate() {
		return columns.size() > 0 && keys.size() > 0;
	}

	/**
	 * 判断表是否可以进行删除操作
	 *
	 * @return 布尔值
	 */
	public boolean canDelete() {
		return columns.size() > 0 && keys.size() > 0;
	}

	/**
	 * 返回一个SQL语句，通过主键查询表数据（一行）
	 *
	 * @return String
	 */
	public String getSelectString() {
		// For keys ID and SEQ on "HR.EMP" this builds " SELECT * FROM HR.EMP WHERE ID = #ID# AND
		// SEQ = #SEQ#". It uses the full table text, and each placeholder is named after its
		// column for NamedQueryHelper binding.
		if(select==null) {
			StringBuilder buffer = new StringBuilder(256);
			buffer.append(" SELECT * FROM ").append(table).append(" WHERE ");
			boolean first = true;
			for(DataTableColumn skey : keys) {
				if(!first)
					buffer.append(" AND ");
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first = false;
			}
			select = buffer.toString();
		}
		return select;
	}

	public String getExistsByKeyString() {
		if(existByKey==null) {
			StringBuilder buffer = new StringBuilder(256);
			// Uses the same key conditions as getSelectString but returns the matching row count
			// under the alias CNT.
			buffer.append(" SELECT COUNT(1) CNT FROM ").append(table).append(" WHERE ");
			boolean first = true;
			for(DataTableColumn skey : keys) {
				if(!first)
					buffer.append(" AND ");
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first = false;
			}
			existByKey = buffer.toString();
		}
		return existByKey;
	}
	
	public String getDeleteString() {
		if(delete==null) {
			StringBuilder buffer = new StringBuilder(256);
			// Uses the same key conditions as getSelectString, so a DELETE removes the one row
			// that the key values identify.
			buffer.append(" DELETE FROM ").append(table).append(" WHERE ");
			boolean first = true;
			for(DataTableColumn skey : keys) {
				if(!first)
					buffer.append(" AND ");
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first = false;
			}
			delete = buffer.toString();
		}
		return delete;
	}

	public String getJndi() {
		// A null or empty jndi is replaced by "jdbc/default" and stored, so later reads return
		// that name.
		if(StringUtils.isEmpty(jndi))
			jndi = "jdbc/default";
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
		
	@Override
	public String toString() {
		return table;
	}

	/**
	 * Returns a new list of key names in HashMap iteration order, which may differ from catalog
	 * order. getKeys keeps the order the catalog returned.
	 */
	public List<String> getKeysStringList(){
		List<String> list = new ArrayList<>();
		if(keyMaps!=null && keyMaps.size()>0){
			Iterator<String> iter = keyMaps.keySet().iterator();
			while(iter.hasNext()){
				list.add(iter.next());
			}
		}
		return list;
	}

	private static int getMysqlColumnLength(DynaBean bean){
		// The map is rebuilt on every call and is used only when DATA_LENGTH is not a valid int.
		Map<String,Integer> mysqlDateLen=new HashMap<>();
		mysqlDateLen.put("DATE",3);
		mysqlDateLen.put("DATETIME",8);
		mysqlDateLen.put("TIMESTAMP", 4);
		mysqlDateLen.put("TIME", 3);
		mysqlDateLen.put("YEAR",1);
		// Order of resolution: null gives 0, a Number gives its int value, and "255" gives 255. A
		// numeric string that overflows an int, such as "99999999999", gives Integer.MAX_VALUE. A
		// non-numeric value such as "datetime" is looked up by the uppercased DATA_TYPE and gives
		// 8. Anything else throws PlatformException.
		Object obj =bean.get("DATA_LENGTH");
		if(obj==null) return 0;
		if(obj instanceof Number){
			return ((Number)obj).intValue();
		}else{
			try {
				return Integer.valueOf(obj.toString());
			}catch (Exception e){
				if(StringUtils.isNumeric(obj.toString())){
					return Integer.MAX_VALUE;
				}
				obj=bean.get("DATA_TYPE");
				if(null!=obj&&mysqlDateLen.containsKey(obj.toString().toUpperCase())){
					return mysqlDateLen.get(obj.toString().toUpperCase());
				}
				throw new PlatformException("不能将一个非数字[DATA_LENGTH]字段转换成整形值");

			}

		
		}
	}

	/**
	 * Passes no connection, so getDbSchemaName opens its own connection and closes it afterwards.
	 */
	public String getDbSchemaName(){
		return getDbSchemaName(null);
	}

	public String getDbSchemaName(Connection conn){
		String userName=null;
		JdbcDAO dao = new JdbcDAO();
		Connection connection = null;
		// A caller's connection is used as it is and is never closed here. Otherwise a jndi that
		// is set and is not "jdbc/default" goes through ConnectionHelper, falling back to
		// JdbcDAO's default connection on SQLException, and every other case uses the default
		// connection.
		if(conn == null) {
			if(StringUtils.isNotEmpty(jndi) && !"jdbc/default".equals(jndi)) {
				try {
					connection = ConnectionHelper.getConnection(jndi);
				} catch (SQLException e) {
					connection = dao.getConnection();
					LoggerUtil.error(getClass(), "获取数据源"+jndi+"链接异常", e);
				}
			} else
				connection = dao.getConnection();
		} else {
			connection = conn;
		}

		// Oracle and DM return the current user name and MySQL the current database. SQL Server
		// returns the database name of a runnable process from master.dbo.sysprocesses. For an
		// unsupported type, a connection opened here is closed before the exception is thrown.
		DatabaseType type=dao.getDatabaseType(connection);
		String sql="";
		if(DatabaseType.ORACLE==type){
			sql="SELECT USERNAME AS DBUSERNAME FROM USER_USERS";
		} else if(type.isMssql()){
			sql="SELECT DB_NAME(dbid) as DBUSERNAME FROM master.dbo.sysprocesses WHERE status='runnable'";
		} else if(DatabaseType.MYSQL==type){
			sql="select database() as DBUSERNAME";
		}else if(DatabaseType.DM==type) {
		    sql = "SELECT USERNAME AS DBUSERNAME FROM USER_USERS";
        }else{
			if(conn == null)
				CloseUtils.close(connection);
			throw new PlatformException("暂不支持数据库类型["+type+"]");
		}
		// Query errors are logged and not thrown, so the method returns null. A query with no row
		// also gives null, and hasSchema is then false. A connection opened here is closed in the
		// finally block.
		try{
			QueryHelper queryHelper=new QueryHelper(sql);
			DynaBean bean = dao.getSingleRow(connection,queryHelper);
			if(bean!=null){
				userName=BeanUtils.getString(bean,"DBUSERNAME");
			}
		}catch(Exception e){
			LoggerUtil.error(getClass(),"获取数据库SchemaName异常", e);
		}finally {
			if(conn == null)
				CloseUtils.close(connection);
		}
		return userName;
	}	
}
