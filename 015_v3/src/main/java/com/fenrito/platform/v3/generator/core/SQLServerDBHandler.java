/*
 * Implements the SQL Server side of the system database handler: it reads table metadata (primary
 * keys, column comments, user tables) and runs DDL to create tables and add columns. Each method
 * opens its own connection through a JdbcDAO built from a data source name and closes it in a
 * finally block. Every failure is rethrown as a PlatformException. To read column comments, the
 * code first probes whether SYSPROPERTIES can be queried and then picks the catalog table to join.
 * The two DDL methods turn off autocommit, commit after their statements and roll back on error,
 * and addColumn uses parseStringType to turn a java.sql.Types code into a column type.
 */
package com.fenrito.platform.v3.generator.core;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;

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
     * Data source name handed to JdbcDAO by every method except the two-argument getTableComments,
     * which takes its own name.
     */
    private String jndi;

    @Override
    public String getJndi() {
        return jndi;
    }

    @Override
    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    /**
     * Leaves jndi unset until setJndi is called, which is how SystemDbLoader creates this handler.
     */
    public SQLServerDBHandler() {
    }

    public SQLServerDBHandler(String jndi) {
        this.jndi = jndi;
    }

    /**
     * 获取主键
     *
     * @param owner     模式
     * @param tableName 表名
     * @return 表主键
     */
    @Override
    public List<String> getPrimaryKey(String owner, String tableName) {
        JdbcDAO jdbc = new JdbcDAO(getJndi());
        Connection conn = null;
        ResultSet rs = null;
        List<String> keys = new ArrayList<String>();
        try {
            conn = jdbc.getConnection();
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // Catalog and schema are passed as null, so the owner argument plays no part and the
            // upper-cased table name is matched without narrowing by schema.
            rs = dbMetaData.getPrimaryKeys(null, null,
                    tableName.toUpperCase());
            while (rs.next()) {
                // Adds one entry per key column, so a composite key gives several names, and a
                // table without a key gives an empty list.
                keys.add(rs.getString("COLUMN_NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("数据库获取注释出错", e);
        } finally {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeConnections(conn);
        }
        return keys;
    }

    /**
     * 获取表字段注释
     *
     * @param tableName 表名
     * @param jndiName  数据源名称
     * @return 注释表
     */
    @Override
    public Map<String, String> getTableComments(String tableName, String jndiName) {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            conn = new JdbcDAO(jndiName).getConnection();
            // A successful SELECT on SYSPROPERTIES means that catalog table exists and is joined.
            // Any exception from the probe, whatever its cause, switches to
            // SYS.EXTENDED_PROPERTIES.
            boolean sqlserver2000 = true;
            try {// 判断是否是sqlserver2000版本
                ps = conn.prepareStatement("SELECT 1 FROM SYSPROPERTIES");
                ps.executeQuery();
            } catch (Exception e) {
                sqlserver2000 = false;
            } finally {
                // The probe statement is closed here so that ps can be reused for the real query.
                // The probe's result rows are never read.
                CloseUtils.closeStatements(ps);
            }
            StringBuilder sql = new StringBuilder();
            if (sqlserver2000) {
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                // The LEFT JOIN keeps columns that have no comment, so those columns map to a null
                // value.
                sql.append("LEFT  JOIN SYSPROPERTIES B ON A.ID=B.ID AND A.COLID=B.SMALLID ");
                // Both sides are upper-cased, so the table name is matched without regard to case
                // against any SYSOBJECTS entry of that name.
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            } else {
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                sql.append("LEFT  JOIN SYS.EXTENDED_PROPERTIES B ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID ");
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            }
            ps = conn.prepareStatement(sql.toString());
            ps.setString(1, tableName.toUpperCase());
            rs = ps.executeQuery();
            while (rs.next()) {
                // Maps each column name to its comment. If a column has several property rows, the
                // last row read overwrites the earlier ones.
                map.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        } finally {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return map;
    }

    @Override
    public Map<String, String> getTableComments(String tableName) {
        // Same lookup, using this handler's own jndi.
        return this.getTableComments(tableName, this.getJndi());
    }

    /**
     * 获取所有的表清单
     *
     * @return 所有的表清单
     */
    @Override
    public List<String> getAllTables() {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> listTables = new ArrayList<String>();
        try {
            StringBuilder sql = new StringBuilder();
            // TYPE='U' limits the result to user tables. Names come back without a schema prefix.
            sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE='U' ");
            conn = new JdbcDAO(getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                listTables.add(rs.getString("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        } finally {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return listTables;
    }

    /**
     * 获取所有的用户表清单
     *
     * @return 所有的用户表清单
     */
    @Override
    public List<String> getUserTables() {
        // Returns exactly the list from getAllTables; there is no further filtering.
        return this.getAllTables();
    }

    /**
     * 创建平台数据库表
     *
     * @param table      表名
     * @param primaryKey 表的主键
     */
    @Override
    public void createTable(String table, String... primaryKey) {
        Statement stat = null;
        Connection connection = null;
        try {
            String columns = "";
            String pks = "";
            boolean first = true;
            // Every key column becomes VARCHAR(100) NOT NULL, and no other columns are created.
            // For keys ("ID","CODE") this gives columns "ID VARCHAR(100) NOT NULL ,CODE
            // VARCHAR(100) NOT NULL " and pks "ID,CODE".
            for (String pk : primaryKey) {
                if (!first) {
                    columns += ",";
                    pks += ",";
                }
                columns += (pk + " VARCHAR(100) NOT NULL ");
                pks += pk;
                first = false;
            }
            // Table and key names are placed into the statement text as given.
            String sql1 = "CREATE TABLE " + table + "(" + columns + ")";
            String sql2 = "ALTER TABLE " + table + " ADD PRIMARY KEY(" + pks
                    + ")";
            connection = new JdbcDAO(getJndi()).getConnection();
            // With autocommit off, the CREATE and the ALTER are committed together, and an error
            // in either one reaches the rollback in the catch block.
            connection.setAutoCommit(false);
            stat = connection.createStatement();
            stat.executeUpdate(sql1);
            stat.executeUpdate(sql2);
            connection.commit();
        } catch (Exception e) {
            // Rolls back before rethrowing. The connection is still closed in the finally block.
            JdbcDAO.rollback(connection);
            throw new PlatformException("SQL SERVER数据库创建数据库表->[" + table
                    + "]出错!", e);
        } finally {
            CloseUtils.closeStatements(stat);
            CloseUtils.closeConnections(connection);
        }
    }

    @Override
    public void addColumn(String table, String column, Integer type) {
        Statement stat = null;
        Connection connection = null;
        try {
            connection = new JdbcDAO(getJndi()).getConnection();
            connection.setAutoCommit(false);
            stat = connection.createStatement();
            // An unsupported type throws here, inside the try block, so the error is rewrapped
            // with the table and column message and nothing is executed.
            String sType = parseStringType(type);
            String sql = "ALTER TABLE " + table + " ADD " + column + " " + sType;
            stat.executeUpdate(sql);
            connection.commit();
        } catch (Exception e) {
            JdbcDAO.rollback(connection);
            throw new PlatformException("SQL SERVER数据库为数据库表->[" + table
                    + "]增加字段->[" + column + "]出错!", e);
        } finally {
            CloseUtils.closeStatements(stat);
            CloseUtils.closeConnections(connection);
        }
    }

    /**
     * Each comparison unboxes type. Both DATE and TIMESTAMP map to DATETIME, and all four numeric
     * codes map to NUMERIC(16,2). Any other code throws a PlatformException.
     */
    public String parseStringType(Integer type) {
        if (Types.VARCHAR == (type)) {
            return "VARCHAR(100)";
        } else if (Types.TIMESTAMP == (type) || Types.DATE == (type)) {
            return "DATETIME";
        } else if (Types.TIME == (type)) {
            return "TIME(7)";
        } else if (Types.INTEGER == (type)) {
            return "INT";
        } else if (Types.DECIMAL == (type) || Types.NUMERIC == (type)
                || Types.DOUBLE == (type) || Types.FLOAT == (type)) {
            return "NUMERIC(16,2)";
        } else if (Types.CLOB == (type)) {
            return "TEXT";
        } else if (Types.BLOB == (type)) {
            return "IMAGE";
        } else {
            throw new PlatformException("增加字段时,不支持的数据类型->[" + type + "]");
        }
    }
}
