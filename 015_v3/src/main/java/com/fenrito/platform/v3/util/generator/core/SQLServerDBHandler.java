/*
 * Answers schema questions and runs schema changes against a SQL Server database, with the same
 * methods as the Oracle handler but using SQL Server catalog tables and column types. Each call
 * opens its own connection from the pool named by jndi (or by the name passed to
 * getTableComments), reads or writes, and closes everything in finally. Column comments come from
 * SYSPROPERTIES when that table can be queried, and otherwise from SYS.EXTENDED_PROPERTIES.
 * Primary keys come from JDBC metadata rather than from SQL. The DDL methods turn off auto-commit,
 * commit on success and roll back on failure, and every failure is rethrown as a
 * PlatformException.
 */
package com.fenrito.platform.v3.util.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLServer数据库处理
 */
public class SQLServerDBHandler implements ISystemDBHandler
{
    /**
     * 连接池的名称
     */
    private String jndi;

    @Override
    public String getJndi()
    {
        return jndi;
    }

    @Override
    public void setJndi(String jndi)
    {
        this.jndi = jndi;
    }

    public SQLServerDBHandler()
    {
    }

    /**
     * This pool name is used by every method except the two-argument getTableComments.
     */
    public SQLServerDBHandler(String jndi)
    {
        this.jndi = jndi;
    }

    @Override
    public List<String> getPrimaryKey(String owner, String tableName)
    {
        JdbcDAO jdbc = new JdbcDAO(this.getJndi());
        Connection conn = null;
        ResultSet rs = null;
        List<String> keys = new java.util.ArrayList<String>();
        try
        {
            conn = jdbc.getConnection();
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // Null catalog and schema apply no filter on those, so the owner argument is ignored
            // and keys of a same-named table in any schema are returned. The table name is
            // upper-cased before the lookup.
            rs = dbMetaData.getPrimaryKeys(null, null, tableName.toUpperCase());
            while (rs.next())
            {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("数据库获取注释出错", e);
        }
        finally
        {
            CloseUtils.closeResultSets(rs);
            // Only a result set and a connection exist here; there is no statement to close.
            CloseUtils.closeConnections(conn);
        }
        return keys;
    }

    @Override
    public Map<String, String> getTableComments(String tableName, String jndiName)
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> map = new HashMap<String, String>();
        try
        {
            conn = new JdbcDAO(jndiName).getConnection();
            // 判断是否是sqlserver2000
            boolean sqlserver2000 = true;
            // Probe query: if selecting from SYSPROPERTIES succeeds, the flag stays true. Any
            // exception, such as the table not existing, switches to the extended-properties join.
            // The probe's result set is never read.
            try
            {
                ps = conn.prepareStatement("SELECT 1 FROM SYSPROPERTIES");
                ps.executeQuery();
            }
            catch (Exception e)
            {
                sqlserver2000 = false;
            }
            finally
            {
                // Closed here so that ps can be reused for the real query; the outer finally then
                // closes only the second statement.
                CloseUtils.closeStatements(ps);
            }
            StringBuilder sql = new StringBuilder();
            if (sqlserver2000)
            {
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                // The LEFT JOIN keeps columns that have no description; those map to null in the
                // result.
                sql.append("LEFT  JOIN SYSPROPERTIES B ON A.ID=B.ID AND A.COLID=B.SMALLID ");
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            }
            else
            {
                sql.append("SELECT A.NAME,B.VALUE    FROM SYSCOLUMNS A ");
                sql.append("LEFT  JOIN SYS.EXTENDED_PROPERTIES B ON A.ID=B.MAJOR_ID AND A.COLID=B.MINOR_ID ");
                // The table name is matched case-insensitively against SYSOBJECTS names, which
                // carry no schema part, so a prefixed name such as 'dbo.T_A' matches nothing.
                sql.append("INNER JOIN SYSOBJECTS    C ON A.ID=C.ID AND UPPER(C.NAME)=? ");
            }
            ps = conn.prepareStatement(sql.toString());
            ps.setString(1, tableName.toUpperCase());
            rs = ps.executeQuery();
            while (rs.next())
            {
                // Keyed by column name. When a name is read more than once, for example from
                // same-named tables in two schemas, the last value read wins.
                map.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        }
        finally
        {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return map;
    }

    @Override
    public Map<String, String> getTableComments(String tableName)
    {
        return this.getTableComments(tableName, this.getJndi());
    }

    @Override
    public List<String> getAllTables()
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> listTables = new java.util.ArrayList<String>();
        try
        {
            StringBuilder sql = new StringBuilder();
            // TYPE='U' selects user tables; names come back without a schema prefix.
            sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE='U' ");
            conn = new JdbcDAO(this.getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                listTables.add(rs.getString("NAME"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("SQLServer数据库获取注释出错", e);
        }
        finally
        {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return listTables;
    }

    @Override
    public List<String> getUserTables()
    {
        // Both table-list methods return the same names for SQL Server.
        return this.getAllTables();
    }

    @Override
    public void createTable(String table, String... primaryKey)
    {
        Statement stat = null;
        Connection connection = null;
        try
        {
            String columns = "";
            String pks = "";
            boolean first = true;
            for (String pk : primaryKey)
            {
                if (!first)
                {
                    columns += ",";
                    pks += ",";
                }
                // NOT NULL is needed because the primary key is added afterwards, and SQL Server
                // refuses a primary key over nullable columns. For keys ID and CODE on T_A, sql1
                // is 'CREATE TABLE T_A(ID VARCHAR(100) NOT NULL ,CODE VARCHAR(100) NOT NULL )' and
                // sql2 is 'ALTER TABLE T_A ADD PRIMARY KEY(ID,CODE)'.
                columns += (pk + " VARCHAR(100) NOT NULL ");
                pks += pk;
                first = false;
            }
            // 生成创建表语句
            String sql1 = "CREATE TABLE " + table + "(" + columns + ")";
            String sql2 = "ALTER TABLE " + table + " ADD PRIMARY KEY(" + pks + ")";
            connection = new JdbcDAO(this.getJndi()).getConnection();
            connection.setAutoCommit(false);
            stat = connection.createStatement();
            // Both statements run in one transaction, so if the ALTER fails the rollback also
            // undoes the CREATE. With no keys, sql1 has an empty column list and fails first.
            stat.executeUpdate(sql1);
            stat.executeUpdate(sql2);
            connection.commit();
        }
        catch (Exception e)
        {
            JdbcDAO.rollback(connection);
            throw new PlatformException("SQL SERVER数据库创建数据库表->[" + table + "]出错!", e);
        }
        finally
        {
            CloseUtils.closeStatements(stat);
            CloseUtils.closeConnections(connection);
        }
    }

    @Override
    public void addColumn(String table, String column, Integer type)
    {
        Statement stat = null;
        Connection connection = null;
        try
        {
            connection = new JdbcDAO(this.getJndi()).getConnection();
            connection.setAutoCommit(false);
            stat = connection.createStatement();
            String sType = parseStringType(type);
            // With table T_A, column D and type 92, this runs 'ALTER TABLE T_A ADD D TIME(7)'.
            String sql = "ALTER TABLE " + table + " ADD " + column + " " + sType;
            stat.executeUpdate(sql);
            connection.commit();
        }
        catch (Exception e)
        {
            JdbcDAO.rollback(connection);
            throw new PlatformException("SQL SERVER数据库为数据库表->[" + table + "]增加字段->[" + column + "]出错!", e);
        }
        finally
        {
            CloseUtils.closeStatements(stat);
            CloseUtils.closeConnections(connection);
        }
    }

    public String parseStringType(Integer type)
    {
        // A null type fails here with NullPointerException on unboxing.
        if (12 == type.intValue())
        {
            return "VARCHAR(100)";

        }
        // Unlike the Oracle mapping, 92 is split off into TIME(7), while 91 and 93 give DATETIME.
        if (91 == type || 93 == type)
        {
            return "DATETIME";
        }
        if (92 == type)
        {
            return "TIME(7)";
        }
        if (4 == type)
        {
            return "INT";
        }
        if (6 == type || 8 == type || 2 == type || 3 == type)
        {
            return "NUMERIC(16,2)";
        }
        // Codes 2005 and 2004 map to TEXT and IMAGE, where the Oracle handler uses CLOB and BLOB.
        if (2005 == type)
        {
            return "TEXT";
        }
        if (2004 == type)
        {
            return "IMAGE";
        }
        // Unlisted codes end here, and addColumn rewraps the exception with the table and column
        // names.
        throw new PlatformException("增加字段时,不支持的数据类型->[" + type + "]");

    }
}
