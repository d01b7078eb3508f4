/*
 * Provides JDBC helpers: null-tolerant close, commit and rollback over varargs, primary-key and
 * table-comment lookups, and table changes made through a database-specific handler. getDBHandler
 * reads the database type from a JdbcDAO for the given data source name and picks the Oracle, SQL
 * Server or MySQL handler. findTableComments, createTable and addColumn all delegate to that
 * handler. Overloads without a data source name pass null down to JdbcDAO. findPkStr builds on
 * findPkList.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.generator.core.MySQLDBHandler;
import com.fenrito.platform.generator.core.OracleDBHandler;
import com.fenrito.platform.generator.core.SQLServerDBHandler;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JDBC工具类，提供关闭Connection ResultSet Statement JDBC对象的公用方法
 * 提供批量关闭以及挨个关闭的功能
 * 
 */
public class DBUtils {

	/**
	 * Each close failure is printed and swallowed, so the remaining objects are still closed.
	 */
	public static void close(Connection ...conns) {
		 if(null != conns && 0 < conns.length){
			 for(Connection conn : conns){
				if (null != conn) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			 }
		 }
	}
	
	public static void close(Statement ...statements) {
		if(null != statements && 0 < statements.length){
			for(Statement statement : statements){
				if (null != statement) {
					try {
						statement.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void close(ResultSet ...resultSets) {
		if(null != resultSets && 0 < resultSets.length){
			for(ResultSet resultSet : resultSets){
				if (null != resultSet) {
					try {
						resultSet.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * 提交数据库事务，此提交会提交所有的事务
	 * @throws SQLException 
	 */
	public static void commit(Connection... conns) throws SQLException
	{
		 // Unlike rollback, the first SQLException stops the loop and propagates, so later
		 // connections are not committed.
		 if(null != conns && 0 < conns.length){
			 for(Connection conn : conns){
				 if(null != conn){
					 conn.commit();
				 }
			 }
		 }
	}
	
	/**
	 * RollBack回滚数据库事务，此提交会回滚所有的事务
	 * 累计回滚
	 */
	public static void rollback(Connection... conns)
	{
		 if(null != conns && 0 < conns.length){
			 for(Connection conn : conns){
				 if(null != conn){
					 try {
						conn.rollback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			 }
		 }
	}
	
    /**
     * 根据表名查询主键列表
     * 
     * @param table
     *            表名
     * @param jndi
     *            数据源
     * @return
     */
    public static List<String> findPkList(String table, String jndi) {
    	List<String> pkList = new ArrayList<String>();
        Connection conn = null;
        ResultSet resultSet  = null;
        try {
        	JdbcDAO dao = new JdbcDAO(jndi);
	        conn = dao.getConnection();
	        DatabaseType dbType = dao.getDatabaseType();
	        DatabaseMetaData dbmd = conn.getMetaData();
	        String schame = null;
	        // On Oracle the schema is the login user name; elsewhere a null schema means the
	        // schema does not narrow the search.
	        if(dbType == DatabaseType.ORACLE){
	        	schame = dbmd.getUserName();
	        }
            // The table name is upper-cased before the lookup; column 4 of getPrimaryKeys is
            // COLUMN_NAME.
            resultSet = dbmd.getPrimaryKeys(null, schame, table.toUpperCase());
            
            while (resultSet.next()) {
                pkList.add(resultSet.getString(4));
            }
        } catch (Exception e) {
            // Any failure is wrapped in a PlatformException, and the finally block closes the
            // result set and connection in either case.
            throw new PlatformException("获取指定的数据表主键出错 :" + e.getMessage(), e);
        } finally {
            DBUtils.close(resultSet);
            DBUtils.close(conn);
        }
        // A table with no primary key is treated as an error rather than an empty result.
        if(pkList.size()==0){
        	throw new PlatformException("没有获取到指定的数据表主键!");
        }
        return pkList;
    }
    
    /**
     * 根据表名查询主键.如果联合主键，则多个主键之间用逗号分隔
     * 
     * @param table
     *            表名
     * @param jndi
     *            数据源
     * @return
     */
    public static String findPkStr(String table, String jndi) {
    	List<String> pkList = findPkList(table, jndi);
    	StringBuilder pk = new StringBuilder();
        if(pkList != null && pkList.size()>0){
        	for(String p : pkList){
        		pk.append(p).append(",");
        	}
        	// Drops the trailing comma: ["ID","SEQ"] builds "ID,SEQ," and becomes "ID,SEQ".
        	pk = pk.deleteCharAt(pk.length()-1);
        }
        return pk.toString();
    }
    
    /**
     * 获取数据库表名列表以及所属注释信息
     * @param table 表名
     * @param jndi 数据源
     * @return
     */
    public static Map<String,String> findTableComments(String table, String jndi){
    	ISystemDBHandler dbHandler = getDBHandler(jndi);
    	return dbHandler.getTableComments(table, jndi);
    }
    
    /**
     * 获取数据库表名列表以及所属注释信息
     * @param table 表名
     * @return
     */
    public static Map<String,String> findTableComments(String table) {
    	return findTableComments(table,null);
    }
    
    
    public static ISystemDBHandler getDBHandler(String jndi){
    	JdbcDAO dao = new JdbcDAO(jndi);
        DatabaseType dbType = dao.getDatabaseType();
        ISystemDBHandler dbHandler = null;
        if(dbType == DatabaseType.ORACLE){
        	dbHandler = new OracleDBHandler(jndi);
        }else if(dbType == DatabaseType.MSSQL || dbType == DatabaseType.MSSQL2005 || dbType == DatabaseType.MSSQL2008){
        	dbHandler = new SQLServerDBHandler(jndi);
        }else if(dbType == DatabaseType.MYSQL){
        	dbHandler = new MySQLDBHandler(jndi);
        }else{
        	throw new PlatformException("不支持的数据库类型! ->[jndi:"+jndi+"]");
        }
        return dbHandler;
    }
    
    public static ISystemDBHandler getDBHandler(){
       return getDBHandler(null);
    }

    /**
     * 创建一个基础的数据表,指定主键
     * @param table 表名
     * @param primaryKey 主键
     */
    public static void createTable(String table, String... primaryKey) {

    	// Goes through getDBHandler(), which uses a null data source name.
    	createTable(true,null,table,primaryKey);
    }
    
    /**
     * 创建一个基础的数据表，指定相关的参数
     * @param useDefaultJndi 是否使用默认的数据源
     * @param jndi 数据源
     * @param table 表名
     * @param primaryKey 主键。
     */
    public static void createTable(boolean useDefaultJndi,String jndi,String table, String... primaryKey){
    	
    	// When useDefaultJndi is true, the jndi argument is ignored.
    	if(useDefaultJndi){
    		getDBHandler().createTable(table, primaryKey);
    	}else{
    		getDBHandler(jndi).createTable(table, primaryKey);
    	}
    }
    /**
     * 在已有的数据表中追加字段，指定字段名的方式
     * @param table 表名
     * @param column 字段名
     * @param type 字段类型
     */
    public static void  addColumn(String table,String column,Integer type){
    	addColumn(null,table,column,type);
    }
    
    /**
     * 在已有的数据表中追加字段，指定字段名与数据源的方式 
     * @param jndi 数据源
     * @param table 表名
     * @param column 字段名
     * @param type 字段类型
     */
    public static void  addColumn(String jndi, String table,String column,Integer type){
    	getDBHandler(jndi).addColumn(table, column, type);
    }
    
    /**
     * 判断当前环境下是否存在指定名字的数据源
     * @param jndi 数据源名字
     * @return 
     */
    public static boolean  isExistJndi(String jndi){
    	boolean exist = true;
    	// A null or empty name returns true without any connection attempt.
    	if(!StringUtils.isEmpty(jndi)){
	    	JdbcDAO dao = new JdbcDAO();
			Connection connection = null;
			try {
				// Any exception while opening the connection counts as the data source not
				// existing; the connection is closed either way.
				connection = dao.getConnection(jndi);
			} catch (Exception e) {
				exist = false;
			} finally {
				CloseUtils.close(connection);
			} 
    	}
    	return exist;
    }
}
