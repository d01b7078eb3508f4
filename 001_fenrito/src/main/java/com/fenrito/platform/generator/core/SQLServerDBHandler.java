/*
 * Implements the SQL Server database handler: it reads table metadata (primary keys, column
 * descriptions, table names) and issues DDL to create tables and add columns. Each method opens
 * its own connection through a JdbcDAO built from the stored JNDI name, or from a caller-supplied
 * one in the two-argument getTableComments. Each method closes its statements and connection in a
 * finally block, so no connection is held between calls. Failures are wrapped in
 * PlatformException, and the two DDL methods turn off auto-commit and roll back before rethrowing.
 */
package com.fenrito.platform.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLServerDBHandler implements ISystemDBHandler {

    /**
     * JNDI name handed to JdbcDAO; it is read only when a method runs, so it may be set after
     * construction.
     */
    private String jndi;

    /**
     * 获取数据源
     * @return 数据源
     */
    @Override
    public String getJndi() {
        return jndi;
    }

    /**
     * 设置数据源
     * @param jndi 数据源
     */
    @Override
    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    /**
     * 构造函数
     */
    public SQLServerDBHandler() {

    }

    /**
     * 构造函数
     * @param jndi 数据源
     */
    public SQLServerDBHandler(String jndi) {
        this.jndi = jndi;
    }

    /**
     * 获取数据表主键字段名称
     * @param owner 数据库用户名
     * @param tableName 数据表名称
     * @return
     */
    @Override
    public List<String> getPrimaryKey(String owner, String tableName) {
    	JdbcDAO jdbc=new JdbcDAO(getJndi());
        Connection conn = null;
        ResultSet rs = null;

        List<String> keys = new ArrayList<String>();
        try {
            conn = jdbc.getConnection();
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // Catalog and schema are passed as null, so keys are found by table name alone; the
            // name is upper-cased first, so "orders" is requested as "ORDERS". Key columns come
            // back in result-set order.
            rs = dbMetaData.getPrimaryKeys(null, null, tableName.toUpperCase());

            while (rs.next()) {
                keys.add(rs.getString("COLUMN_NAME"));
            }
            return keys;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("数据库获取注释出错",e);
        } finally{
        	CloseUtils.closeResultSets(rs);
        	CloseUtils.closeConnections(conn);
        }
    }

    /**
     * 获取表中字段对应的说明
     * @param tableName 表名
     * @param jndi 数据源
     * @return
     */
    @Override
    public Map<String, String> getTableComments(String tableName, String jndi) {
    	Connection conn = null;
        
        PreparedStatement ps = null;
        ResultSet rs = null;

        Map<String, String> map = new HashMap<String, String>();
        try {
            conn = new JdbcDAO(jndi).getConnection();
            //判断是2000还是2005+
            boolean sqlserver2000 = true;
            // The version is found by probing: if the SYSPROPERTIES query throws, the server is
            // treated as 2005 or later and sys.extended_properties is joined instead. The probe
            // statement is closed in its own finally, so ps can be reused below.
            try{
                ps = conn.prepareStatement("SELECT 1 FROM SYSPROPERTIES");
                ps.executeQuery();
            } catch(Exception e){
                sqlserver2000 = false;
            } finally{
            	CloseUtils.closeStatements(ps);
            }
            //根据不同数据库版本获取不同的SQL语句
            StringBuilder sql = new StringBuilder();
            if(sqlserver2000){
                // LEFT JOIN keeps columns that have no description, which map to a null value;
                // comparing UPPER(C.NAME) with the upper-cased argument makes the table match
                // case-insensitive.
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                sql.append("LEFT  JOIN SYSPROPERTIES B ON A.ID=B.ID AND A.COLID=B.SMALLID ");
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            } else{
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                sql.append("LEFT  JOIN SYS.EXTENDED_PROPERTIES B ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID ");
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            }
            
            ps = conn.prepareStatement(sql.toString());
            ps.setString(1, tableName.toUpperCase());

            rs = ps.executeQuery();

            while (rs.next()) {
                // Keys are column names; if the join yields several property rows for one column,
                // put keeps the value from the last row read.
                map.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        }finally{
        	CloseUtils.closeResultSets(rs);
        	CloseUtils.closeStatements(ps);
        	CloseUtils.closeConnections(conn);
        }
        return map;
    }

    /**
     * 获取表中字段对应的说明
     * @param tableName 表名
     * @return
     */
    @Override
    public Map<String, String> getTableComments(String tableName) {
        return getTableComments(tableName, getJndi());
    }
    
    /**
     * 获取所有的表名称
     * @return
     */
    @Override
    public List<String> getAllTables() {
    	Connection conn = null;
        
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<String> listTables = new ArrayList<String>();
        try {
            StringBuilder sql = new StringBuilder();
            // TYPE='U' limits SYSOBJECTS to user tables, leaving out views, system tables and
            // procedures.
            sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE='U' ");
            
            conn = new JdbcDAO(getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());

            rs = ps.executeQuery();

            while(rs.next())
            	listTables.add(rs.getString("NAME"));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        }finally{
        	CloseUtils.closeResultSets(rs);
        	CloseUtils.closeStatements(ps);
        	CloseUtils.closeConnections(conn);
        }
        return listTables;
    }

	/**
	 * 获取当前用户所拥有的数据表
	 * @return
	 */
	@Override
	public List<String> getUserTables() {
		
		// No owner filter applies here, so this returns the same list as getAllTables.
		return getAllTables();
	}

	/**
	 * 创建数据表
	 * @param table 表名
	 * @param primaryKey 主键字段名称列表
	 */
	@Override
	public void createTable(String table,String... primaryKey) {
		Statement stat=null;
		Connection connection=null;
		try{
			String columns = "";
			String pks = "";
			boolean first = true; //控制显示
			// Each key column is created as VARCHAR(100) NOT NULL. With no keys both lists stay
			// empty, the generated CREATE TABLE T() is rejected by the database, and the error
			// surfaces as PlatformException after rollback.
			for(String pk : primaryKey){
				// Builds the column list and key list together, separated by commas. For table T
				// with keys A and B, this yields CREATE TABLE T(A VARCHAR(100) NOT NULL ,B
				// VARCHAR(100) NOT NULL ) and ADD PRIMARY KEY(A,B).
				if(!first){ columns += ","; pks += ",";}
				columns += pk + " VARCHAR(100) NOT NULL ";
				pks += pk;
				first = false; //以后就得加逗号了
			}
			
			//创建SQL
			String sql1 = "CREATE TABLE " + table + "(" + columns + ")";
			String sql2 = "ALTER TABLE " + table + " ADD PRIMARY KEY("+pks+")";
			
			connection = new JdbcDAO(getJndi()).getConnection();
			// With auto-commit off, the CREATE and the ALTER are committed by a single commit, and
			// a failure in either one goes through the rollback in the catch.
			connection.setAutoCommit(false);
			
			stat=connection.createStatement();
			stat.executeUpdate(sql1);
			stat.executeUpdate(sql2);
			connection.commit();
		}catch(Exception e){
			JdbcDAO.rollback(connection);
			throw new PlatformException("SQL SERVER数据库创建数据库表->["+table+"]出错!",e);
		}finally{
			CloseUtils.closeStatements(stat);
			CloseUtils.closeConnections(connection);
		}
	}

	/**
	 * 为数据库表增加字段
	 * @param table 表名
	 * @param column 字段名称
	 * @param type 字段类型
	 */
	@Override
	public void addColumn(String table, String column, Integer type) {
		Statement stat=null;
		Connection connection = null;
		try{
			connection = new JdbcDAO(getJndi()).getConnection();
			connection.setAutoCommit(false);
			
			stat=connection.createStatement();
			// parseStringType runs inside the try, so an unsupported type is caught below, rolled
			// back and rethrown inside a second PlatformException that names the table and column.
			String sType = parseStringType(type);
			String sql = "ALTER TABLE " + table + " ADD " + column + " " + sType;
			stat.executeUpdate(sql);
			connection.commit();
		}catch(Exception e){
			JdbcDAO.rollback(connection);
			throw new PlatformException("SQL SERVER数据库为数据库表->["+table+"]增加字段->["+column+"]出错!",e);
		}finally{
			CloseUtils.closeStatements(stat);
			CloseUtils.closeConnections(connection);
		}
	}
	
	/**
	 * 转换数据字段类型
	 * @param type 字段类型
	 * @return
	 */
	public String parseStringType(Integer type){
		// The int constant is compared with the Integer argument by unboxing it, so a null type
		// throws NullPointerException here. Types.DATE and Types.TIMESTAMP both give DATETIME, and
		// DOUBLE, FLOAT, DECIMAL and NUMERIC all give NUMERIC(16,2).
		if(Types.VARCHAR == type)
			return "VARCHAR(100)";
        else if(Types.TIMESTAMP == type || Types.DATE == type)
        	return "DATETIME";
        else if(Types.TIME == type)
            return "TIME(7)";
        else if(Types.INTEGER == type)
            return "INT";
        else if(Types.NUMERIC == type || Types.DECIMAL == type || Types.DOUBLE == type || Types.FLOAT == type)
        	 return "NUMERIC(16,2)";
        else if(Types.CLOB == type)
            return "TEXT";
        else if(Types.BLOB == type)
            return "IMAGE";
        // Reached for any type not matched above, for example Types.BOOLEAN.
        throw new PlatformException("增加字段时,不支持的数据类型->["+type+"]");
	}
}
