/*
 * Loads and caches the column and primary-key metadata of one database table from the catalog
 * views of Oracle, SQL Server or MySQL, and builds primary-key SQL templates from it. The static
 * findDataTable overloads look in a shared cache and, on a miss, call reload. reload splits the
 * optional "SCHEMA.TABLE" text, picks a loader by the database type the JdbcDAO reports, and fills
 * the column and key lists and maps. It then builds the select, exists and delete strings. Each
 * loader adds the columns before it reads the primary keys, because a key that matches no column
 * raises PlatformException. The templates use the same #NAME# placeholders that NamedQueryHelper
 * binds in the catalog queries.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;

/**
 * 数据表的元数据描述
 */
public class DataTable {
	/**
	 * Cache of loaded table structures, keyed by the trimmed, upper-cased table text followed
	 * directly by the JNDI name, such as "HR.EMPjdbc/default", so the same table text looked up
	 * through two data sources gets one entry for each.
	 */
	private static final Map<String,DataTable> ALL_TABLES=Collections.synchronizedMap(new HashMap<String,DataTable>());
	
	/**
	 * Set by reload only after a loader has finished, so it is null while the catalog queries run.
	 */
	private String jndi;
	/**
	 * The whole trimmed, upper-cased text, schema included, such as "HR.EMP". The SQL templates
	 * use this text as the table reference.
	 */
	private String table;
	/**
	 * The trimmed text before the first dot. It stays null when there is no dot or nothing before
	 * it, and hasSchema is then false.
	 */
	private String schema;
	/**
	 * The trimmed text after the first dot, or the whole text when there is no dot. It stays null
	 * when nothing follows the dot.
	 */
	private String tableName;
	/**
	 * 该表中的主键列表
	 */
	private List<DataTableColumn> keys=new ArrayList<DataTableColumn>();
	/**
	 * 该表中的主键集合,key为列名
	 */
	private Map<String,DataTableColumn> keyMaps=new HashMap<String,DataTableColumn>();
	/**
	 * 该表中的所有列集合
	 */
	private List<DataTableColumn> columns=new ArrayList<DataTableColumn>();
	/**
	 * 该表中的所有列集合,key为列名
	 */
	private Map<String,DataTableColumn> colMaps=new HashMap<String,DataTableColumn>();;
	
	/**
	 * Each template is built on the first call of its getter and reused after that, so the keys
	 * must be complete before the first call.
	 */
	private String select=null;
	private String existByKey=null;
	private String delete=null;
	
	/**
	 * 根据表名构造一个表结构管理器
	 * @param table
	 */
	private DataTable(String table){
		this.table=table;
		// Only the first dot splits the text. "HR. EMP" gives schema "HR" and tableName "EMP",
		// while "A.B.C" gives schema "A" and tableName "B.C".
		int index=table.indexOf('.');
		if(index>-1){
			String s1=table.substring(0, index);
			String s2=table.substring(index+1);
			if(!StringUtils.isEmpty(s1))this.schema=s1.trim();
			if(!StringUtils.isEmpty(s2))this.tableName=s2.trim();
		}else{
			this.tableName=table;
		}
	}
	/**是否含Schema*/
	public boolean hasSchema(){
		return !StringUtils.isEmpty(schema);
	}
	/**
	 * 获取指定数据表的元数据结构
	 * @param dsJndi 数据源所在的JNDI名称
	 * @param table 表名（可能是SCHEMA,TABLE）
	 * @return 表结构描述
	 */
	public static DataTable findDataTable(final String dsJndi,final String table){
		DataTable dt=null;
		// The table must not be null. It is trimmed and upper-cased so that "hr.emp " and "HR.EMP"
		// hit the same cache entry of one data source.
		String showTable = table.trim().toUpperCase();
		// On a miss, reload takes its own connection from the data source. The key for put comes
		// from dt.getTable(), which reload trims and upper-cases the same way, so it equals the
		// key checked here.
		if(!ALL_TABLES.containsKey(showTable+dsJndi)){
			dt=reload(dsJndi,showTable);
			ALL_TABLES.put(dt.getTable()+dsJndi, dt);
		}
		return ALL_TABLES.get(showTable+dsJndi);
	}
	
	/**
	 * 获取指定数据表的元数据结构
	 * @param dsJndi 数据源所在的JNDI名称
	 * @param connection 数据库连接
	 * @param table 表名（可能是SCHEMA,TABLE）
	 * @return 表结构描述
	 */
	public static DataTable findDataTable(final String dsJndi, Connection connection,final String table){
		String showTable = table.trim().toUpperCase();
		// Same lookup as the JNDI-only overload, but the caller's connection is used for loading
		// and reload leaves it open.
		if(!ALL_TABLES.containsKey(showTable+dsJndi)){
			DataTable dt=reload(dsJndi, connection,showTable);
			ALL_TABLES.put(dt.getTable()+dsJndi, dt);
		}
		return ALL_TABLES.get(showTable+dsJndi);
	}
	/**
	 * 获取指定数据表的元数据结构(默认使用公共数据源)
	 * @param table 表名（可能是SCHEMA,TABLE）
	 * @return 表结构描述
	 */
	public static DataTable findDataTable(Connection connection, final String table){
		String showTable = table.trim().toUpperCase();
		// The cache key here is the table text with no JNDI suffix, so a lookup through this
		// overload and one through a JNDI overload make separate entries for the same table.
		if(!ALL_TABLES.containsKey(showTable)){
			DataTable dt=reload("", connection,showTable);
			ALL_TABLES.put(dt.getTable(), dt);
		}
		return ALL_TABLES.get(showTable);
	}
	/**
	 * 获取指定数据表的元数据结构
	 * @param dsJndi 数据源所在的JNDI名称
	 * @param connection 数据库连接
	 * @param table 表名
	 * @return 表结构描述
	 */
	public static DataTable reload(final String dsJndi,Connection connection,final String table){
		// With a null connection, one is taken from the JdbcDAO for dsJndi and closed in the
		// finally block. A connection passed in is used but never closed here, so the caller still
		// owns it.
		boolean hasConnection = null!=connection;
		String showTable = table.trim().toUpperCase();
		DataTable dataTable=new DataTable(showTable);
		// The dao is built even when a connection is given, because the loaders run every catalog
		// query through it.
		JdbcDAO dao=new JdbcDAO(dsJndi);
		if(!hasConnection){
			connection=dao.getConnection();
		}
		try{
		// Oracle, four SQL Server types and MySQL each have a loader. Any other type throws before
		// the table is returned, so findDataTable caches nothing for it.
		DatabaseType type=dao.getDatabaseType(connection);
		if(DatabaseType.ORACLE==type){
			loadOracleMetaData(connection,dao,dataTable);
		}else if(DatabaseType.MSSQL==type||DatabaseType.MSSQL2005==type||DatabaseType.MSSQL2008==type||DatabaseType.MSSQL2012==type){
			loadSqlServerMetaData(connection,dao,dataTable);
		}else if(DatabaseType.MYSQL == type){
			loadMysqlMetaData(connection,dao,dataTable);
		}else{
			throw new PlatformException("暂不支持数据库类型["+type+"]");	
		}
		dataTable.setJndi(dsJndi);
		//前期准备:构造常用SQL语句。
		dataTable.getSelectString();
		dataTable.getExistsByKeyString();
		dataTable.getDeleteString();
		}finally{
		if(!hasConnection){
			// Only a connection opened in this method is closed, and the finally block closes it
			// even when a loader throws.
			CloseUtils.close(connection);
		}
		}
		return dataTable;
	}

	/**
	 * 获取指定数据表的元数据结构
	 * @param dsJndi 数据源所在的JNDI名称
	 * @param table 表名
	 * @return 表结构描述
	 */
	public static DataTable reload(final String dsJndi,final String table){
		// Passes a null connection, so a fresh one is opened and closed. reload never reads or
		// writes ALL_TABLES; only the findDataTable overloads do.
		return reload(dsJndi,null,table);
	}
	
	/**
	 * 清除缓冲的表结构。
	 */
	public static void clear(){
		// Drops the entries of every data source, so the next findDataTable reloads from the
		// database. DataTable objects that callers already hold stay as they are.
		ALL_TABLES.clear();
	}
	
	/**加载SqlServer的元数据结构*/
	private static void loadSqlServerMetaData(Connection connection,JdbcDAO dao,DataTable dataTable){
		// Lists the columns of user tables ('U') with built-in types other than sysname. The table
		// is matched by tableName alone, because the schema part is never bound in this loader.
		String sql1="SELECT OBJ.NAME AS TABLE_NAME,COL.NAME AS  COLUMN_NAME,"
				+" TP.NAME AS COLUMN_TYPE ,COL.LENGTH as COLLENGTH,COL.ISNULLABLE"
				+" FROM DBO.SYSOBJECTS OBJ INNER JOIN DBO.SYSCOLUMNS COL ON OBJ.ID = COL.ID "
				+" INNER JOIN SYS.TYPES TP ON COL.XTYPE = TP.SYSTEM_TYPE_ID  "
				+" WHERE OBJ.XTYPE = 'U' AND TP.IS_USER_DEFINED = '0' AND TP.NAME <> 'sysname'"
				+" AND OBJ.NAME = #TABLE#"
				+" ORDER BY OBJ.NAME";
		NamedQueryHelper helper =new NamedQueryHelper(sql1);
		helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		List<DynaBean> beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				// Column names are upper-cased so that the key and comment lookups below match the
				// colMaps keys whatever case the catalog returns.
				String columnName=BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType=BeanUtils.getString(bean, "COLUMN_TYPE");
				int length=BeanUtils.getIntValue(bean, "COLLENGTH");
				// Only the text "1" means nullable. Any other value, null included, gives false.
				boolean nullable="1".equals(BeanUtils.getString(bean, "ISNULLABLE"));
				DataType type = DataType.fromSqlServerString(columnType);
				DataTableColumn dtc=new DataTableColumn(dataTable, columnName, type, length);
				dtc.setNullable(nullable);
				dataTable.columns.add(dtc);
				dataTable.colMaps.put(dtc.getName(), dtc);
			}
		}
		//获取主键
		StringBuilder buffer=new StringBuilder(1024);
		// Finds the columns of the table that belong to the index behind a 'PK' object of that
		// table.
		buffer.append("SELECT C.NAME AS KEYNAME FROM SYSCOLUMNS AS C INNER JOIN SYS.TABLES AS TA ON C.ID=TA.OBJECT_ID ");
		buffer.append("WHERE TA.NAME=#TABLE# AND EXISTS(SELECT 1 FROM SYSOBJECTS WHERE XTYPE='PK' AND PARENT_OBJ=C.ID AND NAME IN ( ");
		buffer.append("SELECT NAME FROM SYSINDEXES WHERE INDID IN(SELECT INDID FROM SYSINDEXKEYS WHERE ID = C.ID AND COLID=C.COLID)))");
		helper =new NamedQueryHelper(buffer.toString());
		helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				String key=BeanUtils.getString(bean, "KEYNAME").toUpperCase();
				// The key is looked up among the columns loaded above. A key name that is not
				// there stops the load with PlatformException.
				DataTableColumn dtc=dataTable.colMaps.get(key);
				if(null == dtc){
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				}
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key, dtc);
			}
		}
		//加载表字段的中文说明 用表名，字段列表
		String sql3=null;
		// The SQL Server version is taken from dao.getDatabaseType() with no connection argument.
		// Plain MSSQL reads SYSPROPERTIES, and every later type reads SYS.EXTENDED_PROPERTIES.
		// ISNULL makes the comment fall back to the column name.
		if(dao.getDatabaseType()==DatabaseType.MSSQL){
			//2005以下版本
			sql3=" SELECT A.NAME,CAST(ISNULL(B.VALUE,A.NAME) AS VARCHAR(2000)) COMMENTS "+
  					 "FROM SYSCOLUMNS A "+
  					 "LEFT JOIN SYSPROPERTIES B "+
  					 " ON A.ID=B.ID AND A.COLID=B.SMALLID "+
  					 "INNER JOIN SYSOBJECTS C "+
  					 " ON A.ID=C.ID AND UPPER(C.NAME)= #TABLE# ";
		}else{
			sql3=" SELECT A.NAME,CAST(ISNULL(B.VALUE,A.NAME)AS VARCHAR(2000)) COMMENTS "+
  					 "FROM SYSCOLUMNS A " +
  					 "LEFT JOIN SYS.EXTENDED_PROPERTIES B "+
  					 " ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID "+
  					 "INNER JOIN SYSOBJECTS   C "+
  					 "ON A.ID=C.ID AND UPPER(C.NAME)= #TABLE# ";
		}
		// Comments are first collected by upper-cased name, so when two rows share a name the
		// later row wins.
		Map<String,String> comments=new HashMap<String,String>();
		helper=new NamedQueryHelper(sql3);
		helper.bindParameter("TABLE", Types.VARCHAR,dataTable.getTableName());
		beans=dao.getListValue(connection, helper);
		if(null!=beans && beans.size()>0){
			for(DynaBean bean:beans){
				String name=BeanUtils.getString(bean, "NAME").toUpperCase();
				String comment=BeanUtils.getString(bean, "COMMENTS");
				comments.put(name, comment);
			}
			for(String name : comments.keySet()){
				// Only names that are already columns get a title. Rows of other objects with the
				// same name are therefore ignored.
				if(dataTable.getColMaps().containsKey(name)){
					dataTable.findColumn(name).setTitle(comments.get(name));
				}
			}
		}
	}
	
	/**加载Oracle的元数据结构*/
	private static void loadOracleMetaData(Connection connection,JdbcDAO dao,DataTable dataTable){
		//获取表数据
		String sql1=" SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+
				    " FROM USER_TAB_COLUMNS C LEFT JOIN USER_COL_COMMENTS M "+
				    " ON C.TABLE_NAME = M.TABLE_NAME AND C.COLUMN_NAME = M.COLUMN_NAME "+
				    " WHERE C.TABLE_NAME = #TABLE# ";
		//Oracle的SCHEMA的更改查询关联的表
		String sql2=" SELECT C.TABLE_NAME,C.COLUMN_NAME,C.DATA_TYPE,C.DATA_LENGTH,C.NULLABLE,NVL(M.COMMENTS,C.COLUMN_NAME) COMMENTS "+
					" FROM ALL_TABLES T INNER JOIN ALL_TAB_COLUMNS C ON T.OWNER = C.OWNER AND T.TABLE_NAME = C.TABLE_NAME "+
					" LEFT JOIN ALL_COL_COMMENTS M ON M.OWNER = C.OWNER AND M.TABLE_NAME = C.TABLE_NAME AND M.COLUMN_NAME = C.COLUMN_NAME "+
					" WHERE T.OWNER = #SCHEMA# AND T.TABLE_NAME = #TABLE# ";
		// With a schema, the query reads the ALL_* views filtered by owner. Without one, it reads
		// the USER_* views of the connected user. Both use NVL to fall back to the column name as
		// the comment.
		NamedQueryHelper helper=null;
		if(dataTable.hasSchema()){
			helper =new NamedQueryHelper(sql2);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema());
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}else{
			helper =new NamedQueryHelper(sql1);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		List<DynaBean> beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				String columnName=BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType=BeanUtils.getString(bean, "DATA_TYPE").toUpperCase();
				String comments=BeanUtils.getString(bean, "COMMENTS");
				// DATA_LENGTH comes straight from the Oracle dictionary, with no conversion.
				int length=BeanUtils.getIntValue(bean, "DATA_LENGTH");
				// Only "Y" means nullable.
				boolean nullable="Y".equals(BeanUtils.getString(bean, "NULLABLE"));
				DataType type = DataType.fromOracleString(columnType);
				DataTableColumn dtc=new DataTableColumn(dataTable, columnName, type,length);
				dtc.setNullable(nullable);
				dtc.setTitle(comments);
				dataTable.colMaps.put(dtc.getName(), dtc);
				dataTable.columns.add(dtc);
			}
		}
		//获取主键
		String sql3="SELECT C.COLUMN_NAME FROM ALL_CONSTRAINTS U INNER JOIN ALL_CONS_COLUMNS C   "+
					"ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
					" WHERE C.TABLE_NAME = #TABLE# "+
					" AND C.OWNER = #SCHEMA# "+
					" AND U.CONSTRAINT_TYPE = 'P' ";
		String sql4=" SELECT C.COLUMN_NAME FROM USER_CONSTRAINTS U INNER JOIN USER_CONS_COLUMNS C "+
					" ON U.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND U.OWNER = C.OWNER "+
					" WHERE C.TABLE_NAME = #TABLE# AND U.CONSTRAINT_TYPE = 'P' ";
		// The keys use the same schema choice as the columns: ALL_* views with an owner filter, or
		// USER_* views without one.
		if(dataTable.hasSchema()){
			//当数据表不在本用户中时。
			helper =new NamedQueryHelper(sql3);
			helper.bindParameter("SCHEMA", Types.VARCHAR,dataTable.getSchema());
			helper.bindParameter("TABLE", Types.VARCHAR,dataTable.getTableName());
		}else{
			helper =new NamedQueryHelper(sql4);
			helper.bindParameter("TABLE", Types.VARCHAR,dataTable.getTableName());
		}
		beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				String key=BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				// As in the other loaders, a key missing from colMaps aborts the load.
				DataTableColumn dtc=dataTable.colMaps.get(key);
				if(null == dtc){
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				}
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key, dtc);
			}
		}
	}
	
	/**加载Mysql的元数据结构*/
	public static void loadMysqlMetaData(Connection connection, JdbcDAO dao, DataTable dataTable){
		// DATA_LENGTH falls back from character length to numeric precision and then to the type
		// name itself. A date column thus yields text such as "datetime", which
		// getMysqlColumnLength maps to a number.
		String sql1=
				"SELECT C.TABLE_NAME,C.COLUMN_NAME," +
				"C.DATA_TYPE, IFNULL(C.CHARACTER_MAXIMUM_LENGTH, "
				+"IFNULL(NUMERIC_PRECISION, "
				+"C.DATA_TYPE)) DATA_LENGTH, "
				+"C.IS_NULLABLE NULLABLE, C.COLUMN_COMMENT COMMENTS "
				+"FROM information_schema.COLUMNS C "
				+"WHERE C.TABLE_SCHEMA = DATABASE() AND C.TABLE_NAME = #TABLE# ";
		//Mysql的SCHEMA的更改查询关联的表
		String sql2=
				"SELECT C.TABLE_NAME,C.COLUMN_NAME," +
				"C.DATA_TYPE, IFNULL(C.CHARACTER_MAXIMUM_LENGTH, "
				+"IFNULL(NUMERIC_PRECISION, "
				+"C.DATA_TYPE)) DATA_LENGTH, "
				+"C.IS_NULLABLE NULLABLE, C.COLUMN_COMMENT COMMENTS "
				+"FROM information_schema.COLUMNS C "
				+"WHERE TABLE_SCHEMA = #SCHEMA# "
				+"AND C.TABLE_NAME = #TABLE# ";
		NamedQueryHelper helper = null;
		if(dataTable.hasSchema()){
			helper =new NamedQueryHelper(sql2);
			helper.bindParameter("SCHEMA", Types.VARCHAR, dataTable.getSchema());
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}else{
			helper =new NamedQueryHelper(sql1);
			helper.bindParameter("TABLE", Types.VARCHAR, dataTable.getTableName());
		}
		List<DynaBean> beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				String columnName=BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				String columnType=BeanUtils.getString(bean, "DATA_TYPE").toUpperCase();
				String comments=BeanUtils.getString(bean, "COMMENTS");
				// Uses the helper because DATA_LENGTH may hold a number, a digit string or a type
				// name.
				int length = getMysqlColumnLength(bean);
				// Only "YES" means nullable.
				boolean nullable="YES".equals(BeanUtils.getString(bean, "NULLABLE"));
				DataType type = DataType.fromMysqlString(columnType);
				DataTableColumn dtc=new DataTableColumn(dataTable, columnName, type, length);
				dtc.setNullable(nullable);
				dtc.setTitle(comments);
				dataTable.colMaps.put(dtc.getName(), dtc);
				dataTable.columns.add(dtc);
			}
		}
		//获取主键
		String sql3="SELECT KCOL.COLUMN_NAME FROM information_schema.TABLE_CONSTRAINTS TCON "
				+"INNER JOIN information_schema.KEY_COLUMN_USAGE KCOL ON TCON.CONSTRAINT_NAME = KCOL.CONSTRAINT_NAME "
				+"AND TCON.TABLE_NAME = KCOL.TABLE_NAME AND TCON.TABLE_SCHEMA = KCOL.TABLE_SCHEMA "
				+"WHERE TCON.TABLE_SCHEMA = #SCHEMA# " + "AND TCON.TABLE_NAME = #TABLE# "
				+"AND TCON.CONSTRAINT_TYPE = 'PRIMARY KEY' ";
		// Without a schema, the tables of the connection's current database are meant.
		String sql4="SELECT KCOL.COLUMN_NAME FROM information_schema.TABLE_CONSTRAINTS TCON "
				+"INNER JOIN information_schema.KEY_COLUMN_USAGE KCOL ON TCON.CONSTRAINT_NAME = KCOL.CONSTRAINT_NAME "
				+"AND TCON.TABLE_NAME = KCOL.TABLE_NAME AND TCON.TABLE_SCHEMA = KCOL.TABLE_SCHEMA "
				+"WHERE TCON.TABLE_SCHEMA = DATABASE() AND TCON.TABLE_NAME = #TABLE# "
				+"AND TCON.CONSTRAINT_TYPE = 'PRIMARY KEY' ";
		//开始查询并构造
		if(dataTable.hasSchema()){
			//当数据表不在本用户中时。
			helper =new NamedQueryHelper(sql3);
			helper.bindParameter("SCHEMA", Types.VARCHAR,dataTable.getSchema());
			helper.bindParameter("TABLE", Types.VARCHAR,dataTable.getTableName());
		}else{
			helper =new NamedQueryHelper(sql4);
			helper.bindParameter("TABLE", Types.VARCHAR,dataTable.getTableName());
		}
		// MySQL keys are read the same way as the columns: from a named schema, or from DATABASE()
		// when no schema is given.
		beans=dao.getListValue(connection, helper);
		if(null != beans&&beans.size()>0){
			for(DynaBean bean:beans){
				String key=BeanUtils.getString(bean, "COLUMN_NAME").toUpperCase();
				DataTableColumn dtc=dataTable.colMaps.get(key);
				if(null == dtc){
					throw new PlatformException("主键字段["+key+"]在所有字段列表中无法匹配！");
				}
				dtc.setPrimaryKey(true);
				dataTable.keys.add(dtc);
				dataTable.keyMaps.put(key, dtc);
			}
		}
	}
	
	/*
	 * Getter And Setter
	 */
	public String getTable() {
		return table;
	}
	public String getSchema() {
		return schema;
	}
	public String getTableName() {
		return tableName;
	}
	/**
	 * Returns the live list held by the cached instance. Changes a caller makes are seen by every
	 * later lookup of this table.
	 */
	public List<DataTableColumn> getKeys() {
		return keys;
	}
	public Map<String, DataTableColumn> getKeyMaps() {
		return keyMaps;
	}
	public List<DataTableColumn> getColumns() {
		return columns;
	}
	public Map<String, DataTableColumn> getColMaps() {
		return colMaps;
	}

	/*
	 * 以下内部类表达式数据表中的所有字段属性
	 * ===================================================================================================================
	 */
	public static class DataTableColumn{
		private String name;
		private DataType type;
		private int length;
		private DataTable table;
		/**
		 * Package-private and set through setters by the loaders. Both start false until the
		 * catalog says otherwise.
		 */
		boolean primaryKey=false;
		boolean nullable=false;
		private String title;
		
		/**
		 * Leaves table null, so getTable on such a column returns null.
		 */
		public DataTableColumn(String name,DataType type,int length){
			this.name=name;
			this.type=type;
			this.length=length;
		}
		public DataTableColumn(DataTable table, String name, DataType type, int length) {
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
		public String toString(){
			return name;
		}
		public String getTitle() {
			// Falls back to the column name when the title is null or empty. A MySQL column with
			// an empty COLUMN_COMMENT therefore shows its name.
			return StringUtils.isEmpty(title)?name:title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * 判断当前表是否支持Insert操作
	 * @return 当表没有字段时不能Insert
	 */
	public boolean canInsert(){
		// A table that the catalog queries did not find has no columns, so it answers false here.
		return this.columns.size()>0;
	}
	
	public DataTableColumn findColumn(String column){
		// The name must be upper-case to match, because every loader upper-cases the colMaps keys.
		return this.colMaps.get(column);
	}
	
	/**
	 * 判断当前表是否支持Update操作
	 * @return 当没有字段或主键，将不支持
	 */
	public boolean canUpdate(){
		// Requires at least one key, since the key is the only way rows are addressed. canDelete
		// applies the same rule.
		return this.columns.size()>0&&this.keys.size()>0;
	}
	
	/**
	 * 判断当前表是否支持Delete 操作
	 * @return 当没有字段或主键，将不支持
	 */
	public boolean canDelete(){
		return this.columns.size()>0&&this.keys.size()>0;
	}
	
	/**
	 * 获取按主键查询单条记录的SQL格式化串
	 * @return 返回 SELECT * FROM TABLE_NAME WHERE ID1 =#ID1# AND ID2 = #ID2#
	 */
	public String getSelectString(){
		if(select==null){
			StringBuilder buffer=new StringBuilder(256);
			// With keys ID1 and ID2 on table HR.EMP, this builds " SELECT * FROM HR.EMP WHERE ID1
			// = #ID1# AND ID2 = #ID2#". The key order is the order in which the catalog query
			// returned them.
			buffer.append(" SELECT * FROM ").append(table).append(" WHERE ");
			boolean first=true;
			for(DataTableColumn skey:this.keys){
				if(!first){buffer.append(" AND ");}
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first=false;
			}
			select=buffer.toString();
		}
		return select;
	}
	/**
	 * 获取按主键查询单条记录的是否存在的SQL格式化串
	 * @return 返回 SELECT COUNT(1) CNT FROM TABLE_NAME WHERE ID1 =#ID1# AND ID2 = #ID2#
	 */
	public String getExistsByKeyString(){
		if(existByKey==null){
			StringBuilder buffer=new StringBuilder(256);
			// Built the same way as the select template, but counts matches as CNT. For keys ID1
			// and ID2 the WHERE clause is "ID1 = #ID1# AND ID2 = #ID2#".
			buffer.append(" SELECT COUNT(1) CNT FROM ").append(table).append(" WHERE ");
			boolean first=true;
			for(DataTableColumn skey:this.keys){
				if(!first){buffer.append(" AND ");}
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first=false;
			}
			existByKey=buffer.toString();
		}
		return existByKey;
	}
	/**
	 * 获取按主键删除单条记录的SQL格式化串
	 * @return 返回 DELETE FROM TABLE_NAME WHERE ID1 =#ID1# AND ID2 = #ID2#
	 */
	public String getDeleteString(){
		if(delete==null){
			StringBuilder buffer=new StringBuilder(256);
			// Built like the other templates, so with one key ID it reads " DELETE FROM HR.EMP
			// WHERE ID = #ID#".
			buffer.append(" DELETE FROM ").append(table).append(" WHERE ");
			boolean first=true;
			for(DataTableColumn skey:this.keys){
				if(!first){buffer.append(" AND ");}
				buffer.append(skey.getName()).append(" = ").append("#").append(skey.getName()).append("#");
				first=false;
			}
			delete=buffer.toString();
		}
		return delete;
	}
	
	public String getJndi() {
		return jndi;
	}
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	@Override
	public String toString() {
		return this.table;
	}
	/**
	 * 获取所有的主键
	 */
	public List<String> getKeysStringList(){
		// Returns a new list each call, so changes to it do not touch the table. Its order follows
		// the HashMap key set, which can differ from the order in getKeys.
		List<String> list = new ArrayList<String>();
		if(null != keyMaps && keyMaps.size() > 0){
			Iterator<String> iter = this.keyMaps.keySet().iterator();
			while(iter.hasNext()){
				list.add(iter.next());
			}
		}
		return list;
	}
	
	/**
	 * 获取Mysql的DataLength需要特殊处理的类型
	 */
	private static int getMysqlColumnLength(final DynaBean bean) {
		// Lengths for date and time types, used only when DATA_LENGTH holds a type name instead of
		// a number. The map is rebuilt on every call.
		Map<String, Integer> mysqlDateLen = new HashMap<String,Integer>();
		mysqlDateLen.put("DATE", 3);
		mysqlDateLen.put("DATETIME", 8);
		mysqlDateLen.put("TIMESTAMP", 4);
		mysqlDateLen.put("TIME", 3);
		mysqlDateLen.put("YEAR", 1);
		
		// A null value gives 0, a Number gives its int value, and any other value is parsed as
		// text.
		Object obj = bean.get("DATA_LENGTH");
		if(obj == null){
			return 0;
		}else if(obj instanceof Number){
			return ((Number) obj).intValue();
		}else{
			try{
				return Integer.valueOf(obj.toString());
			}catch(Exception ex){
				// Digits that will not parse as int exceed 2147483647, so the length is capped at
				// Integer.MAX_VALUE.
				if(StringUtils.isNumeric(obj.toString()))
					return Integer.MAX_VALUE;
				// For text that is not a number, the upper-cased DATA_TYPE chooses the length:
				// "datetime" gives 8. A type name not in the map throws PlatformException.
				Object dataType = bean.get("DATA_TYPE");
				if(null != dataType && mysqlDateLen.containsKey(dataType.toString().toUpperCase())){
					return mysqlDateLen.get(dataType.toString().toUpperCase());
				}else{
					throw new PlatformException("不能将一个非数字[DATA_LENGTH]字段转换成整形值");
				}
			}
		}
	}
}
