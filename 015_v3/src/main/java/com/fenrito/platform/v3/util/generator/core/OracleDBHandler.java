/*
 * Answers schema questions and runs schema changes against an Oracle database, reached through the
 * connection pool named by jndi. The read methods (primary keys, column comments, table lists)
 * each open a fresh connection and run one query against the ALL_, USER_ or DBA_ dictionary views.
 * They copy one or two columns of every row into a list or map, then close the result set,
 * statement and connection in finally. The write methods build DDL by string concatenation, run it
 * with auto-commit off, commit, and roll back on failure; addColumn relies on parseStringType to
 * turn an integer type code into an Oracle column type. Every failure reaches the caller as a
 * PlatformException wrapping the cause.
 */
package com.fenrito.platform.v3.util.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ORACLE数据库处理
 */
public class OracleDBHandler implements ISystemDBHandler
{
    /**
     * 连接池的名称
     */
    private String jndi;

    private static Logger log = Logger.getLogger(SystemDbLoader.class);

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

    public OracleDBHandler()
    {
    }

    /**
     * The pool name set here is read by getPrimaryKey, getAllTables, getUserTables, the
     * one-argument getTableComments and both DDL methods; the two-argument getTableComments uses
     * its own pool name instead.
     */
    public OracleDBHandler(String jndi)
    {
        this.jndi = jndi;
    }

    @Override
    public List<String> getPrimaryKey(String owner, String tableName)
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Stays empty when the table has no primary key or no visible table matches, so callers
        // get an empty list, never null.
        List<String> keys = new java.util.ArrayList<String>();
        try
        {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT C.COLUMN_NAME FROM ALL_CONSTRAINTS  K ");
            sql.append("INNER JOIN ALL_CONS_COLUMNS C ON C.TABLE_NAME = K.TABLE_NAME AND C.OWNER = K.OWNER AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME ");
            // Both sides are upper-cased, so 'emp' and 'EMP' find the same table. The owner clause
            // is appended only for a non-empty owner; without it, key columns of same-named tables
            // in every visible schema are all returned.
            sql.append("WHERE UPPER(K.TABLE_NAME) = ? AND K.CONSTRAINT_TYPE = 'P' ");
            if (!StringUtils.isEmpty(owner))
                sql.append(" AND UPPER(K.OWNER) = ? ");
            log.info("查询主键SQL：" + sql);
            conn = new JdbcDAO(this.getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());
            // Parameter order follows the SQL text: the table name is always parameter 1, and the
            // owner is parameter 2 only when its clause was appended. A null tableName fails here
            // and is wrapped below.
            ps.setString(1, tableName.toUpperCase());
            if (!StringUtils.isEmpty(owner))
                ps.setString(2, owner.toUpperCase());
            rs = ps.executeQuery();
            while (rs.next())
            {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The cause is printed and then rethrown wrapped, so callers never receive a partly
            // filled list.
            throw new PlatformException("Oracle数据库获取主键出错", e);
        }
        finally
        {
            // Runs on success and on failure alike, so the connection is released even when the
            // query throws.
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return keys;
    }

    @Override
    public Map<String, String> getTableComments(String table, String jndiName)
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> commentsMap = new HashMap<String, String>();
        try
        {
            // A qualified name is split on the dot: 'SCOTT.EMP' gives owner SCOTT and table EMP,
            // 'EMP' gives an empty owner, and 'A.B.C' is rejected. That RuntimeException is caught
            // below and rethrown as a PlatformException.
            String[] s = table.split("\\.");
            if (s.length > 2)
            {
                throw new RuntimeException("Oracle数据库获取注释出错！");
            }
            String owner = "";
            String tableName = "";
            if (s.length > 1)
            {
                owner = s[0];
                tableName = s[1];
            }
            else
                tableName = s[0];

            // Uses the pool named by jndiName, not this handler's jndi field.
            conn = new JdbcDAO(jndiName).getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT * FROM all_col_comments WHERE UPPER(TABLE_NAME) = ?  ");
            sql.append(" AND UPPER(OWNER) = ? ");
            ps = conn.prepareStatement(sql.toString());
            // With no owner prefix, the schema defaults to the connected user's name, so
            // unqualified names only find tables in the login schema.
            if (StringUtils.isEmpty(owner))
                owner = conn.getMetaData().getUserName();
            ps.setString(1, tableName.toUpperCase());
            ps.setString(2, owner.toUpperCase());
            rs = ps.executeQuery();
            while (rs.next())
            {
                // Keyed by column name as stored in the dictionary; a column without a comment
                // maps to null.
                commentsMap.put(rs.getString("COLUMN_NAME"), rs.getString("COMMENTS"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("Oracle数据库获取注释出错", e);
        }
        finally
        {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return commentsMap;
    }

    @Override
    public Map<String, String> getTableComments(String table)
    {
        // Delegates to the two-argument form with this handler's own pool name.
        return this.getTableComments(table, this.getJndi());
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
            // Each entry is owner and table joined by a dot in SQL, for example 'HR.EMPLOYEES'.
            sql.append("SELECT A.OWNER||'.'|| A.TABLE_NAME AS TABLE_NAME  FROM   ALL_ALL_TABLES A ");
            // Only tables owned by open accounts other than SYSMAN, SYSTEM and SYS are listed, and
            // none stored in the SYSTEM tablespace. Rows with a NULL tablespace name also drop
            // out, because NULL never satisfies !=. The query reads DBA_USERS, so the login must
            // be able to see that view or the call fails.
            sql.append("WHERE A.OWNER IN (SELECT UPPER(B.USERNAME) FROM DBA_USERS B WHERE B.ACCOUNT_STATUS = UPPER('OPEN') AND B.USERNAME NOT IN ('SYSMAN','SYSTEM','SYS')) ");
            sql.append("AND A.TABLESPACE_NAME != 'SYSTEM'  ");
            conn = new JdbcDAO(this.getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                listTables.add(rs.getString("TABLE_NAME"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("Oracle数据库获取主键出错", e);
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
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> listTables = new java.util.ArrayList<String>();
        try
        {
            // Unlike getAllTables, names come back bare, without an owner prefix, and only for the
            // connected user's schema.
            StringBuilder sql = new StringBuilder("SELECT TABLE_NAME FROM USER_TABLES");
            conn = new JdbcDAO(this.getJndi()).getConnection();
            ps = conn.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                listTables.add(rs.getString("TABLE_NAME"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("Oracle数据库获取所有用户表出错", e);
        }
        finally
        {
            CloseUtils.closeResultSets(rs);
            CloseUtils.closeStatements(ps);
            CloseUtils.closeConnections(conn);
        }
        return listTables;
    }

    /**
     * Every key column is created as VARCHAR2(100). With keys ID and CODE on T_A the statement
     * is "CREATE TABLE T_A(ID VARCHAR2(100),CODE VARCHAR2(100),PRIMARY KEY(ID,CODE))". With no keys the CREATE has an
     * empty column list and fails.
     */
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
            // Joins keys with commas: for keys ID and CODE, columns becomes 'ID VARCHAR2(100),CODE
            // VARCHAR2(100)' and pks becomes 'ID,CODE'. The first flag suppresses the comma before
            // the first key.
            for (String pk : primaryKey)
            {
                if (!first)
                {
                    columns += ",";
                    pks += ",";
                }
                columns += (pk + " VARCHAR2(100)");
                pks += pk;
                first = false;
            }
            // 生成创建表语句
            String sql1 = "CREATE TABLE " + table + "(" + columns + ",PRIMARY KEY(" + pks + "))";
            connection = new JdbcDAO(this.getJndi()).getConnection();
            // Auto-commit is turned off so that the explicit commit below and the rollback in the
            // catch apply to this statement.
            connection.setAutoCommit(false);
            stat = connection.createStatement();
            stat.executeUpdate(sql1);
            connection.commit();
        }
        catch (Exception e)
        {
            // Runs even when getConnection itself failed, in which case connection is still null.
            JdbcDAO.rollback(connection);
            throw new PlatformException("Oracle数据库创建数据库表->[" + table + "]出错!", e);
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
            // The type is mapped after the connection is opened. An unsupported code throws inside
            // the try and is rethrown with the table and column in the message.
            String sType = parseStringType(type);
            // With table T_A, column AMT and type 3, the statement is 'ALTER TABLE T_A ADD AMT
            // NUMBER(16,2)'.
            String sql = "ALTER TABLE " + table + " ADD " + column + " " + sType;
            stat.executeUpdate(sql);
            connection.commit();
        }
        catch (Exception e)
        {
            JdbcDAO.rollback(connection);
            throw new PlatformException("Oracle数据库为数据库表->[" + table + "]增加字段->[" + column + "]出错!", e);
        }
        finally
        {
            CloseUtils.closeStatements(stat);
            CloseUtils.closeConnections(connection);
        }

    }

    public String parseStringType(Integer type)
    {
        // A null type throws NullPointerException on unboxing here, before any mapping is tried.
        if (12 == type.intValue())
        {
            return "VARCHAR2(100)";

        }
        // Codes 91, 92 and 93 all produce the same DATE column type.
        if (91 == type || 92 == type || 93 == type)
        {
            return "DATE";
        }
        if (4 == type)
        {
            return "NUMBER";
        }
        // Codes 6, 8, 2 and 3 all become NUMBER(16,2), which allows 16 digits with 2 after the
        // point; code 4 alone becomes an unconstrained NUMBER.
        if (6 == type || 8 == type || 2 == type || 3 == type)
        {
            return "NUMBER(16,2)";
        }
        if (2005 == type)
        {
            return "CLOB";
        }
        if (2004 == type)
        {
            return "BLOB";
        }
        // Any code not matched above ends here, and addColumn wraps this exception once more.
        throw new PlatformException("增加字段时,不支持的数据类型->[" + type + "]");

    }
}
